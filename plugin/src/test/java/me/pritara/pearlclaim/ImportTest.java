/*
 * Drives the admin import menu through test-server lines and checks that regions from two
 * protection plug-ins become claims. The first test imports from ProtectionStones with no regions,
 * then with two regions, then from EpicProtections. It checks the progress titles, the counts, the
 * stored claim JSON and that an imported claim stops a stranger from building. State carries
 * through the steps of one test, so later steps see the claims and the disabled plug-ins left by
 * earlier ones. The second test checks the height an EpicProtections claim covers.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.v1_19_4.StandInServer;

/**
 * ImportGUI (`/claim admin import`) turns EpicProtections and ProtectionStones regions into claims.
 */
class ImportTest extends ServerTest {

    @Test
    void importsRegionsAsClaims() {
        // Admin is made an operator, and every import below is typed as this player.
        run("op Admin", "join Admin");
        // ProtectionStones with no regions: nothing to import
        String out = run("as Admin /claim admin import", "as Admin click 6", "wait 10");
        // An import with nothing to read still reports that it finished, with a count of zero.
        assertSaw(out, "[Admin] All data from ProtectionStones has been imported.");
        assertSaw(out, "[Admin] Successful: 0");

        // p1 has the single owner Carol; p2 lists Dave first and then Erin and Frank, who end up
        // as Dave's claim members in that order.
        out = run("ps define p1 world 500 60 500 520 80 520 Carol", "ps define p2 world 700 60 700 720 80 720 Dave Erin Frank",
                "as Admin /claim admin import", "as Admin click 6", "wait 20");
        assertSaw(out, "[Admin] Starting the process of importing all data from ProtectionStones.");
        // Progress is reported per region: with two regions, 1/2 is 50% and 2/2 is 100%.
        assertSaw(out, "[Admin] title: Importing Data | 50% completed | 1/2");
        assertSaw(out, "[Admin] title: Importing Data | 100% completed | 2/2");
        assertSaw(out, "[Admin] Successful: 2");
        assertSaw(out, "[Admin] Failed: 0");
        // The Selection starts with the centre and then the two corners: for corners 500 60 500
        // and 520 80 520 the centre is (500+520)/2=510 and (60+80)/2=70.
        assertSaw(claimsOf("Carol"), "\"Selection\":\"world:510.0:70.0:510.0::world:500.0:60.0:500.0::world:520.0:80.0:520.0\"");
        // Members are stored as offline UUIDs, so the expected text is built with offlineUuid.
        assertSaw(claimsOf("Dave"), "\"Members\":[\"" + StandInServer.offlineUuid("Erin") + "\",\""
                + StandInServer.offlineUuid("Frank") + "\"]");

        run("join Bob", "quit Bob"); // region owners have played on the server
        out = run("ep define r1 world 100 65 100 10 Alice", "ep define r2 world 300 65 300 5 Bob",
                "as Admin /claim admin import", "as Admin click 2", "wait 20");
        assertSaw(out, "[Admin] title: Importing Data | 50% completed | 1/2");
        assertSaw(out, "[Admin] All data from EpicProtections has been imported.");
        assertSaw(out, "[Admin] Successful: 2");
        assertSaw(claimsOf("Alice"), "\"uniqueID\":\"r1\"");
        assertSaw(claimsOf("Bob"), "\"uniqueID\":\"r2\"");
        // After its import, EpicProtections is listed as disabled.
        assertSaw(run("plugins"), "EpicProtections (disabled)");
        // Bob's claim folder, named by his offline UUID, holds exactly one file, named after the
        // region id r2.
        assertArrayEquals(new String[]{"r2.claim"}, new File("plugins/PearlClaim/claims/" + StandInServer.offlineUuid("Bob")).list());

        // the imported claims protect like any other
        assertSaw(run("join Zed", "give Zed STONE 1", "as Zed move 300 65 300", "as Zed place 301 65 301"),
                "[Zed] You can't do that in the claim of Bob.");

        // Each import source that is gone stops at once with a not-found message; EpicProtections
        // is already disabled by its own import.
        out = run("plugin disable ProtectionStones", "as Admin /claim admin import", "as Admin click 6");
        assertSaw(out, "[Admin] ProtectionStones wasn't found on this server. Cancelling the process...");
        assertSaw(run("as Admin /claim admin import", "as Admin click 2"),
                "[Admin] EpicProtections wasn't found on this server. Cancelling the process...");
    }

    /**
     * Zed places at y 250, far above the height 65 given for the region, and is still refused, so
     * the claim covers the world height.
     */
    @Test
    void epicProtectionsClaimCoversTheWorldHeight() {
        run("op Admin", "join Admin", "join Alice", "quit Alice", "ep define r1 world 100 65 100 10 Alice",
                "as Admin /claim admin import", "as Admin click 2", "wait 30");
        assertSaw(run("join Zed", "give Zed STONE 8", "as Zed move 100 65 100", "as Zed place 101 250 101"),
                "[Zed] You can't do that in the claim of Alice.");
    }
}
