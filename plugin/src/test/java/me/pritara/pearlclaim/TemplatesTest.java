/*
 * Exercises the preset editor through the admin screens: edit opens the Presets Editor, optionally
 * creates a preset "village" through the chat prompt, opens the preset in the given slot and
 * returns only the output of the lines passed in. Each test types, clicks and chats its way
 * through prompts and anvils, then checks the views with show or inv, placeholders, or the claim
 * and editor files read back with decoded after a restart. Slot 0 holds defaultClaim and a freshly
 * made village lands in slot 1, which is why most tests open slot 1 after edit(true, ...).
 */
package me.pritara.pearlclaim;

import java.io.File;
import java.util.Objects;

import org.junit.jupiter.api.Test;

/**
 * The template (preset) editor — ConfigClaimsGUI and ConfigClaimGUI with its prompts, sub-menus and the
 * claimsEditor.j4l file that keeps the templates over a restart.
 */
class TemplatesTest extends ServerTest {

    /** Admin opens the presets editor (village is made first when asked) and then the editor of the preset in that slot. */
    private String edit(boolean makeVillage, int slot, String... lines) {
        run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 19");
        // The wait lets the chat prompt finish and the editor reopen before the next click.
        if (makeVillage) run("as Admin click 49", "as Admin chat village", "wait 10");
        run("as Admin click " + slot);
        return run(lines);
    }

    @Test
    void createsPresetThroughChatRefusingAnExistingId() {
        // The first id, defaultClaim, is refused while the prompt stays open, so the second line,
        // village, is taken as the new id.
        String out = run("op Admin", "join Admin", "as Admin /claim admin", "as Admin click 19", "as Admin click 49",
                "as Admin chat defaultClaim", "as Admin chat village", "wait 10", "show Admin");
        assertSaw(out, "[Admin] A preset with that ID already exists. Try another ID...");
        // The lore shows the radii 15 / 30 / 15 that Bob's claim made from this preset reports at
        // 406.
        assertSaw(out, "1: DIAMOND_BLOCK x1 \"Preset village\" lore: <--15--30--15-->");
        out = run("as Admin click 49", "as Admin chat cancel", "wait 10", "show Admin");
        assertSaw(out, "[Admin] opens \"Presets Editor\" (54)");
        // Glass from slot 2 on shows that the cancelled prompt added no third preset.
        assertSaw(out, "2-44: BLACK_STAINED_GLASS_PANE");
    }

    @Test
    void radiusThroughAnvilTakesNumbersOnly() {
        // Three anvil steps fill X, Y and Z: "abc" is refused, 12 sets X, -7 is stored as 7 for Y
        // and 9 sets Z.
        String out = edit(true, 1, "as Admin click 3", "as Admin type abc", "as Admin click 2", "show Admin",
                "as Admin type 12", "as Admin click 2", "as Admin type -7", "as Admin click 2",
                "as Admin type 9", "as Admin click 2", "wait 2", "show Admin");
        assertSaw(out, "[host]   0: PAPER x1 \"Must be a Number...\"");
        // The anvil title shows the values so far, with Z still unset.
        assertSaw(out, "[Admin] opens \"X: 12 | Y: 7 | Z: ?\" (3)");
        assertSaw(out, "xRadius - 12 | yRadius - 7 | zRadius - 9");
    }

    @Test
    void upgradeCostAndMaxRadiusThroughChat() {
        // Click 4 makes the preset upgradable; the cost prompt skips "x" and keeps 10, 20 and 30,
        // and the max prompt takes 40, 50 and 60.
        String out = edit(true, 1, "as Admin click 4", "wait 2", "as Admin click 13", "as Admin chat 10",
                "as Admin chat x", "as Admin chat 20", "as Admin chat 30", "wait 10", "as Admin click 22",
                "as Admin chat 40", "as Admin chat 50", "as Admin chat 60", "wait 10", "show Admin");
        assertSaw(out, "[Admin] Input must be a whole number");
        assertSaw(out, "UPGRADABLE");
        // Costs come back as decimals while the maxima stay whole numbers.
        assertSaw(out, "cost per X - 10.0 | cost per Y - 20.0 | cost per Z - 30.0");
        assertSaw(out, "Max X value - 40 | Max Y value - 50 | Max Z value - 60");
    }

