/*
 * Checks what the plug-in does across server starts: it enables only when Vault is present, it
 * finds everything again after a restart, and it keeps claims in a world that is not loaded at
 * boot. Each test shuts the server down and boots it again on the same folder, so the files
 * written before the restart are all the new server has to read. Ops and permissions do not carry
 * over a restart, so they are granted again afterwards.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.v1_19_4.StandInServer;

/**
 * Enabling (and refusing to run without Vault), a restart that finds everything again, claims in a
 * world that is not loaded yet.
 */
class LifecycleTest extends ServerTest {

    @Test
    void enablesOnlyWithVault() {
        assertSaw(String.join("\n", server.getBootOutput()), "Plugin loaded successfully!");
        // The start line runs before the plug-ins enable, so PearlClaim boots without Vault.
        restart("plugin disable Vault");
        String boot = String.join("\n", server.getBootOutput());
        assertSaw(boot, "No ECONOMY plugin found. Disabling plugin...");
        // The refusal has to be a plain disable, with no exception anywhere in the boot log.
        assertNotSaw(boot, "Exception");
        assertNotSaw(boot, "Plugin loaded successfully!");
        assertSaw(run("plugins"), "PearlClaim (disabled)");
        // While disabled, the plug-in still answers commands with a notice.
        assertSaw(run("join Alice", "as Alice /claim help"), "PearlClaim is disabled");
    }

    @Test
    void restartFindsClaimsMembersSavedClaimsTemplatesAndSettings() {
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        // Bob becomes a member, and the first giveClaim gives Alice a saved claim.
        run("join Bob", "as Alice /claim members + Bob", "claim giveClaim x Alice defaultClaim");
        String given = run("claim giveClaim x Alice defaultClaim");
        // The regex keeps the word characters between "new id: " and ")", so "(new id: ab12)"
        // gives ab12; (?s) lets .* run across lines.
        String savedId = given.replaceAll("(?s).*new id: (\\w+)\\).*", "$1");
        // The admin menu clicks change a setting and make a template named castle; both are
        // checked after the restart.
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 10", "as Admin close",
                "as Admin /claim admin", "as Admin click 19", "as Admin click 49", "as Admin chat castle", "wait 5",
                "as Admin close");
        restart();
        // Alice has exactly one claim file, the placed claim; the claims given to her add no file
        // there.
        assertEquals(1, claimFiles("Alice").length);
        // Bob, a member, may break blocks in the claim, while Carol is refused.
        String out = run("join Alice", "join Bob", "join Carol", "as Bob break 2 64 2", "as Carol break 3 64 3");
        assertSaw(out, "[Carol] You can't do that in the claim of Alice.");
        assertNotSaw(out, "[Bob] You can't do that");
        // The saved claim whose id was captured before the restart is still offered by /claim
        // create.
        assertSaw(run("as Alice /claim create", "show Alice"), "Claim " + savedId);
        // Admin is made op again because ops do not carry over the restart.
        assertSaw(run("op Admin", "join Admin", "as Admin /claim admin", "show Admin"), "Selection Outline\" lore:"
                + " Should particles spawn as an outline for | the pending selection so a player can see | the"
                + " selection's outline |   | Status - ON");
        assertSaw(run("claim giveClaim x Bob castle"), "[Bob] Claim castle given to Bob");
    }

    @Test
    void claimWaitsUntilItsWorldLoads() throws IOException {
        // The world mars is loaded only by this line, and the claim is made there.
        run("world load mars", "perm Alice pearlclaim.limit.5", "join Alice", "as Alice move 5 65 5 mars",
                "as Alice /claim create", "as Alice click 10", "as Alice sneak", "wait 20");
        // After the first restart mars is not loaded; the second restart checks that the waiting
        // claim is written back and not lost.
        restart();
        restart();
        File[] files = claimFiles("Alice");
        assertEquals(1, files.length);
        // The Selection begins with the world name and the centre 5 65 5.
        assertTrue(decoded(files[0]).contains("\"Selection\":\"mars:5.0:65.0:5.0::"));
        // A claim file that can't be read waits with no world and holds up no other claim.
        server.shutdown();
        // The text "x" is not Base64-wrapped JSON, so this file cannot be read.
        Files.writeString(new File(files[0].getParentFile(), "broken.claim").toPath(), "x");
        server = StandInServer.boot();
        // Loading mars after boot must not fail inside an event handler, even with the broken file
        // present.
        assertNotSaw(run("join Bob", "world load mars", "as Bob move 5 65 5 mars"), "error passing");
        // Once mars loads, Alice's claim protects there.
        assertSaw(run("as Bob break 6 64 6"), "[Bob] You can't do that in the claim of Alice.");
    }
}
