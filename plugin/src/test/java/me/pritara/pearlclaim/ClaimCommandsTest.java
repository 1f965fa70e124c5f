/*
 * Drives a scripted server through the /claim subcommands and checks the chat lines each player
 * sees. Each test sets up players and nodes with run, places claims with claim, and then reads the
 * output with assertSaw or assertNotSaw. enteredId pulls a claim's id out of the entry message so
 * that later expectations can name that exact claim, such as a menu title or a file name. Some
 * tests call restart between steps and then count a player's claim files with claimFiles, so the
 * same test checks both the in-game reply and what is kept on disk.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The /claim subcommands of a claim's life: /claim, config, delete, store, create, sethome,
 * help.
 */
class ClaimCommandsTest extends ServerTest {

    /** The id of the claim the player was last told he entered. */
    static String enteredId(String out, String player) {
        // The player name goes into the regex unquoted, so it has to hold no regex metacharacters.
        // The group takes the word characters after "the claim": for example, "[Alice] You entered
        // the claim ab12 of Alice" gives ab12.
        Matcher m = Pattern.compile("\\[" + player + "] You entered the claim (\\w+) of").matcher(out);
        // The loop below overwrites id on each match, so the last entry in the output wins and the
        // most recently entered claim is returned.
        String id = null;
        while (m.find()) id = m.group(1);
        // A missing entry fails the test here, with the whole output attached, instead of handing
        // null to callers that build expected strings from it.
        assertTrue(id != null, () -> player + " entered no claim in:\n" + out);
        return id;
    }

    /**
     * /claim falls back to the help hint when the player has no claim. In the player's own claim
     * it opens the menu titled with the claim id. Bob, who is not the owner, still gets the hint
     * after Alice's claim exists.
     */
    @Test
    void claimOpensTheMenuInYourClaimElseHelp() {
        run("join Alice", "join Bob");
        assertSaw(run("as Alice /claim"), "[Alice] Type /claim help to see the commands.");
        String id = enteredId(claim("Alice", 0, 0), "Alice");
        assertSaw(run("as Alice /claim"), "[Alice] opens \"Claim " + id + "\"");
        assertSaw(run("as Bob /claim"), "[Bob] Type /claim help to see the commands.");
    }

    /**
     * Walks each access branch of /claim config in turn: not in a claim, the owner, a member whose
     * role forbids it, a stranger, a pearlclaim.admin holder, and the owner after losing
     * pearlclaim.config.
     */
    @Test
    void configOpensForOwnerAndAdminOnly() {
        run("join Alice", "join Bob", "join Dave", "join Carol", "perm Carol pearlclaim.admin");
        assertSaw(run("as Alice /claim config"), "[Alice] You are not standing in a claim.");
        String id = enteredId(claim("Alice", 0, 0), "Alice");
        // Bob becomes a member so that his refusal comes from the role check, not from the
        // not-your-claim check that Dave hits.
        run("as Alice /claim members + Bob");
        assertSaw(run("as Alice /claim config"), "[Alice] opens \"Claim " + id + "\"");
        assertSaw(run("as Bob /claim config"), "[Bob] Your role in this claim doesn't allow that.");
        assertSaw(run("as Dave /claim config"), "[Dave] You don't have permission to do that. not your claim");
        assertSaw(run("as Carol /claim config"), "[Carol] opens \"Claim " + id + "\"");
        // unperm comes first in the same run, so the node is already gone when the command
        // executes. The reply names the missing node.
        assertSaw(run("unperm Alice pearlclaim.config", "as Alice /claim config"),
                "[Alice] You don't have permission to do that. pearlclaim.config");
    }

    @Test
    void deleteAsksThenDeletesAndRemovesTheFile() {
        String first = enteredId(claim("Alice", 0, 0), "Alice");
        // This gives Alice a defaultClaim to place as her second claim, centred at x 100.
        run("claim giveClaim x Alice defaultClaim");
        String second = enteredId(claim("Alice", 100, 0), "Alice");
        // The restart writes both claims out, so two files exist before any delete.
        restart();
        assertEquals(2, claimFiles("Alice").length);
        // The cooldown node is granted before the deletes. Alice stands at x 100, so the claim she
        // deletes is the second one.
        run("join Alice", "join Bob", "perm Alice pearlclaim.remove.cooldown.60", "as Alice move 100 65 0");
        assertSaw(run("as Alice /claim delete"), "[Alice] Type /claim delete again to delete this claim.");
        // Only a second /claim delete from the same player deletes the claim; the first one just
        // asks.
        assertSaw(run("as Alice /claim delete"), "[Alice] The claim " + second + " has been deleted.");
        assertEquals(1, claimFiles("Alice").length);
        // The remaining file is named after the first claim's id, which shows that the right claim
        // was removed.
        assertTrue(claimFiles("Alice")[0].getName().equals(first + ".claim"));
        // 100 64 1 lay inside the deleted claim, and breaking there is no longer cancelled.
        assertNotSaw(run("as Bob move 100 65 0", "as Bob break 100 64 1"), "cancelled");
        // A delete right after the last one, even in another claim, is held back by the cooldown
        // granted above.
        assertSaw(run("as Alice move 0 65 0", "as Alice /claim delete"), "[Alice] Please wait");
    }

