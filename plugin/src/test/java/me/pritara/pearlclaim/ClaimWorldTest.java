/*
 * Checks protection in the world and the messages players get as they move. Strangers are stopped
 * from breaking, placing and emptying buckets in a claim and in a claimed structure, while the
 * owner and operators are not. Crossing a claim border sends chat, title and action-bar lines.
 * Cancellations are read from the host's event lines, so an assertNotSaw of "cancelled" shows that
 * an action went through. editWhileStopped changes config files before the behaviour that depends
 * on them is run.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Who may build in a claim or a claimed structure, and what players see when they walk
 * into, between and out of claims.
 */
class ClaimWorldTest extends ServerTest {

    @Test
    void strangersCannotBuildInAClaimOrAStructure() throws IOException {
        claim("Alice", 0, 0);
        String out = run("join Bob", "give Bob STONE 5", "as Bob break 2 64 2", "as Bob place 2 65 2");
        assertSaw(out, "[Bob] You can't do that in the claim of Alice.");
        assertSaw(out, "[host] cancelled BlockBreakEvent");
        assertSaw(out, "[host] cancelled BlockPlaceEvent");
        // 30 30 lies outside the claim, so nothing there is cancelled.
        assertNotSaw(run("as Bob break 30 64 30", "as Bob place 30 65 30"), "cancelled");
        assertSaw(run("give Bob WATER_BUCKET", "as Bob bucket 4 64 4"), "[host] cancelled PlayerBucketEmptyEvent");

        // Claiming is switched on in the plains village file, so the structure line below creates
        // a claimed structure.
        editWhileStopped("plugins/PearlClaim/structures/world/village_plains.structures",
                "\"claimingEnabled\":false", "\"claimingEnabled\":true");
        run("structure village_plains world 200 60 200 220 80 220", "join Bob", "join Carl", "op Carl");
        for (String p : new String[]{"Bob", "Carl"}) {
            run("give " + p + " WATER_BUCKET", "give " + p + " STONE 5");
        }
        out = run("as Bob break 210 64 210", "as Bob bucket 212 64 212", "as Bob hold 1", "as Bob place 210 65 210");
        assertSaw(out, "[Bob] You can't do that in a claimed structure.");
        assertSaw(out, "[host] cancelled BlockBreakEvent");
        assertSaw(out, "[host] cancelled PlayerBucketEmptyEvent");
        assertSaw(out, "[host] cancelled BlockPlaceEvent");
        // Carl is an operator, so the same four actions pass.
        assertNotSaw(run("as Carl break 211 64 211", "as Carl bucket 213 64 213", "as Carl hold 1",
                "as Carl place 211 65 211"), "cancelled");
    }

    @Test
    void ownerAndAdminsBuildInAClaim() {
        claim("Alice", 0, 0);
        run("join Bob", "join Carl", "op Carl", "give Alice STONE 5", "give Bob STONE 5", "give Carl STONE 5");
        assertNotSaw(run("as Alice place 1 65 1", "as Alice break 1 64 2", "as Carl place 3 65 3", "as Carl break 3 64 4"),
                "cancelled");
        // Bob, who is neither owner nor operator, is stopped.
        assertSaw(run("as Bob place 5 65 5"), "[host] cancelled BlockPlaceEvent");
    }

    @Test
    void enteringMovingBetweenAndLeavingClaims() throws IOException {
        claim("Alice", 0, 0);
        // The claim centred at 0 21 covers z 11..31, right next to the first claim's z 10 edge, so
        // Bob can walk from one claim straight into the other.
        run("claim giveClaim x Alice defaultClaim", "claim giveClaim x Alice defaultClaim", "wait 20",
                "as Alice move 0 65 21", "as Alice /claim create", "as Alice click 10", "as Alice sneak", "wait 20");
        // The language file's titles are empty, and filling them in makes title lines show up.
        editWhileStopped("plugins/PearlClaim/lang/en.yml", "enter-claim-title: ''", "enter-claim-title: '&aWelcome'",
                "exit-claim-title: ''", "exit-claim-title: '&7Goodbye'");

        // Bob joins inside a claim, so he gets the title, the action bar and the chat line
        // together.
        String out = run("join Bob", "wait 10");
        assertSaw(out, "[Bob] title: Welcome | ");
        assertSaw(out, "[Bob] actionbar: Claim of Alice");
        assertSaw(out, "[Bob] You entered the claim ");
        // Straight from one claim into the next: the chat lines only.
        out = run("as Bob move 0 65 15", "wait 10");
        assertSaw(out, "[Bob] You left the claim ");
        assertSaw(out, "[Bob] You entered the claim ");
        // Moving directly between claims sends the left and entered chat lines but no title.
        assertNotSaw(out, "title:");
        // z 45 is outside both claims, so the exit title and the Wilderness action bar appear.
        out = run("as Bob move 0 65 45", "wait 10");
        assertSaw(out, "[Bob] title: Goodbye | ");
        assertSaw(out, "[Bob] actionbar: Wilderness");
        assertSaw(out, "[Bob] You left the claim ");

        // The armor stand that follows a claim being placed can't be manipulated; another one can.
        out = run("perm Alice pearlclaim.limit.5", "join Alice", "as Alice /claim create", "as Alice click 10", "spawn ARMOR_STAND 50 65 50");
        Matcher id = Pattern.compile("spawned ARMOR_STAND (\\d+)").matcher(out);
        assertTrue(id.find(), out);
        int other = Integer.parseInt(id.group(1));
        // other - 1 targets the entity spawned just before this one, the stand that follows
        // Alice's placement.
        assertSaw(run("as Bob interact " + (other - 1)), "[host] cancelled PlayerArmorStandManipulateEvent");
        assertNotSaw(run("as Bob interact " + other), "cancelled");
    }
}
