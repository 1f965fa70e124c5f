package me.pritara.pearlclaim;

import org.junit.jupiter.api.Test;

/**
 * The upgrade screen resizes a claim for the added blocks times the template's price, paid
 * through Vault; refusals when upgrading is off, the balance is short or the bigger claim overlaps.
 */
class UpgradeTest extends ServerTest {

    /** Alice claims around 0 65 0 (radius 10 x 20 x 10) and her placement prompt is gone. */
    private void aliceClaims() {
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        run("wait 5", "give Alice WOODEN_SWORD");
    }

    /**
     * An admin makes the default template upgradable through its screen, at 3 / 5 / 7 per block of
     * X / Y / Z and up to radius 12 / 22 / 12; live claims of the template take it over.
     */
    private void upgradableTemplate() {
        // Slot 4 makes the template upgradable, slot 13 takes the prices 3 / 5 / 7 and slot 22
        // takes the maxima 12 / 22 / 12.
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 19", "as Admin click 0",
                "as Admin click 4", "wait 1", "as Admin click 13", "as Admin chat 3", "as Admin chat 5",
                "as Admin chat 7", "wait 5", "as Admin click 22", "as Admin chat 12", "as Admin chat 22",
                "as Admin chat 12", "wait 5", "as Admin close");
    }

    /** Alice opens the upgrade screen from the claim menu and starts the prompt of one side. */
    private String startUpgrade(int slot) {
        // Slots 11, 13 and 15 start the X, Y and Z prompts.
        return run("as Alice /claim", "as Alice click 13", "as Alice click " + slot);
    }

    @Test
    void upgradeResizesClaimAndChargesAddedBlocks() {
        aliceClaims();
        upgradableTemplate();
        assertSaw(startUpgrade(11), "[Alice] Hold a wooden sword: left click grows the X radius");
        // 10 -> 11 -> 12, the third click stops at the maximum; one back and one forth again
        String out = run("money Alice 1000", "as Alice leftclick", "as Alice leftclick", "as Alice leftclick",
                "wait 5", "as Alice rightclick", "as Alice leftclick", "wait 5");
        // The radius goes from 10 to 12, which is 2 blocks at 3 each, so 6.00, and the balance
        // goes from 1000 to 994.
        assertSaw(out, "[Alice] title: X radius: 10 -> 12 | Cost: 6.00 - Balance: 1000.0");
        out = run("as Alice sneak", "money Alice", "show Alice");
        assertSaw(out, "[Alice] opens \"Upgrade claim\" (27)");
        assertSaw(out, "money Alice 994");
        assertSaw(out, "Radius now: 12 | Price per block: 3.0");
        assertSaw(run("as Alice click 22"), "[Alice] opens \"Claim ");

        // X radius 12 around 0 covers -12..12, so 12 65 0 is refused and 13 65 0 is placed.
        out = run("join Bob", "give Bob STONE 2", "as Bob place 12 65 0", "as Bob place 13 65 0", "block 13 65 0");
        assertSaw(out, "[Bob] You can't do that in the claim of Alice.");
        assertSaw(out, "block world 13 65 0 is STONE");
    }

    @Test
    void upgradePriceAndRefusals() {
        aliceClaims();
        // The default template is not upgradable until the admin changes it.
        assertSaw(run("as Alice /claim", "as Alice click 13"), "[Alice] This claim can't be upgraded.");
        upgradableTemplate();
        // Z at 7 per block: two blocks cost more than 12, one block leaves 5
        startUpgrade(15);
        // 2 x 7 = 14 is more than 12, so the upgrade is refused and nothing is charged. After one
        // step back, 1 x 7 leaves 12 - 7 = 5.
        String out = run("money Alice 12", "as Alice leftclick", "as Alice leftclick", "as Alice sneak", "money Alice");
        assertSaw(out, "[Alice] The upgrade costs 14.00 but you have 12.0.");
        assertSaw(out, "money Alice 12");
        out = run("as Alice rightclick", "as Alice sneak", "money Alice", "show Alice", "wait 5");
        assertSaw(out, "money Alice 5");
        assertSaw(out, "Radius now: 11 | Price per block: 7.0");
        // dropping an item cancels: nothing charged, the upgrade screen again
        startUpgrade(13);
        out = run("as Alice leftclick", "as Alice drop", "money Alice", "wait 5");
        assertSaw(out, "cancelled PlayerDropItemEvent");
        assertSaw(out, "[Alice] opens \"Upgrade claim\" (27)");
        assertSaw(out, "money Alice 5");
        // Carol's claim covers x 12..32: X radius 12 would overlap it
        assertSaw(claim("Carol", 22, 0), "[Carol] Claim created!");
        startUpgrade(11);
        // Alice at 10 covers -10..10, which clears Carol. At 12 she would reach x 12, the edge of
        // Carol's claim.
        out = run("money Alice 100", "as Alice leftclick", "as Alice leftclick", "as Alice sneak", "money Alice");
        assertSaw(out, "[Alice] The bigger claim would overlap another claim.");
        assertSaw(out, "money Alice 100");
    }
}
