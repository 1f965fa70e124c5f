/*
 * Builds a claim's flag-toggle screen entirely from the flags GUI YAML file: gui-title and
 * gui-size set up the inventory, and every key under "content" becomes one or more buttons.
 * Sections whose type names a FlagType get lore showing the claim's current flag state, plus a
 * click action. A click checks permissions off the main thread, then switches back to the main
 * thread to toggle the flag on the Claim and rebuild the screen through reopen.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

public class FlagsGUI extends GUI {

    private final PearlClaim plugin;
    private final Claim claim;

    public FlagsGUI(Player p, PearlClaim plugin, Claim claim) {
        super(p);
        this.plugin = plugin;
        this.claim = claim;
        YamlFile file = plugin.getFiles().getFlagsGUIFile();
        Model model = new Model();
        model.setDisplayName(Text.toChatColor(file.getString("gui-title")));
        model.setSize(file.getInt("gui-size"));

        // getKeys(false) returns only the direct children of "content", so each section is one
        // configured item.
        for (String section : file.getConfigurationSection("content").getKeys(false)) {
            List<Integer> slots = new ArrayList<>();
            try {
                // The slot value is split on "-" and each piece becomes its own slot, not a range:
                // "10-12" gives slots 10 and 12, while "13" gives one slot. A missing value or a
                // non-number throws; the error is logged with its stack trace and the whole
                // section is skipped.
                for (String slot : file.getString("content." + section + ".slot").split("-")) {
                    slots.add(Integer.parseInt(slot));
                }
            } catch (Exception e) {
                Console.sendMessage(LogType.ERROR, "Error encountered while trying to build the Item " + section + " in FlagsGUI...\n" + ExceptionUtils.getStackTrace(e));
                continue;
            }

            slots.forEach(slotNumber -> {
                ButtonCreator button = new ButtonCreator();
                button.madeOf(Materials.getMaterial(file.getString("content." + section + ".material")))
                        .withName(file.getString("content." + section + ".name"))
                        .inSlot(slotNumber);

                // Sections whose type is not a FlagType name get only material, name and slot,
                // with no lore and no click action.
                if (isFlag(file.getString("content." + section + ".type"))) {
                    // The flag is looked up by the "type" value checked above, whatever the
                    // section key.
                    FlagType type = FlagType.valueOf(file.getString("content." + section + ".type"));

                    file.getStringList("content." + section + ".lore").forEach(line -> {

                        // %status% is replaced with the section's "true" or "false" text,
                        // depending on whether the claim's flag of this type is enabled right now.
                        if (line.contains("%status%")) {
                            line = line.replace("%status%", claim.getFlagByType(type).isEnabled() ? file.getString("content." + section + ".true") : file.getString("content." + section + ".false"));
                        }
                        button.addLine(line);
                    });
                    button.withAction(ClickType.LEFT, () -> Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                        // The viewer passes if they have pearlclaim.admin. Otherwise the claim
                        // owner, looked up as an offline player, must hold the flag's own
                        // permission or pearlclaim.flag.*, checked through plugin.getPerms() with
                        // a null world.
                        if (!getP().hasPermission("pearlclaim.admin") && !plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), type.getPermission())) {
                            if (!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), "pearlclaim.flag.*")) {
                                // requireNonNull throws if the server does not know the owner's
                                // name, and in that case no message is sent.
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.OWNER_HAS_NO_PERMISSION).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())));
                                return;
                            }
                        }
                        // The toggle and the inventory reopen are handed back to the main server
                        // thread, because Bukkit inventory work belongs there and not in the async
                        // task.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            this.claim.toggleFlag(type);
                            reopen(this.claim.getFlagByType(type).isEnabled());
                        });
                    }));
                }
                button.andAddToModel(model);
            });
        }
        construct(model);
    }

    /**
     * newValue is the flag state after toggling and only selects the click-on or click-off sound;
     * the new FlagsGUI rereads both the file and the claim.
     */
    private void reopen(boolean newValue) {
        FlagsGUI gui = new FlagsGUI(getP(), plugin, claim);
        plugin.getGUIManager().register(gui, getP());
        getP().openInventory(gui.getInventory());
        getP().playSound(getP().getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1F);
    }

    /**
     * Exact, case-sensitive match against the FlagType constant names; it guards FlagType.valueOf,
     * which throws for an unknown name. A null argument returns false.
     */
    public boolean isFlag(String flag) {
        for (FlagType type : FlagType.values()) {
            if (type.name().equals(flag)) return true;
        }
        return false;
    }

    /**
     * Builds the screen and registers it with the GUI manager but does not open it; the caller
     * opens getInventory().
     */
    public static FlagsGUI newInstance(Player p, PearlClaim plugin, Claim claim) {
        FlagsGUI gui = new FlagsGUI(p, plugin, claim);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }
}
