/*
 * Checks that each claim flag, while off, cancels its action for visitors and that turning it on
 * lets the action through. The first test covers a player's claim, and the last covers a claimed
 * structure whose flags an admin edits. Each test builds its scene with setblock and spawn, reads
 * entity ids through spawn and menu slots through slotOf, and then flips flags by clicking menu
 * slots with toggle. Expected cancellations come from the host's event lines or the plugin's chat
 * refusals. The owner and admins serve as controls that pass where visitors are stopped.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A flag that is off cancels its action in a claim and in a claimed structure; pearlclaim.admin bypasses.
 */
class FlagControlTest extends ServerTest {

    /** Alice's claim at 0 0 (x and z -10..10), Bob and Carol visiting it. */
    private void aliceClaimWithVisitors() {
        // Visitors at 2 2 and 3 3 stand inside the claim, which covers x and z -10..10.
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        run("join Bob", "join Carol", "as Bob move 2 65 2", "as Carol move 3 65 3", "wait 20");
    }

    /** Toggles the flags in the given slots of the open flags menu. */
    private void toggle(String player, int... slots) {
        // Clicks happen in the given order with a short wait after each, and the menu is closed
        // only after the last one.
        for (int slot : slots) {
            run("as " + player + " click " + slot, "wait 2");
        }
        run("as " + player + " close");
    }

    /** Spawns an entity and gives its id. */
    private String spawn(String line) {
        String out = run(line);
        // The first spawned line in the output gives the id: for example, "spawned COW 42" yields
        // 42.
        Matcher m = Pattern.compile("spawned \\w+ (\\d+)").matcher(out);
        // A missing spawn fails here with the output attached, instead of passing an empty id to
        // later commands.
        assertTrue(m.find(), () -> "no spawn in:\n" + out);
        return m.group(1);
    }

    /** The slot of the item named so in a view printed by show. */
    private static String slotOf(String shown, String name) {
        // The name goes into the regex unquoted. A space, as in "village plains", matches itself
        // literally.
        Matcher m = Pattern.compile("(\\d+): \\w+ x1 \"" + name + "\"").matcher(shown);
        assertTrue(m.find(), () -> "no " + name + " in:\n" + shown);
        return m.group(1);
    }

    @Test
    void visitorFlagsDenyThenAllow() {
        aliceClaimWithVisitors();
        // The lever and the chest give the interact and container flags something to act on.
        run("setblock LEVER 2 65 8", "setblock CHEST 3 65 7", "op Admin", "join Admin");
        String cow = spawn("spawn COW 4 65 4");
        String stand = spawn("spawn ARMOR_STAND 5 65 5");
        // Off by default: PVP, INTERACT, CONTAINERS, ENTITY_INTERACT; on: PVE.
        assertSaw(run("as Bob attack Carol"), "cancelled EntityDamageByEntityEvent");
        assertSaw(run("as Bob rightclick 2 65 8"), "[Bob] You can't do that in the claim of Alice.");
        assertSaw(run("as Bob rightclick 3 65 7"), "[host] cancelled PlayerInteractEvent");
        assertSaw(run("as Bob interact " + cow), "[host] cancelled PlayerInteractEntityEvent");
        // The owner passes every visitor check while the flags are at their defaults.
        assertNotSaw(run("as Alice rightclick 2 65 8", "as Alice rightclick 3 65 7", "as Alice interact " + cow,
                "as Alice attack " + cow), "cancelled");
        assertNotSaw(run("as Admin rightclick 2 65 8", "as Admin rightclick 3 65 7", "as Admin interact " + cow), "cancelled");
        // Visitors never hit mobs or handle armor stands in a claim, whatever the flags.
        assertSaw(run("as Bob attack " + cow), "cancelled EntityDamageByEntityEvent");
        assertSaw(run("as Bob interact " + stand), "[host] cancelled PlayerArmorStandManipulateEvent");
        assertNotSaw(run("as Alice interact " + stand), "cancelled");
        run("as Alice /claim flags");
        // Slots 10 and 11 flip PvP and PvE, and 15, 16 and 21 flip the remaining visitor flags.
        // With PvE now off, even the owner's hit on the cow is cancelled.
        toggle("Alice", 10, 11, 15, 16, 21);
        assertNotSaw(run("as Bob attack Carol"), "cancelled");
        assertNotSaw(run("as Bob rightclick 2 65 8"), "cancelled");
        assertSaw(run("as Bob rightclick 3 65 7"), "[Bob] opens \"Chest\"");
        assertNotSaw(run("as Bob interact " + cow), "cancelled");
        assertSaw(run("as Alice attack " + cow), "cancelled EntityDamageByEntityEvent");
        // Armor stands in a claim stay closed to visitors after the toggle.
        assertSaw(run("as Bob interact " + stand), "[host] cancelled PlayerArmorStandManipulateEvent");
    }

