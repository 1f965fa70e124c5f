/*
 * Checks member management by command and by menu, the role editor, and whether the rights granted
 * to roles change what members may do. Each test first calls a helper that places Alice's claim at
 * 0 0 and brings Bob and Carol online. Role changes made in the editor persist for later lines in
 * the same test, so an order of clicks toggles rights on and off. Menu slots are clicked by
 * number, and the item each slot shows is read back with "show".
 */
package me.pritara.pearlclaim;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * /claim members, /claim role, the members menu, the role editor, and the role rights taking effect.
 */
class MembersAndRolesTest extends ServerTest {

    /** A claim of Alice at 0 0 with Bob and Carol online in it. */
    private void aliceClaimWithVisitors() {
        // Alice uses the shared helper, which grants her the claim permissions.
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        // Bob gets stone so the tests can try placing blocks as him.
        run("join Bob", "join Carol", "give Bob STONE 5", "wait 20");
    }

    @Test
    void membersCommandAddsRemovesAndClears() {
        aliceClaimWithVisitors();
        // Adding a member is reported to both the owner and the added player.
        String added = run("as Alice /claim members + Bob");
        assertSaw(added, "[Alice] Bob is now a member of this claim.");
        assertSaw(added, "[Bob] You were added to the claim");
        // Once added, Bob's block placement is no longer cancelled.
        assertNotSaw(run("as Bob place 2 65 2"), "cancelled");
        assertSaw(run("as Alice /claim members + Bob"), "[Alice] Bob is already a member of this claim.");
        // Dave never joined, and only an online player can be added.
        assertSaw(run("as Alice /claim members + Dave"), "[Alice] That player is not online.");
        // A missing name gives the usage line.
        assertSaw(run("as Alice /claim members +"), "[Alice] Usage: /claim members [+|-|clear] <player>");
        // Bob is a member now, but a member still cannot manage the members.
        assertSaw(run("as Bob /claim members + Carol"), "[Bob] This is not your claim.");
        String removed = run("as Alice /claim members - Bob");
        assertSaw(removed, "[Alice] Bob is no longer a member of this claim.");
        assertSaw(removed, "[Bob] You were removed from the claim");
        // After removal, the server cancels Bob's block placement again.
        assertSaw(run("as Bob place 3 65 3"), "[host] cancelled BlockPlaceEvent");
        assertSaw(run("as Alice /claim members - Bob"), "[Alice] Bob is not a member of this claim.");
        // clear removes every member at once, and each removed player is told.
        String cleared = run("as Alice /claim members + Bob", "as Alice /claim members + Carol", "as Alice /claim members clear");
        assertSaw(cleared, "[Carol] You were removed from the claim");
        assertSaw(cleared, "[Alice] All members were removed from this claim.");
        assertSaw(run("as Alice /claim members"), "[Alice] This claim has no members.");
    }

    @Test
    void roleCommandOpensTheRoleEditor() {
        aliceClaimWithVisitors();
        // The role editor opens as a 27-slot menu titled with the role.
        assertSaw(run("as Alice /claim role member"), "[Alice] opens \"Role: Member\" (27)");
        assertSaw(run("as Alice /claim role admin"), "[Alice] opens \"Role: Admin\" (27)");
        assertSaw(run("as Alice /claim role"), "[Alice] Usage: /claim role <member|admin>");
        // owner is not a role the editor opens; the menu is closed first so that no "opens" line
        // is left over.
        assertNotSaw(run("as Alice close", "as Alice /claim role owner"), "opens");
        // Bob is not a member here and is refused as a stranger.
        assertSaw(run("as Bob /claim role member"), "[Bob] This is not your claim.");
    }

    @Test
    void membersMenuPagesAndSwitchesRoles() {
        aliceClaimWithVisitors();
        List<String> lines = new ArrayList<>();
        // Twenty-nine members fill more than one page: slots 10-16, 19-25, 28-34 and 37-43 hold 28
        // heads, so P1 is at 10, P28 at 43 and P29 opens page 2.
        for (int i = 1; i <= 29; i++) {
            lines.add("join P" + i);
            lines.add("as Alice /claim members + P" + i);
        }
        run(lines.toArray(new String[0]));
        assertSaw(run("as Alice /claim members"), "[Alice] opens \"Claim members\" (54)");
        String first = run("show Alice");
        assertSaw(first, "10: PLAYER_HEAD x1 \"P1\" lore: Role: Member");
        assertSaw(first, "43: PLAYER_HEAD x1 \"P28\"");
        // Slot 50 goes to the next page.
        run("as Alice click 50");
        assertSaw(run("show Alice"), "10: PLAYER_HEAD x1 \"P29\" lore: Role: Member");
        // Clicking a head switches that player from Member to Admin.
        run("as Alice click 10");
        assertSaw(run("show Alice"), "10: PLAYER_HEAD x1 \"P29\" lore: Role: Admin");
        // Slot 48 goes back to the first page.
        run("as Alice click 48");
        assertSaw(run("show Alice"), "10: PLAYER_HEAD x1 \"P1\" lore: Role: Member");
        // An admin whose head is clicked again is a member; one removed by command loses both roles.
        run("as Alice click 50", "as Alice click 10");
        assertSaw(run("show Alice"), "10: PLAYER_HEAD x1 \"P29\" lore: Role: Member");
        // P29 is made admin again before being removed by command.
        run("as Alice click 10", "as Alice close", "as Alice /claim members - P29", "give P29 STONE");
        // After removal P29 may not build, so neither role is left.
        assertSaw(run("as P29 place 4 65 4"), "[host] cancelled BlockPlaceEvent");
    }