    @Test
    void storagesThroughAnvilAndCopiedFromAnotherPreset() {
        // A storage "loot" of size 18 is created, then the same id is refused in the anvil.
        String out = edit(true, 1, "give Admin GOLD_INGOT 5", "as Admin click 1", "as Admin click 49",
                "as Admin type loot", "as Admin click 2", "as Admin type 18", "as Admin click 2", "wait 2",
                "as Admin click 49", "as Admin type loot", "as Admin click 2", "show Admin");
        assertSaw(out, "[host]   0: PAPER x1 \"ID already exists!\"");
        out = run("as Admin close", "wait 3", "as Admin /claim admin", "as Admin click 19", "as Admin click 1",
                "as Admin click 1", "as Admin click 0", "as Admin click 45", "as Admin close", "wait 3",
                "as Admin click 53", "as Admin click 0", "show Admin");
        assertSaw(out, "[Admin] opens \" \" (18)");
        assertSaw(out, "0: CHEST x1 \"loot\"");
        assertSaw(out, "1: CHEST x1 \"storage_1\"");
        restart();
        // The storages are read back through a map, so "loot" may stand in another slot now.
        String slot = edit(false, 1, "as Admin click 1", "show Admin").replaceAll("(?s).*\\[host] +(\\d+): CHEST x1 \"loot\".*", "$1");
        out = run("as Admin click " + slot, "show Admin");
        // The five gold ingots put in before the restart are still in loot's first slot.
        assertSaw(out, "[host]   0: GOLD_INGOT x5");
    }

    @Test
    void physicalBlockIsSetFromABlockAndGivenWithThePresetId() {
        // A stick is refused as a physical block and the obsidian is taken; the name comes from
        // chat with a colour code, and right clicks on slot 14 hand out the item.
        String out = edit(true, 1, "give Admin STICK 1", "give Admin OBSIDIAN 2", "as Admin click 14 right",
                "as Admin click 14", "as Admin click 16", "as Admin click 0", "as Admin click 1", "as Admin click 12",
                "as Admin chat &5Village Stone", "wait 10", "as Admin click 17", "wait 2", "as Admin click 14 right",
                "inv Admin");
        assertSaw(out, "[Admin] That item is not a solid block.");
        // The line ends right after x2, so slot 1 is still the plain obsidian without name or tag.
        assertSaw(out, "1: OBSIDIAN x2\n");
        assertSaw(out, "2: OBSIDIAN x2 \"Village Stone\" tags: pearlclaim:claimpresetid=village");
        restart();
        out = edit(false, 1, "as Admin click 14 right", "inv Admin");
        assertSaw(out, "OBSIDIAN x2 \"Village Stone\" tags: pearlclaim:claimpresetid=village");
    }

    @Test
    void expiryConfirmedGoesToExistingClaimsAndRenameRelinksThem() {
        // Alice's claim is made from defaultClaim, the preset renamed below.
        claim("Alice", 0, 0);
        // The expiry change goes through the "Apply to Instances??" confirmation, and the rename
        // first tries the taken id defaultClaim before starter.
        String out = edit(false, 0, "as Admin click 16", "as Admin click 12", "as Admin click 10", "as Admin click 10",
                "as Admin click 28", "as Admin click 40", "as Admin click 11", "as Admin click 6",
                "as Admin chat defaultClaim", "as Admin chat starter", "wait 10", "show Admin",
                "placeholder Alice %pearlclaim_claim_parent%");
        assertSaw(out, "[Admin] opens \"Apply to Instances??\" (27)");
        assertSaw(out, "[Admin] A preset with that id already exists. Try another ID...");
        assertSaw(out, "[host] view \"Preset > starter\"");
        // 1h 1m is the 61 minutes found in the claim file after the restart.
        assertSaw(out, "0mo 0d 1h 1m");
        // The placeholder already follows the renamed parent before any restart.
        assertSaw(out, "[host] starter");
        restart();
        File[] dirs = Objects.requireNonNull(new File("plugins/PearlClaim/claims").listFiles());
        // Only Alice's claim exists here, so the first file of the first claims folder is hers.
        String claim = decoded(Objects.requireNonNull(dirs[0].listFiles())[0]);
        assertSaw(claim, "\"MinutesLeft\":61");
        assertSaw(claim, "\"ParentID\":\"starter\"");
    }

    @Test
    void storageLayoutSizeTitlePreviewFunctionsAndItem() {
        // Size "x" is refused and 20 ends up as an 18-slot storage; the title, slot function,
        // permission, display name and lore are then set through chat prompts.
        String out = edit(false, 0, "give Admin EMERALD 1", "as Admin click 10", "as Admin type x", "as Admin click 2",
                "show Admin", "as Admin type 20", "as Admin click 2", "wait 2", "as Admin click 19",
                "as Admin chat &6Town Chest", "wait 10", "as Admin click 28", "as Admin click 45", "as Admin close",
                "wait 3", "as Admin click 37", "as Admin click 0", "as Admin click 0", "as Admin click 0",
                "as Admin click 0 right", "as Admin chat town.open", "wait 10", "as Admin click 0 shift_left",
                "as Admin click 12", "as Admin chat &bOpen", "wait 10", "as Admin click 13 shift_left",
                "as Admin chat &7line", "wait 10", "as Admin click 15 shift_left", "as Admin chat &7edited", "wait 10",
                "as Admin click 17", "show Admin", "as Admin close", "as Admin /claim admin", "as Admin click 19",
                "as Admin click 0", "as Admin click 46");
        assertSaw(out, "[host]   0: PAPER x1 \"Must be a Number...\"");
        assertSaw(out, "[Admin] opens \"Town Chest\" (18)");
        assertSaw(out, "[Admin] opens \"Select Storage\" (54)");
        // The expected editor line of slot 0, with lore, controls, function and permission; the
        // "\n" added to out lets the match end at the line's end even when it is the last line.
        String editor = "0: EMERALD x1 \"Open\" lore: edited |   | Left-Click - Select Function | Shift + Left-Click - Edit Display Item"
                + " | Right-Click - Set Permission |   | Function: openStorage->storage_1 | Permission: town.open\n";
        assertSaw(out + "\n", editor);
        restart();
        // After the restart the size, title and slot editor must read the same as before.
        out = edit(false, 0, "show Admin", "as Admin click 37", "show Admin");
        assertSaw(out, "Size - 18");
        assertSaw(out, "Title - Town Chest");
        assertSaw(out, "doesn't exist |   | Status - true");
        assertSaw(out + "\n", editor);
    }

