/*
 * Drives the structure admin screens by item name rather than by fixed slot: openWorld goes from
 * the admin menu into one world's structure types, slotOf reads the open view through "show" and
 * finds an item by its display name, and toggleAutoClaim shift-clicks a type to switch its
 * automatic claiming. The tests then generate structures by command and check the console lines,
 * spawn cancelling by type flag, the saved structures file after a restart, and whether a
 * non-member's block placement runs into a claimed structure.
 */
package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Claimed structures (AsyncStructureSpawnEvent) and their admin screens, WorldPCStructureManagerGUI →
 * WorldPCStructureHolderGUI → PCStructuresGUI / StructureFlagsGUI.
 */
class StructureTest extends ServerTest {

    /** The slot of the item with that name in the view the player has open. */
    private int slotOf(String player, String name) {
        // Matches a show line such as 3: PLAYER_HEAD x1 "world" and takes 3; the closing quote
        // after the name keeps "world" from matching an item named "world_nether".
        Matcher m = Pattern.compile("(\\d+): \\S+ x\\d+ \"" + name + "\"").matcher(run("show " + player));
        assertTrue(m.find(), "no \"" + name + "\" in the open view");
        return Integer.parseInt(m.group(1));
    }

    /** Admin opens the structure types of a world (ConfigurationGUI slot 25, then the world's head). */
    private void openWorld(String world) {
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 25");
        // The lookup runs after click 25, so it searches the world list rather than the admin
        // menu.
        run("as Admin click " + slotOf("Admin", world));
    }

    private void toggleAutoClaim(String type) {
        // The result of the shift-left click shows later in the lore line "Automatic Claiming:
        // Enabled".
        run("as Admin click " + slotOf("Admin", type) + " shift_left");
    }

    @Test
    void claimsStructuresAndManagesThem() throws IOException {
        openWorld("world");
        toggleAutoClaim("village plains");
        toggleAutoClaim("village snowy");
        // Each structure command gives a type, a world and two corners; the reported point is
        // their middle, e.g. x (100+140)/2 = 120 and y (60+80)/2 = 70.
        String out = run("structure village_plains world 100 60 100 140 80 140",
                "structure village_plains world 200 60 200 220 70 220", "structure village_snowy world 300 60 300 320 70 320");
        assertSaw(out, "A structure of type village_plains has been generated and claimed at 120.0 70.0 120.0 in the world 'world'.");
        assertSaw(out, "A structure of type village_plains has been generated and claimed at 210.0 65.0 210.0");
        assertSaw(out, "A structure of type village_snowy has been generated and claimed at 310.0 65.0 310.0");

        // StructureFlagsGUI: hostile spawning off takes effect in the structures of that type only
        assertSaw(run("spawn ZOMBIE 110 65 110"), "spawned ZOMBIE");
        run("as Admin close");
        openWorld("world");
        // A right click opens the type's flag screen, while the left click at 223 opens its list
        // of claimed structures.
        run("as Admin click " + slotOf("Admin", "village plains") + " right");
        run("as Admin click " + slotOf("Admin", "Hostile mob spawning"), "wait 2");
        assertSaw(run("show Admin"), "\"Hostile mob spawning\" lore: Monsters can spawn. | Status: Off");
        // 110 65 111 lies in the plains village spanning 100..140; 310 65 310 lies in the snowy
        // one, whose flags were left alone.
        assertSaw(run("spawn ZOMBIE 110 65 111"), "cancelled CreatureSpawnEvent");
        assertSaw(run("spawn ZOMBIE 310 65 310"), "spawned ZOMBIE");

        // after a restart: PCStructuresGUI lists them, teleports to one and removes it
        restart();
        // The flags are saved in one file per world and type, PVP before HOSTILE_SPAWNING.
        assertSaw(Files.readString(Path.of("plugins/PearlClaim/structures/world/village_plains.structures")),
                "\"claimingEnabled\":true,\"flags\":\"PVP:false;HOSTILE_SPAWNING:false;");
        openWorld("world");
        assertSaw(run("as Admin click " + slotOf("Admin", "village plains")), "[Admin] opens \"village_plains 1/1\" (27)");
        assertSaw(run("as Admin click " + slotOf("Admin", "210 65 210")), "[Admin] teleported to world 210 65 210");
        // A right click on an entry removes that structure, so the next show must list only 210 65
        // 210.
        run("as Admin click " + slotOf("Admin", "120 70 120") + " right");
        out = run("show Admin");
        assertNotSaw(out, "120 70 120");
        assertSaw(out, "210 65 210");
        assertNotSaw(run("join Bob", "give Bob STONE 1", "as Bob move 120 65 120", "as Bob place 121 65 121"), "claimed structure");
    }

    @Test
    void autoClaimsOnlyEnabledTypes() {
        openWorld("world_nether");
        toggleAutoClaim("ruined portal nether");
        String out = run("structure ruined_portal_nether world_nether 10 30 10 20 40 20",
                "structure fortress world_nether 100 30 100 150 60 150", "structure village_plains world 100 60 100 140 80 140");
        assertSaw(out, "A structure of type ruined_portal_nether has been generated and claimed at 15.0 35.0 15.0 in the world 'world_nether'.");
        assertNotSaw(out, "fortress");
        assertNotSaw(out, "village_plains");
        assertNotSaw(run("join Bob", "give Bob STONE 1", "as Bob move 120 65 120", "as Bob place 121 65 121"), "claimed structure");

        // with "Log Structures Claimed" off the structure is claimed without a console line
        run("as Admin /claim admin", "as Admin click 35", "as Admin close");
        // The count of 2 below includes this structure, so with logging off only the console line
        // is dropped.
        assertNotSaw(run("structure ruined_portal_nether world_nether 300 30 300 310 40 310"), "has been generated");
        openWorld("world_nether");
        assertSaw(run("show Admin"), "Automatic Claiming: Enabled | Claimed Structures: 2");
    }
}
