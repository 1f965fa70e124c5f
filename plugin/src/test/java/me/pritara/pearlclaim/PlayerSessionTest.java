package me.pritara.pearlclaim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import standin.v1_19_4.StandInServer;

/**
 * Player data loaded on join and saved on quit, commands refused during a prompt, and template
 * editors that reopen on close (the update notice: UpdateCheckTest).
 */
class PlayerSessionTest extends ServerTest {

    /** The player's data file, decoded. */
    private static String playerFile(String name) throws IOException {
        // The file is named by the offline UUID; the MIME decoder also accepts line breaks in the
        // Base64 text.
        Path file = Path.of("plugins/PearlClaim/playerData/" + StandInServer.offlineUuid(name) + ".pd");
        return new String(Base64.getMimeDecoder().decode(Files.readString(file)), StandardCharsets.UTF_8);
    }

    @Test
    void joinLoadsAndQuitSavesPlayerData() throws IOException {
        run("perm Alice pearlclaim.limit.5", "join Alice", "quit Alice");
        // The first join gives a saved claim of the default template, which quit writes out.
        assertSaw(playerFile("Alice"), "\"parentID\":\"defaultClaim\"");

        // Clicking slot 10 starts the placement prompt, during which /claims is refused and its
        // event cancelled.
        String out = run("join Alice", "as Alice /claim create", "as Alice click 10", "as Alice /claims");
        assertSaw(out, "[Alice] Finish or cancel what you are doing before using commands.");
        assertSaw(out, "[host] cancelled PlayerCommandPreprocessEvent");
        // Sneaking confirms the placement, which uses up the saved claim, leaving the list empty
        // after quit.
        assertSaw(run("as Alice sneak", "wait 5", "quit Alice"), "[Alice] Claim created!");
        assertSaw(playerFile("Alice"), "{\"savedClaims\":[]}");
        assertSaw(run("join Alice", "as Alice /claim create"), "[Alice] You have no saved claims to place.");
    }

    @Test
    void templateEditorsReopenOnClose() {
        run("op Admin", "join Admin", "wait 25");
        // Closing a template's storage or its storage preview reopens the editor it came from.
        String out = run("as Admin /claim admin", "as Admin click 19", "as Admin click 0", "as Admin click 1",
                "as Admin click 0", "as Admin close", "wait 3");
        // The storage closes as " " and the editor opens in the next line; the wait lets the
        // reopen show in the output.
        assertSaw(out, "[Admin] closes \" \"\n[Admin] opens \"Storage Editor\"");
        out = run("as Admin close", "as Admin /claim admin", "as Admin click 19", "as Admin click 0", "as Admin click 28",
                "as Admin close", "wait 3");
        assertSaw(out, "[Admin] closes \"storage_1\"\n[Admin] opens \"Preset > defaultClaim\"");
    }
}
