package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;


import org.junit.jupiter.api.Test;


/**
 * The expiry of claims whose owner is offline (TimeTracker), with the expiry set through the admin screens.
 */
class ExpiryTest extends ServerTest {

    /**
     * Admin opens the default template's expiry (ConfigClaimGUI → TimeSelectorGUI), adds that many minutes,
     * confirms and answers the apply-to-instances question (ConfirmGUI: 11 yes, 15 no).
     */
    private String setExpiry(int minutes, boolean applyToInstances) {
        // Slot 19 opens the presets, 0 picks defaultClaim and 16 opens its expiry.
        StringBuilder out = new StringBuilder(run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 19",
                "as Admin click 0", "as Admin click 16"));
        for (int i = 0; i < minutes; i++) {
            // Each click on slot 10 adds one minute.
            out.append(run("as Admin click 10"));
        }
        // Slot 40 confirms the time.
        return out + run("as Admin click 40", "as Admin click " + (applyToInstances ? 11 : 15), "as Admin close");
    }

    @Test
    void offlineOwnersClaimExpiresAtZero() {
        claim("Bob", 300, 300); // made while the template never expires
        run("quit Bob");
        // Not applied to instances, so Bob's existing claim keeps never expiring.
        String screens = setExpiry(2, false);
        assertSaw(screens, "[Admin] opens \"0mo 0d 0h 2m\" (45)");
        assertSaw(screens, "[Admin] opens \"Apply to Instances??\" (27)");
        claim("Alice", 100, 100);
        // The claim id names the claim's file, checked below.
        String id = run("placeholder Alice %pearlclaim_claim_id%").replace("[host] ", "").trim();
        restart(); // saves the claims to their files; Alice and Bob are offline
        run("op Admin", "join Admin", "perm Carol pearlclaim.alert.expired", "join Carol", "join Dave");

        // 1200 ticks are one minute, leaving a minute of the two.
        assertNotSaw(run("wait 1200"), "has expired");
        assertEquals(id + ".claim", claimFiles("Alice")[0].getName());
        String out = run("wait 1200");
        String expired = "The claim " + id + " of Alice has expired (time: 0mo 0d 0h 2m)";
        assertSaw(out, "[Admin] " + expired);
        assertSaw(out, "[Carol] " + expired);
        assertSaw(out, "[console] [PearlClaim] " + expired);
        // Dave is neither op nor holds pearlclaim.alert.expired, so he gets no alert.
        assertNotSaw(out, "[Dave]");
        assertEquals(0, claimFiles("Alice").length);
        assertEquals(1, claimFiles("Bob").length, "the never-expiring claim stays");
        assertNotSaw(run("wait 2400"), "has expired");
    }

    @Test
    void takingAwayAllTheTimeLeavesNoneNotUnlimited() {
        // Admin opens the default template's expiry, adds a minute and takes an hour away.
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 19", "as Admin click 0",
                "as Admin click 16", "as Admin click 10");
        // Taking an hour from one minute stops at zero rather than going negative or unlimited.
        assertSaw(run("as Admin click 30"), "[Admin] opens \"0mo 0d 0h 0m\" (45)");
        // Slot 15 answers no to applying to instances.
        run("as Admin click 40", "as Admin click 15", "as Admin close");
        claim("Alice", 100, 100);
        run("quit Alice");
        // A zero expiry removes the claim within the next minute.
        assertSaw(run("wait 1200"), "of Alice has expired");
    }

    @Test
    void countsDownOnlyWhileOwnerIsOffline() {
        setExpiry(10, true);
        claim("Alice", 100, 100);
        claim("Bob", 300, 300);
        run("quit Alice");
        // 6000 ticks are five minutes, leaving Alice's claim five of its ten minutes, within the
        // 30 of the alert.
        String out = run("wait 6000");
        // every 6000 ticks admins and the console get the claims with 30 minutes or less left
        assertSaw(out, "[Admin] The following claims will be deleted in 30 minutes or less...");
        assertSaw(out, "[Admin] - Alice ");
        assertSaw(out, "world 100.0 65.0 100.0");
        assertSaw(out, "[console] [PearlClaim] - Alice ");
        assertNotSaw(out, "- Bob ");
        // Bob is online and stands in his own claim, which has lost no time.
        assertSaw(run("placeholder Bob %pearlclaim_claim_expiration%"), "0mo 0d 0h 10m");
        run("as Bob move 100 65 100", "wait 1");
        // The placeholder reads the claim the player stands in, here Alice's with 5 minutes left.
        assertSaw(run("placeholder Bob %pearlclaim_claim_expiration%"), "0mo 0d 0h 5m");

        // back online, the claim gets its full time again and stops counting down
        run("join Alice", "as Alice move 100 65 100", "wait 1200");
        assertSaw(run("placeholder Alice %pearlclaim_claim_expiration%"), "0mo 0d 0h 10m");
    }
}