    @Test
    void blockLinesAddedToThePlaceholderStayAndEditFollowsARemoval() {
        // Two lore lines are added and the editing goes on through shift-clicks; the check at 386
        // expects a lore of just "new", the newline ending the match.
        String out = edit(false, 0, "as Admin click 14", "as Admin click 13 shift_left", "as Admin chat one", "wait 10",
                "as Admin click 13 shift_left", "as Admin chat two", "wait 10", "as Admin click 15",
                "as Admin click 14 shift_left", "as Admin click 15 shift_left", "as Admin chat new", "wait 10", "show Admin");
        assertSaw(out, "10: COAL_ORE x1 \"Default Block\" lore: new\n");
    }

    @Test
    void spanishCancelWordCancelsTheTitleAndPermissionPrompts() {
        // Click 23 switches the screens to Spanish labels; "cancelar" then ends the title prompt,
        // so the title stays storage_1, and the permission prompt, so the slot keeps no
        // permission.
        String out = run("op Admin", "join Admin", "give Admin EMERALD 1", "as Admin /claim admin", "as Admin click 23",
                "as Admin click 19", "as Admin click 0", "as Admin click 19", "as Admin chat cancelar", "wait 10",
                "as Admin click 28", "as Admin click 81", "as Admin close", "wait 3", "as Admin click 37",
                "as Admin click 0", "as Admin click 0", "as Admin click 0", "as Admin click 0 right",
                "as Admin chat cancelar", "wait 10", "show Admin");
        assertSaw(out, "[Admin] opens \"storage_1\" (54)");
        assertSaw(out, "Permiso: NONE");
    }

    @Test
    void giveToPlayerAndDelete() {
        // An offline name is refused and the prompt goes on to Bob.
        String out = edit(true, 1, "join Bob", "as Admin click 2", "as Admin chat Nobody", "as Admin chat Bob", "wait 10");
        assertSaw(out, "[Admin] That player is not online.");
        assertSaw(out, "[Admin] Claim village given to Bob (new id: ");
        // Bob's claim from the given preset has the village radii 15 x 30 x 15.
        out = run("perm Bob pearlclaim.use", "perm Bob pearlclaim.create", "as Bob /claim create", "show Bob");
        assertSaw(out, "Radius: 15 x 30 x 15");
        // After the delete only glass is left from slot 1, so village is gone.
        out = run("as Admin /claim admin", "as Admin click 19", "as Admin click 1", "as Admin click 7", "show Admin");
        assertSaw(out, "1-44: BLACK_STAINED_GLASS_PANE");
        restart();
        // The editor file written at shutdown no longer holds village.
        assertNotSaw(decoded(new File("plugins/PearlClaim/claimsEditor.j4l")), "village");
    }

    @Test
    void editsSurviveRestart() {
        // Sets upgradable, a creation material, radii 5 / 6 / 7 and the preset's status.
        edit(true, 1, "as Admin click 4", "wait 2", "as Admin click 5", "as Admin click 53", "as Admin click 0",
                "wait 2", "as Admin click 3", "as Admin type 5", "as Admin click 2", "as Admin type 6",
                "as Admin click 2", "as Admin type 7", "as Admin click 2", "wait 2", "as Admin click 8",
                "as Admin click 0", "as Admin click 0", "wait 2");
        restart();
        String out = edit(false, 1, "show Admin", "as Admin click 8", "as Admin click 0", "show Admin");
        assertSaw(out, "[host] view \"Preset > village\" (27)");
        assertSaw(out, "Status - false\n");
        assertSaw(out, "xRadius - 5 | yRadius - 6 | zRadius - 7");
        assertSaw(out, "|   | UPGRADABLE");
        assertSaw(out, "5: REDSTONE_ORE x1 \"Creation Material\"");
        // The substring starts at the defaultClaim view, so its own status must read false as
        // well.
        assertSaw(out.substring(out.indexOf("[host] view \"Preset > defaultClaim\"")), "Status - false\n");
    }
}