    @Test
    void worldFlagsDenyThenAllow() {
        aliceClaimWithVisitors();
        // On by default: spawning, crop growth, water and lava flow; off: explosions.
        assertSaw(run("spawn ZOMBIE 2 65 2"), "spawned ZOMBIE");
        assertSaw(run("spawn COW 3 65 3"), "spawned COW");
        assertNotSaw(run("grow crop 5 65 5"), "cancelled");
        assertSaw(run("grow tree 6 65 6"), "tree grew 50 of 50 blocks");
        // A power-2 blast at the centre removes no block while explosions are off.
        assertSaw(run("explode 0 64 0 2"), "explosion removed 0 of");
        assertNotSaw(run("flow WATER 5 65 9 5 65 10", "flow LAVA 6 65 9 6 65 10"), "cancelled");
        run("as Alice /claim flags");
        // Slots 12, 13, 14, 20, 22 and 23 flip the world flags: spawning, growth and flow go off,
        // and explosions go on.
        toggle("Alice", 12, 13, 14, 20, 22, 23);
        assertSaw(run("spawn ZOMBIE 2 65 2"), "cancelled CreatureSpawnEvent");
        assertSaw(run("spawn COW 3 65 3"), "cancelled CreatureSpawnEvent");
        // 50 50 lies outside the claim, so spawning there is unaffected.
        assertSaw(run("spawn ZOMBIE 50 65 50"), "spawned ZOMBIE");
        assertSaw(run("grow crop 5 65 5"), "cancelled BlockGrowEvent");
        // The tree at 8 -8 grows none of its 50 blocks, so growth inside the claim is blocked.
        assertSaw(run("grow tree 8 65 -8"), "tree grew 0 of 50 blocks");
        assertNotSaw(run("explode 0 64 0 2"), "explosion removed 0 of");
        assertSaw(run("flow WATER 5 65 9 5 65 10"), "cancelled BlockFromToEvent");
        assertSaw(run("flow LAVA 6 65 9 6 65 10"), "cancelled BlockFromToEvent");
        // This flow starts at z 11, past the claim's z 10 edge, so it is not cancelled.
        assertNotSaw(run("flow WATER 5 65 11 5 65 12"), "cancelled");
    }

    @Test
    void structureTwinsFollowTheStructureFlags() {
        // Slot 25 opens the world list. The list order is not fixed, so slotOf finds the "world"
        // entry and then the plains village entry by name.
        run("op Admin", "join Admin", "join Bob", "join Carol", "as Admin /claim admin", "as Admin click 25");
        String world = slotOf(run("show Admin"), "world");
        run("as Admin click " + world);
        String village = slotOf(run("show Admin"), "village plains");
        // shift_left turns claiming on for plains villages, while the right click further down
        // opens their flags menu.
        run("as Admin click " + village + " shift_left", "as Admin close");
        assertSaw(run("structure village_plains world 100 60 100 140 80 140"), "has been generated and claimed");
        run("as Admin move 120 65 120", "as Bob move 121 65 121", "as Carol move 122 65 122",
                "setblock LEVER 125 65 125", "setblock CHEST 126 65 126");
        String cow = spawn("spawn COW 123 65 123");
        String stand = spawn("spawn ARMOR_STAND 124 65 124");
        assertSaw(run("as Bob attack Carol"), "cancelled EntityDamageByEntityEvent");
        // In a structure, both the lever and the chest are refused with the structure message.
        assertSaw(run("as Bob rightclick 125 65 125"), "[Bob] You can't do that in a claimed structure.");
        assertSaw(run("as Bob rightclick 126 65 126"), "[Bob] You can't do that in a claimed structure.");
        assertSaw(run("as Bob interact " + cow), "cancelled PlayerInteractEntityEvent");
        assertSaw(run("as Bob interact " + stand), "cancelled PlayerArmorStandManipulateEvent");
        assertNotSaw(run("as Admin rightclick 126 65 126", "as Admin attack " + cow), "cancelled");
        assertSaw(run("spawn ZOMBIE 110 65 110"), "spawned ZOMBIE");
        assertSaw(run("spawn COW 111 65 111"), "spawned COW");
        assertNotSaw(run("grow crop 112 65 112", "flow WATER 113 65 113 113 65 114", "flow LAVA 114 65 113 114 65 114"),
                "cancelled");
        // The blast at 120 64 130 lands inside the village box and removes nothing.
        assertSaw(run("explode 120 64 130 2"), "explosion removed 0 of");
        run("as Admin close", "as Admin /claim admin", "as Admin click 25", "as Admin click " + world,
                "as Admin click " + village + " right");
        // All eleven flag slots are toggled at once. Visitor flags turn on, world flags turn off,
        // explosions turn on, and PvE turns off, so even the admin's hit on the cow is cancelled.
        toggle("Admin", 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23);
        assertNotSaw(run("as Bob attack Carol"), "cancelled");
        assertNotSaw(run("as Bob rightclick 125 65 125"), "cancelled");
        assertSaw(run("as Bob rightclick 126 65 126"), "[Bob] opens \"Chest\"");
        // Unlike in a player's claim, the armor stand becomes usable once the structure's flags
        // allow it.
        assertNotSaw(run("as Bob interact " + cow, "as Bob interact " + stand), "cancelled");
        assertSaw(run("as Admin attack " + cow), "cancelled EntityDamageByEntityEvent");
        assertSaw(run("spawn ZOMBIE 110 65 110"), "cancelled CreatureSpawnEvent");
        assertSaw(run("spawn COW 111 65 111"), "cancelled CreatureSpawnEvent");
        assertSaw(run("grow crop 112 65 112"), "cancelled BlockGrowEvent");
        // The water and lava flows run in the x 115 and 116 columns, next to the earlier x 113 and
        // 114 flows.
        assertSaw(run("flow WATER 115 65 113 115 65 114"), "cancelled BlockFromToEvent");
        assertSaw(run("flow LAVA 116 65 113 116 65 114"), "cancelled BlockFromToEvent");
        assertNotSaw(run("explode 120 64 130 2"), "explosion removed 0 of");
    }
}
