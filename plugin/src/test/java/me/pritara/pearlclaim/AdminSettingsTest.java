/*
 * The tests click the ConfigurationGUI toggles and the blacklisted-worlds screen, reading the
 * status and lore lines that "show Admin" prints. They check that each change reaches both the
 * screen and the behaviour players see. The clicks stay in effect for the rest of each test, so
 * checks that come later depend on those made earlier. A further test restarts the server and
 * reads the decoded configuration file to see that the settings were stored. The cleanup-queue
 * test sets a template expiry while the server is stopped and counts the claims the queue lists.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The ConfigurationGUI toggles and language, the blacklisted worlds, the cleanup queue; and the
 * settings surviving a restart.
 */
class AdminSettingsTest extends ServerTest {

    /**
     * The order matches the toggle slots 10, 12, 14, 16 and 35, and it is the order in which
     * statuses reports them.
     */
    private static final String[] TOGGLES = {"Selection Outline", "Default Claims", "Respect WorldGuard",
            "Claim Storage", "Log Structures Claimed"};

    /** The status each toggle of the open ConfigurationGUI shows, in slot order. */
    private String statuses() {
        String show = run("show Admin");
        StringBuilder seen = new StringBuilder();
        for (String toggle : TOGGLES) {
            String line = show.lines().filter(l -> l.contains("\"" + toggle + "\"")).findFirst().orElse("");
            // A toggle whose line is missing or shows neither status gives "?", so the equality
            // checks fail instead of skipping it.
            seen.append(line.contains("Status - ON") ? "ON " : line.contains("Status - OFF") ? "OFF " : "? ");
        }
        return seen.toString().trim();
    }

    @Test
    void togglesChangeTheSettingAndTheScreenAndLanguageSwitches() {
        run("op Admin", "join Admin", "as Admin /claim admin");
        // Only Selection Outline starts off; clicking each of the five toggles flips every status.
        assertEquals("OFF ON ON ON ON", statuses());
        run("as Admin click 10", "as Admin click 12", "as Admin click 14", "as Admin click 16", "as Admin click 35");
        assertEquals("ON OFF OFF OFF OFF", statuses());
        // Default claims off: a new player gets no saved claims.
        assertSaw(run("perm Dan pearlclaim.use", "perm Dan pearlclaim.create", "join Dan", "as Dan /claim create"),
                "[Dan] You have no saved claims to place.");

        // Slot 23 switches the language to Spanish, which changes both the screen title and the
        // messages sent to Dan.
        String out = run("as Admin click 23", "as Dan /claim flags", "as Dan /claim admin");
        assertSaw(out, "[Admin] opens \"Configuración\" (45)");
        assertSaw(out, "[Dan] No estás dentro de un terreno.");
        assertSaw(out, "[Dan] No tienes permiso para hacer eso. pearlclaim.admin");
        // A second click on 23 switches the language back to English.
        out = run("as Admin click 23", "as Dan /claim flags");
        assertSaw(out, "[Admin] opens \"Configuration\" (45)");
        assertSaw(out, "[Dan] You are not standing in a claim.");
    }

    @Test
    void settingsSurviveARestart() throws IOException {
        // Slot 10 turns the outline on, 12 turns default claims off, 35 turns logging off, 23
        // picks Spanish, and then 21 opens the world list, where 1 selects world_nether.
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 10", "as Admin click 12",
                "as Admin click 35", "as Admin click 23", "as Admin click 21", "as Admin click 1");
        restart();
        // The .j4l file holds its JSON as Base64, so it is decoded before the keys are searched.
        String config = decoded(new File("plugins/PearlClaim/configuration.j4l"));
        assertTrue(config.contains("\"_PARTICLES_ON_SELECTION_\":true") && config.contains("\"_ADD_DEFAULT_PROTECTIONS_\":false")
                && config.contains("\"_LOG_STRUCTURES_CLAIMED_\":false") && config.contains("\"LANGUAGE\":\"SPANISH\"")
                && config.contains("\"WHITELISTEDWORLDS\":\"world_nether::\""), config);
        String out = run("op Admin", "join Admin", "as Admin /claim admin", "show Admin", "as Admin click 21", "show Admin");
        assertSaw(out, "\"Línea de partículas\"");
        assertSaw(out, "Estado - ACTIVADO");
        // The lore lines are joined with " | ", and the empty middle line shows as spaces.
        assertSaw(out, "\"Agregar Default?\" lore: ¿Deberían agregarse protecciones por defecto a | los jugadores nuevos? |   | Estado - DESACTIVADO");
        assertSaw(out, "\"world_nether\" lore: Haga clic para DESELECCIONAR");
        assertSaw(out, "\"world\" lore: Haga clic para SELECCIONAR");
    }

    @Test
    void blacklistedWorldRefusesClaims() {
        String out = run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 21", "as Admin click 0", "show Admin");
        assertSaw(out, "[Admin] opens \"Blacklisted Worlds\" (54)");
        assertSaw(out, "\"world\" lore: Click to UNSELECT");
        assertSaw(out, "\"world_nether\" lore: Click to SELECT");
        // Slot 0 selected "world", so Alice's claim there is refused, while the nether stays open
        // to claims.
        assertSaw(claim("Alice", 0, 0), "[Alice] Claims are not allowed in this world.");
        assertSaw(run("wait 40", "as Alice move 0 65 0 world_nether", "as Alice /claim create", "as Alice click 10",
                "as Alice sneak", "wait 40"), "[Alice] Claim created!");
        // Unselecting "world" lets Bob claim there again.
        out = run("as Admin click 0", "show Admin");
        assertSaw(out, "\"world\" lore: Click to SELECT");
        assertSaw(claim("Bob", 100, 0), "[Bob] Claim created!");
    }

    @Test
    void cleanupQueueListsOfflineOwnersClaimsAboutToExpire() throws IOException {
        // The template's expiry (claimsEditor.j4l) gives new claims 20 minutes once their owner is offline.
        editWhileStopped("plugins/PearlClaim/claimsEditor.j4l", "\"expirationTime\":-1", "\"expirationTime\":20");

        claim("Alice", 0, 0);
        claim("Carol", 200, 0);
        claim("Dan", 400, 0);
        // Dan stays online and Admin stands far from every claim, so the queue should list only
        // the claims of Alice and Carol.
        String out = run("quit Alice", "quit Carol", "op Admin", "join Admin", "as Admin move 600 65 600",
                "as Admin /claim admin cleanupQueue", "show Admin");
        // A split with limit -1 keeps empty trailing pieces, so the count of pieces minus one is
        // the number of times the text occurs.
        assertEquals(2, out.split("This claim will be deleted in 20 minutes.", -1).length - 1, out);
        out = run("as Admin click 0", "show Admin");
        assertEquals(1, out.split("This claim will be deleted in 20 minutes.", -1).length - 1, out);
        // Right-clicking teleports Admin to the claim left in the queue; its position is not
        // asserted, so either the claim of Alice or the claim of Carol is accepted.
        out = run("as Admin click 0 right", "where Admin");
        assertTrue(out.contains("[host] Admin is at world 0 65 0") || out.contains("[host] Admin is at world 200 65 0"), out);
        // The claim taken out of the queue stays out.
        out = run("as Admin /claim admin cleanupQueue", "show Admin");
        assertEquals(1, out.split("This claim will be deleted in 20 minutes.", -1).length - 1, out);
    }
}
