package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import standin.v1_19_4.StandInServer;

/**
 * /claim flags, the claim menu's buttons, the flags menu and the owner's pearlclaim.flag nodes.
 */
class ClaimMenusTest extends ServerTest {

    /** A claim of the player at x z, and time for its placement prompt to end. */
    private void ownClaim(String player, int x, int z) {
        // Checks the claim was made, not only that the helper ran.
        assertSaw(claim(player, x, z), "[" + player + "] Claim created!");
        // Lets the placement prompt end before the next command.
        run("wait 20");
    }

    @Test
    void flagsCommandOpensFlagsMenu() {
        ownClaim("Alice", 0, 0);
        run("join Bob");
        // The number in brackets is the size of the opened inventory.
        assertSaw(run("as Alice /claim flags"), "[Alice] opens \"Claim flags\" (27)");
        assertSaw(run("show Alice"), "10: DIAMOND_SWORD x1 \"PvP\" lore: Players can hurt each other. | Status: Off");
        // Bob is inside Alice's claim but neither owner nor member, so he gets the permission
        // message.
        assertSaw(run("as Bob /claim flags"), "[Bob] You don't have permission to do that.");
        // Outside any claim the command fails before any permission check is reported.
        assertSaw(run("as Bob move 100 65 100", "as Bob /claim flags"), "[Bob] You are not standing in a claim.");
    }

    @Test
    void claimMenuButtonsDoTheirWork() {
        ownClaim("Alice", 0, 0);
        run("op Admin", "join Admin", "as Admin move 500 65 500");
        String menu = run("as Alice /claim", "show Alice");
        assertSaw(menu, "10: GRASS_BLOCK x1 \"Flags\"");
        assertSaw(menu, "16: TNT x1 \"Delete claim\"");
        // The copy-data type has no screen behind it, so the shipped menu has no such button.
        assertNotSaw(menu, "14: ");
        assertSaw(run("as Alice click 10"), "[Alice] opens \"Claim flags\"");
        assertSaw(run("as Alice /claim", "as Alice click 11"), "[Alice] This claim has no members.");
        assertSaw(run("as Alice /claim", "as Alice click 12"), "[Alice] opens \"storage_1\" (54)");
        assertSaw(run("as Alice /claim", "as Alice click 13"), "[Alice] This claim can't be upgraded.");
        // The admin lets the template's claims be upgraded (presets editor > defaultClaim > Allow Upgrade).
        run("as Admin /claim admin", "as Admin click 19", "as Admin click 0", "as Admin click 4", "as Admin close");
        assertSaw(run("as Alice /claim", "as Alice click 13"), "[Alice] opens \"Upgrade claim\" (27)");
        assertSaw(run("as Alice /claim", "as Alice click 15"), "[Alice] Claim stored.");
        // With the claim stored there is no claim where she stands, so /claim shows help instead
        // of the menu.
        assertSaw(run("as Alice /claim"), "[Alice] Type /claim help to see the commands.");
        // The stored claim is placed again, saved, and deleted with the last button.
        run("wait 40");
        ownClaim("Alice", 100, 100);
        // The restart saves claims to their files, so the file count below is what is on disk.
        restart();
        assertEquals(1, claimFiles("Alice").length);
        run("join Alice", "as Alice move 100 65 100", "wait 20");
        // After the restart Alice joins again; the last menu button deletes the claim and its
        // file.
        assertSaw(run("as Alice /claim", "as Alice click 16"), "has been deleted.");
        assertEquals(0, claimFiles("Alice").length);
    }

    @Test
    void storeButtonKeepsTheMaterialOfAnOfflineOwnersClaim() throws IOException {
        // The template's material is changed before the claim is made, so the claim carries
        // EMERALD_BLOCK.
        editWhileStopped("plugins/PearlClaim/claimsEditor.j4l", "\"creationMaterial\":\"DIAMOND_BLOCK\"",
                "\"creationMaterial\":\"EMERALD_BLOCK\"");
        ownClaim("Alice", 0, 0);
        // Alice quits first, so the admin stores the claim of an offline owner.
        assertSaw(run("quit Alice", "op Admin", "join Admin", "as Admin /claim", "as Admin click 15", "wait 5"),
                "[Admin] Claim stored.");
        // The stored claim goes into the owner's player data file, named by Alice's offline UUID.
        assertSaw(decoded(new File("plugins/PearlClaim/playerData/" + StandInServer.offlineUuid("Alice") + ".pd")),
                "\"creationMaterial\":\"EMERALD_BLOCK\"");
    }

    @Test
    void flagsMenuTogglesWhenTheOwnerHoldsTheNode() {
        ownClaim("Alice", 0, 0);
        run("join Bob", "as Alice /claim flags", "as Alice click 10", "wait 2");
        assertSaw(run("show Alice"), "\"PvP\" lore: Players can hurt each other. | Status: On");
        // Without pearlclaim.flag.pvp the wildcard node is enough.
        run("unperm Alice pearlclaim.flag.pvp", "as Alice click 10", "wait 2");
        assertSaw(run("show Alice"), "\"PvP\" lore: Players can hurt each other. | Status: Off");
        assertSaw(run("unperm Alice pearlclaim.flag.*", "as Alice click 10", "wait 2"),
                "[Alice] The claim owner Alice doesn't have permission for that.");
        // A member whose role may change the flags toggles as far as the owner's nodes allow.
        run("as Alice close", "as Alice /claim members + Bob", "as Alice /claim role member", "as Alice click 12",
                "as Alice close", "as Bob /claim flags");
        // Alice now lacks both pearlclaim.flag.pvp and pearlclaim.flag.*, so Bob's toggle of PvP
        // is refused.
        assertSaw(run("as Bob click 10", "wait 2"), "[Bob] The claim owner Alice doesn't have permission for that.");
        // The owner's pve node is enough for Bob to turn PvE (slot 11) from its default On to Off.
        run("perm Alice pearlclaim.flag.pve", "as Bob click 11", "wait 2");
        assertSaw(run("show Bob"), "\"PvE\" lore: Players and mobs can hurt each other. | Status: Off");
        // An admin needs no node of the owner.
        run("op Admin", "join Admin", "as Admin /claim flags", "as Admin click 10", "wait 2");
        assertSaw(run("show Admin"), "\"PvP\" lore: Players can hurt each other. | Status: On");
        restart();
        // The flag set by the admin is still On after a restart.
        assertSaw(run("join Alice", "as Alice /claim flags", "show Alice"), "\"PvP\" lore: Players can hurt each other. | Status: On");
    }
}