    @Test
    void roleEditorTogglesEachRight() {
        aliceClaimWithVisitors();
        run("as Alice /claim role admin");
        // Slots 10 to 16 hold the seven rights in the order Settings, Kick, Flags, Storage,
        // Upgrade, Delete, Store, and each click reopens the editor.
        for (int slot = 10; slot <= 16; slot++) {
            assertSaw(run("as Alice click " + slot), "[Alice] opens \"Role: Admin\"");
        }
        String all = run("show Alice");
        for (String right : new String[]{"Settings", "Kick", "Flags", "Storage", "Upgrade", "Delete", "Store"}) {
            assertSaw(all, "\"" + right + "\" lore: ");
        }
        // After one click on each slot no right reads No; a second click on slot 12 turns Flags
        // back to No.
        assertNotSaw(all, "Allowed: No");
        run("as Alice click 12");
        assertSaw(run("show Alice"), "12: GRASS_BLOCK x1 \"Flags\" lore: Open and change the claim flags. | Allowed: No");
        // The member role is its own.
        run("as Alice close", "as Alice /claim role member");
        // The member role keeps its own rights, so none of them reads Yes.
        assertNotSaw(run("show Alice"), "Allowed: Yes");
    }

    @Test
    void flagsCommandFollowsTheFlagsRight() {
        aliceClaimWithVisitors();
        // Slot 10 grants the member role Settings only, and Bob is still refused the flags menu.
        run("as Alice /claim members + Bob", "as Alice /claim role member", "as Alice click 10", "as Alice close");
        assertSaw(run("as Bob /claim flags"), "[Bob] Your role in this claim doesn't allow that.");
        // Slot 10 again takes Settings back and slot 12 grants Flags, so the flags command needs
        // only the Flags right.
        run("as Alice /claim role member", "as Alice click 10", "as Alice click 12", "as Alice close");
        assertSaw(run("as Bob /claim flags"), "[Bob] opens \"Claim flags\"");
    }

    @Test
    void roleRightsTakeEffect() {
        aliceClaimWithVisitors();
        run("as Alice /claim members + Bob");
        // A member with no rights gets only the help hint from /claim.
        assertSaw(run("as Bob /claim"), "[Bob] Type /claim help to see the commands.");
        assertSaw(run("as Bob /claim storage"), "[Bob] Your role in this claim doesn't allow that.");
        assertSaw(run("as Bob /claim delete"), "[Bob] Your role in this claim doesn't allow that.");
        assertSaw(run("as Bob /claim store"), "[Bob] Your role in this claim doesn't allow that.");
        // SETTINGS, STORAGE, DELETE and STORE for members.
        run("wait 40", "as Alice /claim role member", "as Alice click 10", "as Alice click 13", "as Alice click 15",
                "as Alice click 16", "as Alice close");
        // With Settings, /claim opens the claim menu.
        assertSaw(run("as Bob /claim"), "[Bob] opens \"Claim ");
        // Slot 10 of the claim menu still needs Flags.
        assertSaw(run("as Bob click 10"), "[Bob] Your role in this claim doesn't allow that.");
        // Here the template forbids upgrades, and that message comes before any role check.
        assertSaw(run("as Bob /claim", "as Bob click 13"), "[Bob] This claim can't be upgraded.");
        assertSaw(run("as Bob /claim storage"), "[Bob] opens \"storage_1\"");
        // FLAGS and UPGRADE (once the template's claims may be upgraded).
        run("op Admin", "join Admin", "as Admin move 500 65 500", "as Admin /claim admin", "as Admin click 19",
                "as Admin click 0", "as Admin click 4", "as Admin close");
        // Once the template allows upgrades, the refusal comes from the role instead.
        assertSaw(run("as Bob /claim", "as Bob click 13"), "[Bob] Your role in this claim doesn't allow that.");
        // Slots 12 and 14 grant Flags and Upgrade.
        run("as Alice /claim role member", "as Alice click 12", "as Alice click 14", "as Alice close");
        assertSaw(run("as Bob /claim", "as Bob click 10"), "[Bob] opens \"Claim flags\"");
        assertSaw(run("as Bob /claim", "as Bob click 13"), "[Bob] opens \"Upgrade claim\"");
        // Delete asks for the command a second time before it acts.
        assertSaw(run("as Bob close", "as Bob /claim delete"), "[Bob] Type /claim delete again to delete this claim.");
        assertSaw(run("as Bob /claim store"), "[Bob] Claim stored.");
    }
}
