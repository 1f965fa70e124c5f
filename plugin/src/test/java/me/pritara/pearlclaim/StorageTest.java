package me.pritara.pearlclaim;

import org.junit.jupiter.api.Test;

/**
 * The claim storage screen, its slots, the linked storage block, the slot permission
 * held by the owner, and storage contents over a restart.
 */
class StorageTest extends ServerTest {

    /** Alice claims around 0 65 0 (radius 10 x 20 x 10) and her placement prompt is gone. */
    private void aliceClaims() {
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        // The extra wait lets the placement prompt end before the next commands.
        run("wait 5");
    }

    /**
     * An admin lays out the default template's storage screen through the admin screens: a new
     * storage "storage_2" (18 slots) and four slots: 0 opens storage_1 and needs pearlclaim.vault,
     * 1 opens the claim menu, 2 closes, 3 opens storage_2.
     */
    private void templateWithSlots() {
        // Raw slots 81 to 84 are the hotbar: 54 storage slots plus 27 main inventory slots give 81
        // for hotbar slot 0. Slot 45 in the size anvil confirms the new storage.
        run("op Admin", "join Admin", "give Admin CHEST", "give Admin ARROW", "give Admin BARRIER",
                "give Admin ENDER_CHEST", "as Admin /claim admin", "as Admin click 19", "as Admin click 0",
                // Modify Storage -> Create a Storage: id, then size in two anvils
                "as Admin click 1", "as Admin click 49", "as Admin type storage_2", "as Admin click 2",
                "as Admin type 18", "as Admin click 2", "as Admin click 45",
                // GUI Preview: the four items go from the hotbar into slots 0-3
                "as Admin click 28", "as Admin click 81", "as Admin click 82", "as Admin click 83",
                "as Admin click 84", "as Admin close", "wait 3",
                // GUI Function: slot 0 -> Open Storage -> storage_1, permission by chat
                "as Admin click 37", "as Admin click 0", "as Admin click 0", "as Admin click 0",
                "as Admin click 0 right", "as Admin chat pearlclaim.vault", "wait 5",
                "as Admin click 1", "as Admin click 1", "as Admin click 2", "as Admin click 2",
                "as Admin click 3", "as Admin click 0", "as Admin click 1", "as Admin close");
    }

    /** Toggles "Copy New Storages" of the default template. */
    private void copyNewStorages() {
        // Slot 46 toggles the setting; the wait lets the change show before the editor closes.
        run("as Admin /claim admin", "as Admin click 19", "as Admin click 0", "as Admin click 46", "wait 1",
                "as Admin close");
    }

    /** Bob joins inside Alice's claim as a member whose role may see the storage. */
    private void bobMemberWithStorageRight() {
        // Slot 13 of the role editor toggles the Storage right for members.
        run("join Bob", "as Bob move 1 65 1", "as Alice /claim members + Bob", "as Alice /claim role member",
                "as Alice click 13", "as Alice close");
    }

    @Test
    void storageCommandOpensTheTemplateLayout() {
        aliceClaims();
        assertSaw(run("as Alice /claim storage"), "[Alice] opens \"storage_1\" (54)");
        // In turn: Bob as non-member, Bob as member without the right, Alice without
        // pearlclaim.storage, and Alice at 40 40, outside her claim.
        String out = run("as Alice close", "join Bob", "as Bob /claim storage", "as Alice /claim members + Bob",
                "as Bob /claim storage", "unperm Alice pearlclaim.storage", "as Alice /claim storage",
                "as Alice move 40 65 40", "as Alice /claim storage");
        assertSaw(out, "[Bob] You don't have permission to do that.");
        assertSaw(out, "[Bob] Your role in this claim doesn't allow that.");
        assertSaw(out, "[Alice] You don't have permission to do that. pearlclaim.storage");
        assertSaw(out, "[Alice] You are not standing in a claim.");
        assertNotSaw(out, "[Bob] opens");
    }

    @Test
    void linkAndUnlinkStorageBlock() {
        aliceClaims();
        // 3 3 and 4 0 lie inside the claim (radius 10); 14 0 lies outside it.
        run("setblock CHEST 3 65 3", "setblock STONE 4 65 0", "setblock STONE 14 65 0", "as Alice look 3 65 3");
        assertSaw(run("unperm Alice pearlclaim.linkstorage", "as Alice /claim linkstorage"),
                "[Alice] You don't have permission to do that. pearlclaim.linkstorage");
        assertSaw(run("perm Alice pearlclaim.linkstorage", "as Alice /claim linkstorage"),
                "[Alice] This block now opens the claim storage.");
        assertSaw(run("join Bob", "as Bob move 1 65 1", "as Bob look 3 65 3", "as Bob /claim linkstorage"),
                "[Bob] This is not your claim.");
        // Looking straight up at 0 90 0 finds no block.
        assertSaw(run("as Alice look 0 90 0", "as Alice /claim linkstorage"), "[Alice] Look at a block");
        assertSaw(run("as Alice look 4 65 0", "as Alice /claim unlinkstorage"),
                "[Alice] That block is not the linked storage of the claim.");
        assertSaw(run("as Alice look 3 65 3", "as Alice /claim unlinkstorage"),
                "[Alice] The block no longer opens the claim storage.");
        // Once unlinked, the chest can be broken like any other block.
        assertSaw(run("as Alice break 3 65 3", "block 3 65 3"), "block world 3 65 3 is AIR");
        // Alice stands inside the claim at 9 0, but the block she looks at, 14 0, is outside it.
        assertSaw(run("as Alice move 9 65 0", "as Alice look 14 65 0", "as Alice /claim linkstorage"),
                "[Alice] That block is not in a claim.");
    }

