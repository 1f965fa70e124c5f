package me.pritara.pearlclaim;

import org.junit.jupiter.api.Test;

/**
 * The claim list (/claims), its teleport and rename, and /claims tp; the rename
 * conflicts and the choice of a safe block to teleport to.
 */
class ClaimListTest extends ServerTest {

    /** Alice owns two claims, the first at 0 0 (list slot 10), the second at 100 100 (slot 11). */
    private void twoClaims() {
        // First claim, centred at 0 0; the helper's placement prompt still runs, hence the wait 20
        // in the next line.
        claim("Alice", 0, 0);
        // giveClaim hands Alice a second defaultClaim; click 10 picks it from her saved claims and
        // sneaking places it centred where she stands.
        run("claim giveClaim x Alice defaultClaim", "wait 20", "as Alice move 100 65 100", "as Alice /claim create",
                "as Alice click 10", "as Alice sneak", "wait 5");
    }

    /** Renames the claim in that list slot through the chat prompt. */
    private String rename(int slot, String name) {
        // Right-click on a list slot starts the chat rename prompt; a left click teleports
        // instead.
        return run("as Alice /claims", "as Alice click " + slot + " right", "as Alice chat " + name, "wait 5");
    }

    @Test
    void listTeleportsAndRenames() {
        twoClaims();
        String out = run("as Alice /claims", "show Alice");
        assertSaw(out, "[Alice] opens \"Your claims\" (54)");
        assertSaw(out, "Centre: 0 65 0");
        assertSaw(out, "Centre: 100 65 100");
        // The teleport goes to the middle of the centre block: 0 0 becomes 0.5 65 0.5.
        assertSaw(run("as Alice click 10", "where Alice"), "Alice is at world 0.5 65 0.5");

        out = rename(11, "Farm");
        assertSaw(out, "[Alice] Type the new name of the claim in chat (one word), or cancel.");
        assertSaw(out, "[Alice] Claim renamed to Farm.");
        assertSaw(run("show Alice"), " Farm\" lore: World: world | Centre: 100 65 100");

        // Each action needs its own node, so with both taken away a left click and a right click
        // are each refused.
        run("as Alice close", "unperm Alice pearlclaim.claims.teleport", "unperm Alice pearlclaim.claims.changename");
        out = run("as Alice /claims", "as Alice click 11", "as Alice /claims", "as Alice click 11 right", "where Alice");
        assertSaw(out, "[Alice] You don't have permission to do that. pearlclaim.claims.teleport");
        assertSaw(out, "[Alice] You don't have permission to do that. pearlclaim.claims.changename");
        // Alice is still where the earlier teleport put her, so the refused click moved nothing.
        assertSaw(out, "Alice is at world 0.5 65 0.5");
    }

    @Test
    void tpGoesToTheNamedClaim() {
        twoClaims();
        rename(10, "Home");
        rename(11, "Farm");
        run("as Alice close");
        String out = run("as Alice /claims tp Farm", "where Alice");
        assertSaw(out, "Alice is at world 100.5 65 100.5");
        assertSaw(run("as Alice /claims tp Home", "where Alice"), "Alice is at world 0.5 65 0.5");
        assertSaw(run("as Alice /claims tp Nope"), "[Alice] You have no claim named Nope.");
        // Names are looked up only among the caller's own claims: Alice's Home is no claim of
        // Bob's.
        assertSaw(run("join Bob", "as Bob /claims tp Home"), "[Bob] You have no claim named Home.");
        out = run("unperm Alice pearlclaim.claims.teleport", "as Alice /claims tp Farm", "where Alice");
        assertSaw(out, "[Alice] You don't have permission to do that. pearlclaim.claims.teleport");
        assertSaw(out, "Alice is at world 0.5 65 0.5");
    }

    @Test
    void renameConflicts() {
        twoClaims();
        rename(10, "Home");
        // A name another listed claim has is refused and the prompt stays open.
        String out = rename(11, "Home");
        assertSaw(out, "[Alice] You already have a claim with that name. Type another one.");
        // While the prompt waits for a name, every command is refused.
        assertSaw(run("as Alice /claims"), "[Alice] Finish or cancel what you are doing before using commands.");
        // cancel ends the prompt and reopens the list unchanged.
        out = run("as Alice chat cancel", "wait 5", "show Alice");
        assertSaw(out, "[Alice] opens \"Your claims\"");
        assertNotSaw(out, "renamed");
        // Names are compared case-sensitively, and only the first word is kept.
        assertSaw(rename(11, "home"), "[Alice] Claim renamed to home.");
        // Only the first word of the chat line is kept, so "Big Farm" becomes Big.
        assertSaw(rename(11, "Big Farm"), "[Alice] Claim renamed to Big.");
        out = run("show Alice");
        assertSaw(out, " Home\" lore:");
        assertSaw(out, " Big\" lore:");
    }

    @Test
    void teleportLandsOnTheHome() {
        claim("Alice", 0, 0);
        rename(10, "Home");
        // Standing on the stone at y 70 puts her feet at 71, the block the home is set at.
        run("as Alice close", "setblock STONE 5 70 5", "as Alice move 5.5 71 5.5");
        // The home is kept as block coordinates; the teleport adds 0.5 on x and z, giving 5.5 71
        // 5.5.
        assertSaw(run("as Alice /claim sethome"), "Claim home set at world 5 71 5.");
        run("as Alice move 30 65 30");
        assertSaw(run("as Alice /claims", "as Alice click 10", "where Alice"), "Alice is at world 5.5 71 5.5");
        run("as Alice move 30 65 30");
        assertSaw(run("as Alice /claims tp Home", "where Alice"), "Alice is at world 5.5 71 5.5");
    }

    @Test
    void teleportPicksASafeBlock() {
        claim("Alice", 0, 0);
        rename(10, "Home");
        run("as Alice close", "as Alice move 100 65 100");
        // The spawn (the feet position, the centre 0 65 0) in a wall: the first solid block of the
        // column with two air blocks above it.
        run("setblock STONE 0 65 0", "setblock STONE 0 66 0");
        // Stone at 65 and 66 makes 66 the first solid block with two air blocks above it, so the
        // feet land at 67.
        assertSaw(run("as Alice /claims tp Home", "where Alice"), "Alice is at world 0.5 67 0.5");
        // A spawn in a wall and no solid block with two air blocks above it in the claim's column.
        StringBuilder column = new StringBuilder();
        // Stone on every second block from 68 to 88 leaves only one-block gaps, and 88 lies above
        // the claim's top (85 for a centre at y 65).
        for (int y = 68; y <= 88; y += 2) column.append("setblock STONE 0 ").append(y).append(" 0\n");
        run(column.toString(), "as Alice move 100 65 100");
        String out = run("as Alice /claims tp Home", "where Alice");
        assertSaw(out, "[Alice] There is no safe place to teleport to in this claim.");
        // Still exactly where the move put her, with no .5 offset: the failed teleport did not
        // move her.
        assertSaw(out, "Alice is at world 100 65 100");
    }
}
