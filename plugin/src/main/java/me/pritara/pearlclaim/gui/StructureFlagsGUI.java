/*
 * Builds a flag toggle screen for a structure from the flags GUI YAML file, which supplies the
 * title, the size and every entry under content. Each entry becomes one button per listed slot.
 * Entries whose type names a FlagType get lore with %status% filled from the structure's current
 * flag state, plus a left-click that toggles the flag. A toggle builds a fresh registered instance
 * through newInstance and opens it, so the lore shows the new state, and a click sound plays.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.List;

import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.pearlclaim.structure.PCStructureHolder;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

public class StructureFlagsGUI extends GUI {

    private final PearlClaim plugin;
    private final PCStructureHolder pcStructureHolder;

    public StructureFlagsGUI(Player p, PearlClaim plugin, PCStructureHolder pcStructureHolder) {
        super(p);
        this.plugin = plugin;
        this.pcStructureHolder = pcStructureHolder;
        YamlFile file = plugin.getFiles().getFlagsGUIFile();
        Model model = new Model();
        model.setDisplayName(Text.toChatColor(file.getString("gui-title")));
        model.setSize(file.getInt("gui-size"));
        // Only the top-level keys under content are read. Each entry needs slot, material and
        // name, and flag entries also use type, lore, true and false.
        for (String section : file.getConfigurationSection("content").getKeys(false)) {
            List<Integer> slots = new ArrayList<>();
            try {
                // Slots are separated by dashes and each piece is its own slot, so 10-12 gives
                // slots 10 and 12 only. A piece that is not a number logs the error and skips the
                // whole entry.
                for (String slot : file.getString("content." + section + ".slot").split("-")) {
                    slots.add(Integer.parseInt(slot));
                }
            } catch (Exception e) {
                Console.sendMessage(LogType.ERROR, "Error encountered while trying to build the Item " + section + " in FlagsGUI...\n" + ExceptionUtils.getStackTrace(e));
                continue;
            }
            slots.forEach(
                    slot -> {
                        ButtonCreator button = new ButtonCreator();
                        button.madeOf(Materials.getMaterial(file.getString("content." + section + ".material")))
                                .withName(file.getString("content." + section + ".name"))
                                .inSlot(slot);
                        // An entry whose type is not a FlagType name still gets a button, but with
                        // no lore and no action.
                        if (isFlag(file.getString("content." + section + ".type"))) {
                            // The flag is looked up by the type checked above, whatever the key.
                            FlagType type = FlagType.valueOf(file.getString("content." + section + ".type"));
                            file.getStringList("content." + section + ".lore").forEach(
                                    line -> {
                                        // The status text is fixed when the GUI is built; for
                                        // example, the entry's true string is used when the flag
                                        // is enabled.
                                        if (line.contains("%status%")) {
                                            line = line.replace("%status%", pcStructureHolder.isFlagEnabled(type) ? file.getString("content." + section + ".true") : file.getString("content." + section + ".false"));
                                        }
                                        button.addLine(line);
                                    }
                            );
                            button.withAction(ClickType.LEFT, () -> {
                               // The toggle and the reopen run inside a runTask on the server's
                               // main thread.
                               Bukkit.getScheduler().runTaskAsynchronously(plugin, () ->
                               {Bukkit.getScheduler().runTask(plugin, () -> {
                                   pcStructureHolder.toggleFlag(type);
                                   reopen(pcStructureHolder.isFlagEnabled(type));
                               });});

                            });
                        }
                        button.andAddToModel(model);
                    }
            );

        }
        construct(model);
    }

    /**
     * Opens a new registered instance instead of updating this one. newValue picks the click-on or
     * click-off sound.
     */
    private void reopen(boolean newValue) {
        StructureFlagsGUI gui = newInstance(getP(), plugin, pcStructureHolder);
        getP().openInventory(gui.getInventory());
        getP().playSound(getP().getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1f);
    }

    public void open() {
        getP().openInventory(getInventory());
    }

    /**
     * Looks for an exact, case-sensitive match against the FlagType constant names. It is checked
     * before valueOf so that the valueOf call cannot throw.
     */
    public boolean isFlag(String flag) {
        for (FlagType type : FlagType.values()) {
            if (type.name().equals(flag)) return true;
        }
        return false;
    }

    public static StructureFlagsGUI newInstance(Player p, PearlClaim plugin, PCStructureHolder pcStructureHolder) {
        StructureFlagsGUI gui = new StructureFlagsGUI(p, plugin, pcStructureHolder);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

}
