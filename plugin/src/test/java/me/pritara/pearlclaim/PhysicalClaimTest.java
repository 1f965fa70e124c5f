package me.pritara.pearlclaim;

import org.junit.jupiter.api.Test;

/**
 * A claim block given on the console makes a claim centred where it is placed, after the
 * checks of /claim create.
 */
class PhysicalClaimTest extends ServerTest {

    @Test
    void claimBlockMakesAClaimCentredOnIt() {
        // An admin makes a sponge the claim block of the default template.
        run("op Admin", "join Admin", "give Admin SPONGE 1", "as Admin /claim admin", "as Admin click 19", "as Admin click 0",
                "as Admin click 14", "as Admin click 16", "as Admin click 0", "as Admin close");
        // "physical" gives the claim as a block item tagged with the template id; three of them
        // stack into one slot.
        String give = "claim giveClaim x Alice defaultClaim physical";
        assertSaw(run("perm Alice pearlclaim.limit.2", "join Alice", give, give, give, "inv Alice"),
                "0: SPONGE x3 tags: pearlclaim:claimpresetid=defaultClaim");

        // A WorldGuard region is respected even while no claim exists yet.
        String out = run("wg define spawn world 300 0 300 320 100 320", "as Alice place 310 65 310", "wait 20", "inv Alice");
        assertSaw(out, "[Alice] The claim would overlap another claim or a protected area.");
        assertSaw(out, "0: SPONGE x3");

        out = run("as Alice place 40 65 40", "wait 20", "as Alice /claims", "show Alice", "as Alice close", "inv Alice");
        // The place event is cancelled, so the sponge becomes no block, yet the claim is made and
        // one sponge is used.
        assertSaw(out, "[host] cancelled BlockPlaceEvent");
        assertSaw(out, "Centre: 40 65 40 | Template: defaultClaim");
        assertSaw(out, "0: SPONGE x2");

        // 45 45 lies within radius 10 of the claim at 40 40, so it overlaps and the sponge stays.
        out = run("as Alice place 45 65 45", "wait 20", "inv Alice");
        assertSaw(out, "[Alice] The claim would overlap another claim or a protected area.");
        assertSaw(out, "0: SPONGE x2");

        // With pearlclaim.limit.2 the claim at 200 is the second and last; the one at 400 is
        // refused and keeps its sponge.
        out = run("as Alice place 200 65 200", "wait 20", "as Alice place 400 65 400", "inv Alice");
        assertSaw(out, "[Alice] You already own the most claims you may have (2).");
        assertSaw(out, "0: SPONGE x1");

        restart();
        String claims = claimsOf("Alice");
        assertSaw(claims, "\"SpawnPoint\":\"world:40.0:65.0:40.0\"");
        assertSaw(claims, "\"SpawnPoint\":\"world:200.0:65.0:200.0\"");
        assertSaw(claims, "\"WithPhysicalBlock\":true");
        assertNotSaw(claims, "\"WithPhysicalBlock\":false");
    }
}
