/*
 * Checks that the PlaceholderAPI expansion fills the same values for a player inside, outside or
 * owning a claim, and that the plug-in's own messages fill the same names. Values are read back by
 * sending a placeholder line to the test server and keeping the text after the last host marker.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The PlaceholderAPI expansion "pearlclaim", and the same names in the plug-in's own messages.
 */
class PlaceholderTest extends ServerTest {

    /**
     * Fifteen claim names, matching the fifteen spaces of NO_CLAIM.
     */
    private static final String CLAIM_NAMES = "%pearlclaim_claim_id%|%pearlclaim_claim_parent%|%pearlclaim_claim_displayName%|"
            + "%pearlclaim_x_radius%|%pearlclaim_y_radius%|%pearlclaim_z_radius%|%pearlclaim_claim_world%|%pearlclaim_claim_x%|"
            + "%pearlclaim_claim_y%|%pearlclaim_claim_z%|%pearlclaim_claim_owner%|%pearlclaim_claim_storage_count%|"
            + "%pearlclaim_claim_expiration%|%pearlclaim_claim_members%|%pearlclaim_claim_admins%";
    /**
     * Three counts; the trailing bar joins them to the claim names.
     */
    private static final String COUNTS = "%pearlclaim_claims_used%|%pearlclaim_claims_owned%|%pearlclaim_claims_limit%|";

    /** Outside a claim each claim name gives one space. */
    private static final String NO_CLAIM = String.join("|", Collections.nCopies(15, " "));

    /** What PlaceholderAPI fills into the text for that player. */
    private String fill(String player, String text) {
        String out = run("placeholder " + player + " " + text);
        // Keeps what follows the last "[host] " marker, which is 7 characters long.
        return out.substring(out.lastIndexOf("[host] ") + 7);
    }

    @Test
    void fillsEveryNameInsideAndOutsideAClaim() {
        run("perm Alice pearlclaim.modify.members", "join Alice", "join Bob");
        // Alice stands in no claim, so each claim name gives a space.
        assertEquals("0|1|0|" + NO_CLAIM, fill("Alice", COUNTS + CLAIM_NAMES));
        claim("Alice", 100, 100);
        String id = fill("Alice", "%pearlclaim_claim_id%");
        run("as Alice /claim members + Bob");
        // Radii 10 20 10, centre 100 65 100, storage count 1, expiration &cUnlimited, one member
        // (Bob) and no admins; the display name is empty.
        String values = id + "|defaultClaim||10|20|10|world|100|65|100|Alice|1|&cUnlimited|1|0";
        assertEquals("1|1|5|" + values, fill("Alice", COUNTS + CLAIM_NAMES));
        // The creation time is formatted as date and time down to minutes, e.g. 2000-01-31 12:05.
        assertTrue(fill("Alice", "%pearlclaim_claim_creation%").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Bob, a member with no claims and no limit, reads the claim he stands in
        run("as Bob move 95 70 105");
        // Bob's counts are his own, but the claim values are those of Alice's claim because he
        // stands in it.
        assertEquals("0|1|0|" + values, fill("Bob", COUNTS + CLAIM_NAMES));
        claim("Bob", 300, 300);
        // In his own claim Bob is the owner, with no members.
        assertEquals("1|1|5|Bob|0", fill("Bob", COUNTS + "%pearlclaim_claim_owner%|%pearlclaim_claim_members%"));
        run("as Alice move 500 65 500");
        assertEquals("1|1|5|" + NO_CLAIM, fill("Alice", COUNTS + CLAIM_NAMES));
    }

    @Test
    void ownMessagesFillTheSameNames() throws IOException {
        claim("Alice", 100, 100);
        String id = fill("Alice", "%pearlclaim_claim_id%");
        Path lang = Path.of("plugins/PearlClaim/lang/en.yml");
        // (?m) lets ^ and $ match the single enter-claim line; the new text takes effect after the
        // restart.
        Files.writeString(lang, Files.readString(lang).replaceFirst("(?m)^enter-claim: .*$",
                "enter-claim: 'IN " + CLAIM_NAMES + "|%pearlclaim_claims_used%'"));
        restart();
        // In the message the colour code is gone from Unlimited, and the claim has no members
        // since Bob was never added; the last value is Bob's own claims_used, 0.
        assertSaw(run("join Bob", "as Bob move 101 65 101", "wait 20"),
                "[Bob] IN " + id + "|defaultClaim||10|20|10|world|100|65|100|Alice|1|Unlimited|0|0|0");
    }
}
