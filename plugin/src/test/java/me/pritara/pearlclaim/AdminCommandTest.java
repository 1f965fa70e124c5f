/*
 * Each test drives a scripted server through run, whose returned text is the output the script
 * produced, then checks that text with assertSaw, assertNotSaw and regular expressions. The tests
 * check that the admin subcommands open their screens and that reload rereads an edited GUI file.
 * They also cover giveClaim's argument checks, the console's claim command, and tab completion of
 * /claim and /claims. A claim id matched in one run is reused in later runs of the same test, so
 * the copy made by giveClaim can be found again after a restart.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The admin subcommands of /claim, the console's claim command, tab completion of /claim and
 * /claims; and the checks of giveClaim.
 */
class AdminCommandTest extends ServerTest {

    @Test
    void adminSubcommandsOpenTheirScreensAndReloadReadsEditedFiles() throws IOException {
        // Bob has only pearlclaim.use, so his /claim admin must be refused, while Admin, made an
        // operator, reaches every admin screen.
        String out = run("op Admin", "join Admin", "perm Bob pearlclaim.use", "join Bob",
                "as Bob /claim admin", "as Admin /claim admin", "as Admin /claim admin cleanupQueue",
                "as Admin /claim admin import", "as Admin /claim create", "as Admin close");
        assertSaw(out, "[Bob] You don't have permission to do that. pearlclaim.admin");
        assertNotSaw(out, "[Bob] opens");
        assertSaw(out, "[Admin] opens \"Configuration\" (45)");
        assertSaw(out, "[Admin] opens \"Cleanup Queue\" (54)");
        assertSaw(out, "[Admin] opens \"Choose Source Plugin\"");
        assertSaw(out, "[Admin] opens \"Saved claims - page 1\"");

        Path gui = Path.of("plugins/PearlClaim/guis/savedClaimsGUI.yml");
        // The (?m) flag lets ^ and $ match at each line, so only the gui-title line is replaced;
        // after reload, %page% becomes 1 and the &8 colour code does not appear in the title the
        // output shows.
        Files.writeString(gui, Files.readString(gui).replaceFirst("(?m)^gui-title: .*$", "gui-title: '&8Pick one - %page%'"));
        out = run("as Admin /claim admin reload", "wait 2", "as Admin /claim create");
        assertSaw(out, "[Admin] PearlClaim reloaded.");
        assertSaw(out, "[Admin] opens \"Pick one - 1\"");

        out = run("as Admin close", "as Admin /claim admin giveClaim Bob defaultClaim", "as Bob /claim create", "show Bob");
        // The new id is captured so the next check can find the same claim listed on Bob's
        // saved-claims screen.
        Matcher given = Pattern.compile("given to Bob \\(new id: (\\w+)\\)").matcher(out);
        assertTrue(given.find(), out);
        assertSaw(out, "\"Claim " + given.group(1) + "\"");
    }