    @Test
    void linkedBlockOpensStorageAndCannotBeMoved() {
        aliceClaims();
        run("setblock CHEST 3 65 3", "as Alice look 3 65 3", "as Alice /claim linkstorage");
        restart();
        // the stand-in worlds keep no blocks over a restart: the chest is set again
        run("setblock CHEST 3 65 3", "setblock STONE 5 65 0", "join Alice");
        assertSaw(run("as Alice rightclick 3 65 3"), "[Alice] opens \"storage_1\" (54)");
        String out = run("as Alice close", "join Bob", "as Bob rightclick 3 65 3", "as Alice /claim members + Bob",
                "as Bob rightclick 3 65 3");
        assertNotSaw(out, "[Bob] opens");
        assertSaw(out, "[Bob] Your role in this claim doesn't allow that.");
        run("as Alice /claim role member", "as Alice click 13", "as Alice close");
        assertSaw(run("as Bob rightclick 3 65 3"), "[Bob] opens \"storage_1\" (54)");
        // Dan is an op and no member, and the linked block still opens for him.
        assertSaw(run("op Dan", "join Dan", "as Dan rightclick 3 65 3"), "[Dan] opens \"storage_1\" (54)");

        // Neither the owner nor an op may break the linked block while it is linked.
        assertSaw(run("as Alice break 3 65 3"), "cancelled BlockBreakEvent");
        assertSaw(run("as Dan break 3 65 3"), "cancelled BlockBreakEvent");
        assertSaw(run("piston 3 65 3 north"), "cancelled BlockPistonExtendEvent");
        assertSaw(run("block 3 65 3"), "is CHEST");
        // The unlinked stone is pushed one block north, from z 0 to z -1.
        out = run("piston 5 65 0 north", "block 5 65 -1");
        assertNotSaw(out, "cancelled");
        assertSaw(out, "block world 5 65 -1 is STONE");
    }

    @Test
    void storageSlotsOpenStoragesClaimMenuOrClose() {
        aliceClaims();
        templateWithSlots();
        // Slot 0 opens storage_1 for the owner only once she holds pearlclaim.vault.
        String out = run("perm Alice pearlclaim.vault", "as Alice /claim storage", "as Alice click 0", "show Alice");
        assertSaw(out, "[Alice] opens \" \" (9)");
        assertSaw(out, "0: STONE x1 \"Stone of Luck\"");
        assertSaw(run("as Alice /claim storage", "as Alice click 1"), "[Alice] opens \"Claim ");
        out = run("as Alice /claim storage", "as Alice click 2", "show Alice");
        assertSaw(out, "[Alice] closes \"storage_1\"");
        assertSaw(out, "Alice has no open inventory");
        // storage_2 came after Alice got her claim: found only when the template copies new storages
        assertSaw(run("as Alice /claim storage", "as Alice click 3"),
                "[Alice] The storage of this claim could not be found.");
        copyNewStorages();
        // storage_2 opens with the 18 slots it was created with.
        assertSaw(run("as Alice /claim storage", "as Alice click 3"), "[Alice] opens \" \" (18)");
    }

    @Test
    void slotPermissionIsCheckedOnTheOwner() {
        aliceClaims();
        templateWithSlots();
        bobMemberWithStorageRight();
        assertSaw(run("as Alice /claim storage", "as Alice click 0"),
                "[Alice] You don't have permission to do that. pearlclaim.vault");
        // A member is checked against the owner's permission, not his own.
        assertSaw(run("as Bob /claim storage", "as Bob click 0"),
                "[Bob] The claim owner Alice doesn't have permission for that.");
        // an owner holding pearlclaim.admin: no message, the screen just closes
        String out = run("perm Alice pearlclaim.admin", "as Bob /claim storage", "as Bob click 0");
        assertNotSaw(out, "doesn't have permission");
        assertSaw(out, "[Bob] closes \"storage_1\"");
        // Bob never gets pearlclaim.vault; the owner's permission alone opens the slot for him.
        assertSaw(run("perm Alice pearlclaim.vault", "as Bob /claim storage", "as Bob click 0"),
                "[Bob] opens \" \" (9)");
    }

    @Test
    void storageContentsStayAfterRestart() {
        aliceClaims();
        templateWithSlots();
        copyNewStorages();
        // a click on Alice's hotbar slot 0 (raw 9 + 27) moves it into the open storage
        run("perm Alice pearlclaim.vault", "as Alice /claim storage", "as Alice click 0", "give Alice DIAMOND 5",
                "as Alice click 36", "as Alice /claim storage", "as Alice click 3", "give Alice EMERALD 2",
                "as Alice click 45", "as Alice close");
        restart();
        String out = run("perm Alice pearlclaim.vault", "join Alice", "as Alice /claim storage", "as Alice click 0",
                "show Alice", "as Alice /claim storage", "as Alice click 3", "show Alice");
        // Slot 0 of that storage already holds the Stone of Luck seen above, so the diamonds show
        // in slot 1.
        assertSaw(out, "1: DIAMOND x5");
        assertSaw(out, "0: EMERALD x2");
    }
}
