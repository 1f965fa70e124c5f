/*
 * Offers a one-row menu for moving protections from another claim plugin into PearlClaim. Its two
 * buttons sit in slots 2 and 6. On a left click, each passes a source constant, the player and the
 * plugin to PluginConverter.convert. The ProtectionStones button first checks through the Bukkit
 * plugin manager that its source plugin is loaded and enabled.
 */
package me.pritara.pearlclaim.gui;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.utils.PluginConverter;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.plugin.Plugin;

/**
 * GUI for importing claims
 */
public class ImportGUI extends GUI {

    private final PearlClaim plugin;

    /**
     * Constructor
     *
     * @param p      The player object
     * @param plugin The plugin object
     */
    public ImportGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        Model model = new Model();
        model.setSize(9);
        model.setDisplayName(Text.toChatColor("&6Choose Source Plugin"));


        // The EpicProtections action calls the converter straight from the click, with no presence
        // check and without closing the inventory here, unlike the ProtectionStones button below.
        Button.create()
                .madeOf(Material.DIAMOND_BLOCK)
                .withName("&e&lEpicProtections")
                .addLine("&7If you have EpicProtections installed")
                .addLine("&7and wish to transfer the protections to")
                .addLine("&7PearlClaim, choose this option.")
                .addLine(" ")
                .addLine("&4WARNING: &7please do this with no players online")
                .addLine("&7to avoid any issues/exploits. Once the process is")
                .addLine("&7complete. EpicProtections will be disabled")
                .withAction(ClickType.LEFT, () -> PluginConverter.convert(PluginConverter.from.EPIC_PROTECTIONS, getP(), plugin))
                .inSlot(2)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.COAL_ORE)
                .withName("&b&lProtectionStones")
                .addLine("&7If you have ProtectionStones installed")
                .addLine("&7and wish to transfer the protections to")
                .addLine("&7PearlClaim, choose this option.")
                .addLine(" ")
                .addLine("&4WARNING: &7please do this with no players online")
                .addLine("&7to avoid any issues/exploits. Once the process is")
                .addLine("&7complete. ProtectionStones will be disabled")
                .withAction(ClickType.LEFT, () -> {
                    // When ProtectionStones is missing or disabled, the menu closes and the player
                    // is told before returning, so convert is not called.
                    if (!isPluginInstalled("ProtectionStones")) {
                        getP().closeInventory();
                        getP().sendMessage(Text.toChatColor("&cProtectionStones wasn't found on this server. Cancelling the process..."));
                        return;
                    }
                    PluginConverter.convert(PluginConverter.from.PROTECTION_STONES, getP(), plugin);
                    // The inventory closes only after convert has returned.
                    getP().closeInventory();
                })
                .inSlot(6)
                .andAddToModel(model);

        construct(model);
    }

    /**
     * Creates a new instance and registers it
     */
    public static ImportGUI newInstance(Player p, PearlClaim plugin) {
        // Registers the new menu for this player with the plugin's GUI manager. Building it with
        // the public constructor alone skips that registration.
        ImportGUI importGUI = new ImportGUI(p, plugin);
        plugin.getGUIManager().register(importGUI, p);
        return importGUI;
    }

    /**
     * Check if a plugin exists and is enabled
     *
     * @param pl_name The plugin name
     * @return True if it exists and is enabled
     */
    public boolean isPluginInstalled(String pl_name) {
        // getPlugin yields null when no plugin of that name is loaded. A plugin that is loaded but
        // disabled also counts as not installed.
        Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(pl_name);
        return pl != null && pl.isEnabled();
    }
}