    @Test
    void giveClaimChecksItsArgumentsAndKeepsTheCopy() throws IOException {
        // This is a Base64 of one-slot JSON that deserializeItemStack reads as a single
        // EMERALD_BLOCK; the missing flags and tags fields are allowed by fromJson.
        String pb = Base64.getEncoder().encodeToString("{\"type\":\"EMERALD_BLOCK\",\"amount\":1}".getBytes(StandardCharsets.UTF_8));
        String out = run("op Admin", "join Admin", "perm Bob pearlclaim.use", "join Bob",
                "as Admin /claim admin giveClaim Bob nosuch", "as Admin /claim admin giveClaim Nobody defaultClaim",
                "as Admin /claim admin giveClaim Bob", "as Admin /claim admin giveClaim Bob defaultClaim physical",
                "inv Bob");
        assertSaw(out, "[Admin] There is no claim template with the id nosuch.");
        assertSaw(out, "[Admin] That player is not online.");
        assertSaw(out, "[Admin] Usage: /claim admin giveClaim <player> <claimID> [virtual|physical]");
        // Without a claim block the template is given as a virtual claim.
        assertSaw(out, "the claim block hasn't been configured yet");
        Matcher given = Pattern.compile("given to Bob \\(new id: (\\w+)\\)").matcher(out);
        assertTrue(given.find(), out);
        // Since the claim went out as virtual, no item tagged with the template id may have
        // reached Bob's inventory.
        assertNotSaw(out, "tags: pearlclaim:claimpresetid=defaultClaim");

        // The given copy is Bob's saved claim after a restart, pointing at its template.
        editWhileStopped("plugins/PearlClaim/claimsEditor.j4l", "\"expirationTime\":-1", "\"expirationTime\":-1,\"physicalBlock\":\"" + pb + "\"");
        // The edit gave the template a physical block, so giveClaim with physical can now hand out
        // an item, and the id from the first run must still be among Bob's saved claims.
        out = run("op Admin", "join Admin", "join Bob", "as Bob /claim create", "show Bob", "as Bob close",
                "as Admin /claim admin giveClaim Bob defaultClaim physical", "inv Bob");
        assertSaw(out, "\"Claim " + given.group(1) + "\"");
        // The item keeps its STRING tag pearlclaim:claimpresetid, which ItemSerializer stores
        // under its namespace and key.
        assertSaw(out, "0: EMERALD_BLOCK x1 tags: pearlclaim:claimpresetid=defaultClaim");
    }

    @Test
    void consoleReloadsGivesAndLogsPlayers() {
        String out = run("claim playersLog", "wait 2");
        assertSaw(out, "It looks like there is no players online");
        claim("Bob", 100, 0);
        out = run("join Carol", "claim reload", "wait 2", "claim giveClaim x Bob defaultClaim",
                "claim giveClaim x Bob nosuch", "claim giveClaim x Nobody defaultClaim", "claim playersLog", "wait 2");
        assertSaw(out, "[console] PearlClaim reloaded.");
        assertSaw(out, "[Bob] Claim defaultClaim given to Bob (new id: ");
        assertSaw(out, "[console] There is no claim template with the id nosuch.");
        assertSaw(out, "[console] That player is not online.");
        // The log line has the form name, claim id, world and the x y z of the claim (y is 65).
        Matcher log = Pattern.compile("Bob: (\\w+) world 100 65 0").matcher(out);
        assertTrue(log.find(), out);
        assertSaw(out, "Carol: Not in claim.");
    }

    @Test
    void tabCompletionOffersWhatTheCommandsTake() {
        claim("Alice", 0, 0);
        // Right-clicking slot 10 and then chatting "home" renames Alice's claim, so "tab /claims
        // tp " can offer that name.
        String out = run("op Admin", "join Admin", "wait 40", "as Alice /claims", "as Alice click 10 right",
                "as Alice chat home", "wait 40");
        assertSaw(out, "[Alice] Claim renamed to home.");
        out = run("as Alice tab /claim ", "as Alice tab /claim m", "as Alice tab /claim members + ",
                "as Alice tab /claim role ", "as Admin tab /claim admin ", "as Admin tab /claim admin giveClaim A",
                "as Admin tab /claim admin giveClaim Alice ", "as Admin tab /claim admin giveClaim Alice defaultClaim ",
                "as Alice tab /claims ", "as Alice tab /claims tp ", "as Alice tab /claims tp x", "as Admin tab /claims tp ");
        // The entries are in the order of the twelve tab requests; the last two are empty because
        // "x" matches no claim name and Admin owns no claims.
        String[] expected = {
                "config, flags, storage, delete, store, create, members, role, linkstorage, unlinkstorage, sethome, help, admin",
                "members", "Alice, Admin", "member, admin", "cleanupQueue, reload, import, giveClaim", "Alice, Admin",
                "defaultClaim", "virtual, physical", "list, tp", "home", "", ""};
        // Only the completion lines are kept, in output order, so they line up one to one with
        // expected.
        String[] seen = out.lines().filter(l -> l.startsWith("[host] completions:"))
                .map(l -> l.substring("[host] completions:".length()).trim()).toArray(String[]::new);
        // Joining with line breaks lets a mismatch show the whole list and not just the first
        // differing entry.
        assertEquals(String.join("\n", expected), String.join("\n", seen), out);
    }
}