    @Test
    void storeGivesTheSavedClaimBackToItsOwnerOnlineOrNot() {
        String first = enteredId(claim("Alice", 0, 0), "Alice");
        run("claim giveClaim x Alice defaultClaim");
        String second = enteredId(claim("Alice", 100, 0), "Alice");
        assertSaw(run("as Alice /claim store"), "[Alice] Claim stored. Its owner can place it again with /claim create.");
        // Alice has quit, so this covers an offline owner. Carol lacks pearlclaim.store but holds
        // pearlclaim.admin, and that is enough to store.
        run("quit Alice", "join Carol", "perm Carol pearlclaim.admin", "unperm Carol pearlclaim.store",
                "as Carol move 0 65 0");
        assertSaw(run("as Carol /claim store", "wait 5"), "[Carol] Claim stored.");
        restart();
        // Both claims were stored rather than left placed, so no claim file is left after the
        // restart.
        assertEquals(0, claimFiles("Alice").length);
        // /claim create opens the saved-claims menu, and show prints it; both stored ids must be
        // listed there.
        String saved = run("join Alice", "as Alice /claim create", "show Alice");
        assertSaw(saved, "\"Claim " + first + "\"");
        assertSaw(saved, "\"Claim " + second + "\"");
    }

    @Test
    void createPlacesTheSavedClaimWhereYouSneak() {
        // click 10 picks the first saved claim from the menu that /claim create opens.
        run("perm Alice pearlclaim.limit.5", "join Alice", "as Alice move 40 65 40", "as Alice /claim create");
        assertSaw(run("as Alice click 10"), "[Alice] Walk to where the centre of the claim should be.");
        assertSaw(run("wait 5"), "[Alice] title: Placing claim");
        // A left click cancels placement, and so does quitting, tested two lines below.
        assertSaw(run("as Alice leftclick"), "[Alice] Claim placement cancelled.");
        run("wait 20", "as Alice /claim create", "as Alice click 10");
        assertSaw(run("quit Alice"), "[Alice] Claim placement cancelled.");
        // Alice rejoins and moves back to 40 65 40, because the quit ended her placement.
        run("wait 20", "join Alice", "as Alice move 40 65 40", "as Alice /claim create", "as Alice click 10", "wait 5");
        // Sneaking confirms the spot. The claim reaches 10 blocks from its centre block on x, so
        // with centre 40 the claim covers x 30..50: 50 64 50 is protected and 51 64 50 is not.
        String out = run("as Alice sneak", "wait 20");
        assertSaw(out, "[Alice] Claim created!");
        assertSaw(run("join Bob", "as Bob break 50 64 50"), "[Bob] You can't do that in the claim of Alice.");
        assertNotSaw(run("as Bob break 51 64 50"), "cancelled");
        // Her only saved claim is now placed, so create finds nothing left to place.
        assertSaw(run("as Alice /claim create"), "[Alice] You have no saved claims to place.");
    }

    @Test
    void sethomeNeedsFloorOwnerOrAdmin() {
        run("join Bob", "join Carol", "perm Carol pearlclaim.admin");
        claim("Alice", 0, 0);
        // At y 70 Alice hangs in the air above the y 65 spot, so sethome is refused.
        assertSaw(run("as Alice move 3 65 4", "as Alice /claim sethome"), "[Alice] Claim home set at world 3 65 4.");
        assertSaw(run("as Alice move 3 70 4", "as Alice /claim sethome"), "[Alice] Stand on a solid block to set the home.");
        assertSaw(run("as Bob /claim sethome"), "[Bob] This is not your claim.");
        // Carol is not the owner, but pearlclaim.admin lets her set the home.
        assertSaw(run("as Carol move 1 65 1", "as Carol /claim sethome"), "[Carol] Claim home set at world 1 65 1.");
        // 30 30 lies beyond the 10-block reach of the claim at 0 0.
        assertSaw(run("as Alice move 30 65 30", "as Alice /claim sethome"), "[Alice] You are not standing in a claim.");
    }

    @Test
    void helpListsTheLanguageFileLines() {
        // Bob has no claim and no added node; the help lines appear with a leading space before
        // each command.
        String out = run("join Bob", "as Bob /claim help");
        assertSaw(out, "[Bob]  /claim create - Place one of your saved claims");
        // 004 ClaimCMD prints the whole help-message list; the language file keeps the admin lines in it.
        assertSaw(out, "[Bob]  /claim admin reload - Reload the plugin");
    }
}
