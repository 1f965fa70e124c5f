/*
 * Checks the rules that decide whether a claim may be placed, deleted or stored: overlap with
 * other claims, WorldGuard regions and claimed structures, the per-player limit, the create
 * cooldown and the shared delete/store cooldown, who may remove a claim, and the exact block
 * bounds of a placed claim. prompt opens a player's placement. After that, each move followed by a
 * sneak tries the current spot. A refused spot leaves the prompt open, so the same prompt can test
 * several spots in a row.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The rules a claim's life rests on: overlap, the claim limit, the create and delete/store cooldowns, who may
 * delete or store, and the bounds of a claim's selection.
 */
class ClaimRulesTest extends ServerTest {

    /**
     * The one refusal text that is expected for WorldGuard regions, other claims and claimed
     * structures alike.
     */
    private static final String OVERLAP = "The claim would overlap another claim or a protected area.";

    /** Opens the placement prompt for the player's first saved claim (he keeps it open until a claim is made). */
    private String prompt(String player) {
        // The limit node is granted before join, and click 10 chooses the first saved claim.
        return run("perm " + player + " pearlclaim.limit.5", "join " + player, "as " + player + " /claim create",
                "as " + player + " click 10", "wait 5");
    }

    @Test
    void claimsMayNotOverlapClaimsWorldGuardRegionsOrClaimedStructures() {
        // The region spans 300 0 300 to 320 100 320. Admin slot 25 leads to the world list that
        // show prints.
        String worlds = run("wg define spawn world 300 0 300 320 100 320", "op Admin", "join Admin",
                "as Admin /claim admin", "as Admin click 25", "show Admin");
        // The worlds are listed in no fixed order: click the one named "world", then shift-click igloo (slot 6).
        Matcher slot = Pattern.compile("(\\d+): PLAYER_HEAD x1 \"world\"").matcher(worlds);
        assertTrue(slot.find(), worlds);
        // Shift-clicking slot 6 in that world's list marks igloos for claiming, which the
        // structure line's reply confirms.
        run("as Admin click " + slot.group(1), "as Admin click 6 shift_left", "as Admin close");
        assertSaw(run("structure igloo world 500 60 500 510 70 510"), "A structure of type igloo has been generated and claimed");
        prompt("Bob");
        // WorldGuard is respected even while no claim exists yet.
        assertSaw(run("as Bob move 310 65 325", "as Bob sneak"), "[Bob] " + OVERLAP);
        // Alice's claim covers x -10..10. A claim centred at 20 would cover 10..30, so the two
        // share the x 10 column and overlap.
        claim("Alice", 0, 0);
        assertSaw(run("as Bob move 20 65 0", "as Bob sneak"), "[Bob] " + OVERLAP);
        // 515 505 is outside the igloo's box (500..510), but a claim centred there reaches back
        // into it.
        assertSaw(run("as Bob move 515 65 505", "as Bob sneak"), "[Bob] " + OVERLAP);
        // The same x and z in another world is no overlap.
        assertSaw(run("as Bob move 0 65 0 world_nether", "as Bob sneak"), "[Bob] Claim created!");
    }

    @Test
    void claimLimitAndCreateCooldown() {
        run("perm Alice pearlclaim.limit.1");
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        // limit.5 is taken away so that only limit.1 counts, and the given claim meets the limit
        // of 1.
        run("claim giveClaim x Alice defaultClaim", "unperm Alice pearlclaim.limit.5");
        assertSaw(run("as Alice /claim create", "as Alice click 10"), "[Alice] You already own the most claims you may have (1).");
        run("perm Bob pearlclaim.create.cooldown.30");
        assertSaw(claim("Bob", 100, 0), "[Bob] Claim created!");
        run("claim giveClaim x Bob defaultClaim", "as Bob move 200 65 0");
        // The cooldown node makes the second create wait, and the reply begins with the time left.
        assertSaw(run("as Bob /claim create", "as Bob click 10"), "[Bob] Please wait 2");
        assertSaw(run("wait 640", "as Bob /claim create", "as Bob click 10"), "[Bob] Walk to where the centre");
    }

    /**
     * Delete and store are refused to a stranger but allowed to an admin, and one cooldown covers
     * both actions.
     */
    @Test
    void onlyOwnerOrAdminDeletesOrStoresAndBothShareACooldown() {
        run("join Dave", "join Carol", "perm Carol pearlclaim.admin");
        claim("Alice", 0, 0);
        assertSaw(run("as Dave /claim delete"), "[Dave] You don't have permission to do that.");
        assertSaw(run("wait 40", "as Dave /claim store"), "[Dave] You don't have permission to do that.");
        run("claim giveClaim x Alice defaultClaim");
        claim("Alice", 100, 0);
        // Carol, an admin, deletes Alice's second claim after the usual confirm step.
        assertSaw(run("as Carol move 100 65 0", "as Carol /claim delete"), "[Carol] Type /claim delete again");
        assertSaw(run("as Carol /claim delete"), "[Carol] The claim");
        run("perm Alice pearlclaim.remove.cooldown.60", "claim giveClaim x Alice defaultClaim");
        claim("Alice", 200, 0);
        assertSaw(run("as Alice /claim store"), "[Alice] Claim stored.");
        // After the store, both a delete in another claim and a second store must wait, so the two
        // actions share one cooldown.
        assertSaw(run("as Alice move 0 65 0", "as Alice /claim delete"), "[Alice] Please wait");
        assertSaw(run("as Alice /claim store"), "[Alice] Please wait");
    }

    @Test
    void selectionBoundsHoldTheirCornersAndNoMore() {
        // The centre 3.5 -4.25 falls in block 3 -5, so the claim covers x -7..13, z -15..5 and y
        // 45..85, which is 20 blocks either side of the feet at 65.
        run("perm Alice pearlclaim.limit.5", "join Alice", "as Alice move 3.5 65 -4.25", "as Alice /claim create",
                "as Alice click 10", "as Alice sneak", "wait 20", "join Bob");
        for (String inside : new String[]{"13 64 5", "-7 64 -15", "3 45 -5", "3 85 -5"}) {
            assertSaw(run("as Bob break " + inside), "[Bob] You can't do that in the claim of Alice.");
        }
        // Each of these blocks is one step past a bound, so none is protected.
        for (String outside : new String[]{"14 64 5", "-8 64 -15", "3 44 -5", "3 86 -5"}) {
            assertNotSaw(run("as Bob break " + outside), "cancelled");
        }
        prompt("Bob");
        // Centred at x 23, a claim would reach x 13, Alice's edge, and overlap. At x 24 it reaches
        // only 14 and fits.
        assertSaw(run("as Bob move 23 65 -4", "as Bob sneak"), "[Bob] " + OVERLAP);
        assertSaw(run("as Bob move 24 65 -4", "as Bob sneak"), "[Bob] Claim created!");
    }
}
