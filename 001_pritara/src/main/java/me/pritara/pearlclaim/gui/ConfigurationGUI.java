/*
 * Builds the admin settings screen as a 45-slot inventory. Each button either flips one boolean in
 * the plugin's configuration object, switches the language, or opens a sub-screen. All status lore
 * is read from the configuration when the screen is constructed. So after every change, the click
 * handler builds a new ConfigurationGUI, registers it with the plugin's GUI manager for the viewer
 * and opens it, instead of editing the current inventory. Buttons are collected in a Model, the
 * remaining slots are filled with glass panes, and construct(model) turns the finished model into
 * the inventory.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.Arrays;
import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;

public class ConfigurationGUI extends GUI {

    private final PearlClaim plugin;

    /**
     * Each button lambda captures the plugin and reads the configuration again at click time. A
     * click therefore flips the current value, not the value that was shown in the lore when the
     * screen was built.
     */
    public ConfigurationGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        Model model = new Model();
        // 45 slots is five rows of nine. The feature buttons sit in slots 12, 13, 14, 21, 23, 30,
        // 31 and 32, and the 37 panes added at the end cover every other slot from 0 to 44.
        model.setSize(45);
        model.setDisplayName(Text.toChatColor("&8Configuration"));

        ItemBuilder particle = new ItemBuilder(Material.REDSTONE, "&6Selection Outline", 1);
        particle.addLine("&7Should particles spawn as an outline for");
        particle.addLine("&7the pending selection so a player can see");
        particle.addLine("&7the selection's outline");
        // The ON/OFF text is fixed when the item is built; it changes on screen only because the
        // click handler rebuilds the whole GUI.
        particle.addLine(" ").addLine("&eStatus &8- " + (plugin.getConfiguration()._PARTICLES_ON_SELECTION_ ? "&aON" : "&cOFF"));

        Button particleToggleButton = new Button();
        particleToggleButton.setSlot(12).setDisplayItem(particle.getRaw());
        particleToggleButton.setAction(ClickType.LEFT, () -> {
            // The sound below is picked from the value after the flip, so turning a setting on
            // plays the CLICK_ON sound and turning it off plays CLICK_OFF.
            plugin.getConfiguration().set_PARTICLES_ON_SELECTION_(!plugin.getConfiguration()._PARTICLES_ON_SELECTION_);
            getP().playSound(getP().getLocation(), plugin.getConfiguration()._PARTICLES_ON_SELECTION_ ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1F);
            // The new screen is registered with the GUI manager before its inventory is opened,
            // the same order used by every reopen path in this class.
            reOpenInventory(getP(), plugin);
        });
        model.addButton(particleToggleButton);


        // The WorldGuard toggle is built with the fluent Button.create() builder instead of
        // ItemBuilder plus setters; its lore, action and slot are all given before andAddToModel
        // adds the finished button.
        Button.create()
                .madeOf(Material.WOODEN_AXE)
                .withName("&6Respect WorldGuard")
                .addLine("&7Should the plugin not allow players to create")
                .addLine("&7claims that will interact with a worldguard region?")
                .addLine(" ").addLine("&eStatus &8- " + (plugin.getConfiguration()._RESPECT_WORLDGUARD_ ? "&atrue" : "&cfalse"))
                .withAction(ClickType.LEFT, () -> {
                    // Same flip-then-sound-then-reopen order as the particle toggle; the sound
                    // again reads the already flipped _RESPECT_WORLDGUARD_ value.
                    plugin.getConfiguration().set_RESPECT_WORLDGUARD_(!plugin.getConfiguration()._RESPECT_WORLDGUARD_);
                    getP().playSound(getP().getLocation(), plugin.getConfiguration()._RESPECT_WORLDGUARD_ ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1F);
                    reOpenInventory(getP(), plugin);
                }).inSlot(14).andAddToModel(model);

        ItemBuilder defaultProtections = new ItemBuilder(Material.TURTLE_HELMET, "&6Default Claims", 1);
        // HIDE_ATTRIBUTES keeps the turtle helmet's armor stat lines out of the tooltip, so only
        // the text lines below show.
        defaultProtections.addItemFlag(ItemFlag.HIDE_ATTRIBUTES);
        defaultProtections.addLine("&7Should default protections be added to");
        defaultProtections.addLine("&7players who's file is newly generated?");
        defaultProtections.addLine(" ").addLine("&eStatus &8- " + (plugin.getConfiguration()._ADD_DEFAULT_PROTECTIONS_ ? "&aON" : "&cOFF"));

        Button defaultProtectionsButton = new Button();
        defaultProtectionsButton.setSlot(13).setDisplayItem(defaultProtections.getRaw());
        defaultProtectionsButton.setAction(ClickType.LEFT, () -> {
            // Like the other toggles it reads the current value at click time, so two quick clicks
            // end where they started.
            plugin.getConfiguration().set_ADD_DEFAULT_PROTECTIONS_(!plugin.getConfiguration()._ADD_DEFAULT_PROTECTIONS_);
            getP().playSound(getP().getLocation(), plugin.getConfiguration()._ADD_DEFAULT_PROTECTIONS_ ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1F);
            reOpenInventory(getP(), plugin);
        });
        model.addButton(defaultProtectionsButton);

        ItemBuilder claimStorage = new ItemBuilder(Material.CHEST, "&6Claim Storage", 1);
        claimStorage.addLine("&7Should players be able to use their");
        claimStorage.addLine("&7claim's private storage through the GUI");
        claimStorage.addLine("&7or with the /claim storage command?");
        // The status uses Allow/Deny wording instead of ON/OFF, but it still reflects the single
        // boolean _CLAIM_STORAGE_ENABLED_.
        claimStorage.addLine(" ").addLine("&eStatus &8- " + (plugin.getConfiguration()._CLAIM_STORAGE_ENABLED_ ? "&aAllow" : "&cDeny"));

        Button claimStorageButton = new Button();
        claimStorageButton.setSlot(21).setDisplayItem(claimStorage.getRaw());
        claimStorageButton.setAction(ClickType.LEFT, () -> {
            plugin.getConfiguration().set_CLAIM_STORAGE_ENABLED_(!plugin.getConfiguration()._CLAIM_STORAGE_ENABLED_);
            getP().playSound(getP().getLocation(), plugin.getConfiguration()._CLAIM_STORAGE_ENABLED_ ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1F);
            reOpenInventory(getP(), plugin);
        });
        model.addButton(claimStorageButton);

        ItemBuilder storages = new ItemBuilder(Material.CHEST_MINECART, "&6Claims Editor", 1);
        storages.addLine("&7Create and modify claims");
        storages.addLine("&7that a new player will receive.");
        storages.addLine("&7You can also modify other things such");
        storages.addLine("&7as default storages for each claim");

        Button storagesButton = new Button();
        storagesButton.setSlot(23);
        storagesButton.setDisplayItem(storages.getRaw());
        // This button opens the claims editor instead of toggling anything. A new ConfigClaimsGUI
        // is registered for this player before its inventory is opened, and nothing in the
        // configuration changes here.
        storagesButton.setAction(ClickType.LEFT, () -> {
            ConfigClaimsGUI gui = new ConfigClaimsGUI(p, plugin);
            plugin.getGUIManager().register(gui, p);
            p.openInventory(gui.getInventory());
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5F);
        });
        model.addButton(storagesButton);

        ItemBuilder perm = new ItemBuilder(Material.POTION, "&6Require Permission", 1);
        // Both flags strip the potion's effect and attribute text, so the tooltip shows only the
        // description and status lines.
        perm.addItemFlag(ItemFlag.HIDE_POTION_EFFECTS);
        perm.addItemFlag(ItemFlag.HIDE_ATTRIBUTES);
        perm.addLine("&7Should player's require the permission,");
        perm.addLine("&7required to open the storage, to see");
        perm.addLine("&7the storage in the GUI");
        perm.addLine(" ").addLine("&eStatus &8- " + ((plugin.getConfiguration()._REQUIRE_PERM_TO_SEE_STORAGE_ ? "&aRequire" : "&cNot Require")));

        Button permButton = new Button();
        permButton.setSlot(30);
        permButton.setDisplayItem(perm.getRaw());
        permButton.setAction(ClickType.LEFT, () -> {
            plugin.getConfiguration().set_REQUIRE_PERM_TO_SEE_STORAGE_(!plugin.getConfiguration()._REQUIRE_PERM_TO_SEE_STORAGE_);
            getP().playSound(getP().getLocation(), plugin.getConfiguration()._REQUIRE_PERM_TO_SEE_STORAGE_ ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1F);
            reOpenInventory(getP(), plugin);
        });
        model.addButton(permButton);

        // The active language is marked with "&b> " in front of its name. Each line compares with
        // equals against one Language constant, so a language other than ENGLISH or SPANISH marks
        // neither line.
        Button.create()
                .madeOf(Material.PAPER)
                .withName("&6Language")
                .inSlot(32)
                .addLine(plugin.getConfiguration().language.equals(Language.ENGLISH) ? "&b> &fENGLISH" : "&fENGLISH")
                .addLine(plugin.getConfiguration().language.equals(Language.SPANISH) ? "&b> &fSPANISH" : "&fSPANISH")
                .withAction(ClickType.LEFT, () -> {
                    // A two-way switch: ENGLISH becomes SPANISH, and every other value, SPANISH
                    // included, becomes ENGLISH. The field is assigned directly rather than
                    // through a setter as the boolean toggles are.
                    if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
                        plugin.getConfiguration().language = Language.SPANISH;
                    } else {
                        plugin.getConfiguration().language = Language.ENGLISH;
                    }
                    getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 100, 1.15F);
                    // reopen rebuilds the screen the same way reOpenInventory does, so the arrow
                    // moves to the newly chosen language.
                    reopen(getP());
                }).andAddToModel(model);

        // Base64 skin texture data handed to SkullCreator to build a custom player-head item for
        // the Blacklisted Worlds button.
        String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDM4Y2YzZjhlNTRhZmMzYjNmOTFkMjBhNDlmMzI0ZGNhMTQ4NjAwN2ZlNTQ1Mzk5MDU1NTI0YzE3OTQxZjRkYyJ9fX0=";

        Button.create().madeOf(SkullCreator.itemFromBase64(base64)).withName("&6Blacklisted Worlds")
                .addLine("&7Select the worlds in which")
                .addLine("&7players cannot create a claim")
                .withAction(ClickType.LEFT, () -> {
                    // BlacklistedWorldsGUI.newInstance builds the world list screen for this
                    // viewer, and its inventory replaces this one.
                    getP().openInventory(BlacklistedWorldsGUI.newInstance(getP(), plugin).getInventory());
                }).inSlot(31).andAddToModel(model);

        ItemBuilder comingSoon = new ItemBuilder(Material.LIME_WOOL, "Coming soon", 1);

        Button comingSoonButton = new Button();
        comingSoonButton.setSlot(32).setDisplayItem(comingSoon.getRaw());
        model.addButton(comingSoonButton);


        // Frame layout: the white, black and gray panes fill the slots not taken by a feature
        // button, forming a border around the buttons.
        List<Integer> whitePanes = Arrays.asList(2, 3, 4, 5, 6, 10, 11, 15, 16, 18, 19, 25, 26, 28, 29, 34, 33, 38, 39, 40, 41, 42);
        List<Integer> blackPanes = Arrays.asList(0, 1, 7, 8, 9, 17, 27, 35, 36, 37, 43, 44);
        List<Integer> grayPanes = Arrays.asList(20, 22, 24);

        ItemBuilder whitePane = new ItemBuilder(Material.WHITE_STAINED_GLASS_PANE, " ", 1);
        ItemBuilder blackPane = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE, " ", 1);
        ItemBuilder grayPane = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE, " ", 1);

        // Each pane becomes a separate Button with only a display item and a slot, and no click
        // action set.
        whitePanes.forEach(i -> {
            Button button = new Button();
            button.setDisplayItem(whitePane.getRaw());
            button.setSlot(i);
            model.addButton(button);
        });
        blackPanes.forEach(i -> {
            Button button = new Button();
            button.setDisplayItem(blackPane.getRaw());
            button.setSlot(i);
            model.addButton(button);
        });
        grayPanes.forEach(i -> {
            Button button = new Button();
            button.setDisplayItem(grayPane.getRaw());
            button.setSlot(i);
            model.addButton(button);
        });
        construct(model);
    }

    private void reopen(Player p) {
        ConfigurationGUI gui = new ConfigurationGUI(p, plugin);
        plugin.getGUIManager().register(gui, p);
        p.openInventory(gui.getInventory());
    }

    /**
     * Public form of reopen that takes the plugin as a parameter; the toggle lambdas pass the same
     * plugin the screen was built with.
     */
    public void reOpenInventory(Player player, PearlClaim plugin) {
        ConfigurationGUI gui = new ConfigurationGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        player.openInventory(gui.getInventory());
    }
}
