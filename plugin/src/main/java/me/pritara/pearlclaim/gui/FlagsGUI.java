/*
 * Builds a claim's flag-toggle menu from the flags GUI YAML file, placing one button for each slot
 * listed in each content section. Entries whose type names a FlagType show the claim's current
 * flag status in their lore and toggle that flag on a left click. A click checks permissions in an
 * asynchronous task, then goes back through runTask to toggle the flag and rebuild the menu
 * through reopen, so the new status is read again from the claim. newInstance only builds the menu
 * and registers it with the plugin's GUI manager; opening it is left to the caller.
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

        // The title, the size and every button are read from this file: gui-title, gui-size, and
        // one entry under content for each button definition.
        YamlFile file = plugin.getFiles().getFlagsGUIFile();

        Model model = new Model();
        model.setDisplayName(Text.toChatColor(file.getString("gui-title")));
        model.setSize(file.getInt("gui-size"));

        // getKeys(false) yields only the direct children of content, so each key is one button
        // definition whose fields are read as content.<key>.slot, .material, .name, .type, .lore,
        // .true and .false.
        for (String section : file.getConfigurationSection("content").getKeys(false)) {

            // Assign all slots the item is located in.
            List<Integer> slots = new ArrayList<>();
            try {
                // The slot value is a dash-separated list of slot numbers, not a range: "10-12"
                // gives slots 10 and 12, and "4" gives slot 4 alone. Any parse failure, including
                // an absent slot entry, logs the stack trace and skips the whole section.
                for (String slot : file.getString("content." + section + ".slot").split("-"))
                    slots.add(Integer.parseInt(slot));
            } catch (Exception e) {
                Console.sendMessage(LogType.ERROR, "Error encountered while trying to build the Item " + section
                + " in FlagsGUI...\n" + ExceptionUtils.getStackTrace(e));
                continue;
            }

            // The same definition is built as a separate button for each listed slot, and each
            // copy gets its own lore and click action.
            slots.forEach(buttonSlot -> {
                ButtonCreator button = new ButtonCreator();

                button
                        .madeOf(Materials.getMaterial(file.getString("content." + section + ".material")))
                        .withName(file.getString("content." + section + ".name"))
                        .inSlot(buttonSlot);

                // Only entries whose type matches a FlagType constant name get a status lore and a
                // click action; the flag is looked up by that type, whatever the section key.
                if (isFlag(file.getString("content." + section + ".type"))) {

                    // isFlag is checked first because Enum.valueOf throws IllegalArgumentException
                    // for a name with no matching constant, so an unknown or absent type just
                    // yields a plain button.
                    FlagType type = FlagType.valueOf(file.getString("content." + section + ".type"));

                    file.getStringList("content." + section + ".lore").forEach(line -> {
                        // Only lines holding %status% are rewritten, with the section's true or
                        // false text chosen from the flag's state when the menu is built; with the
                        // flag enabled and a true text of "&aOn", "Status: %status%" becomes
                        // "Status: &aOn".
                        if (line.contains("%status%")) {
                            line = line.replace("%status%", claim.getFlagByType(type).isEnabled() ?
                                    file.getString("content." + section + ".true") :
                                    file.getString("content." + section + ".false"));
                        }

                        button.addLine(line);
                    });

                    button.withAction(ClickType.LEFT, () ->
                            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                                // Holders of pearlclaim.admin skip the checks. Anyone else may
                                // toggle only if the claim owner, looked up as an offline player,
                                // holds the flag type's own permission or pearlclaim.flag.*.
                                if (!getP().hasPermission("pearlclaim.admin")) {
                                    if (!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), type.getPermission())) {
                                        if (!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), "pearlclaim.flag.*")) {
                                            // requireNonNull throws if the owner has no known
                                            // name, and in that case the message is not sent.
                                            getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.OWNER_HAS_NO_PERMISSION, claim, getP())
                                                    .replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())));
                                            return;
                                        }
                                    }
                                }

                                // The toggle and the reopen are scheduled back onto the main
                                // server thread, where Bukkit inventory calls run.
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    claim.toggleFlag(type);
                                    // The flag is read again after the toggle, so the sound
                                    // matches the new state.
                                    reopen(claim.getFlagByType(type).isEnabled());
                                });
                            })
                    );

                }

                // Every button is added to the model, flag or not; non-flag entries have no lore
                // and no action.
                button.andAddToModel(model);
            });

        }

        construct(model);
    }

    /**
     * Replaces the open menu with a freshly built one, so every %status% line shows the new state,
     * registers it and opens it. newValue chooses the on or off click sound, played at volume 100
     * and pitch 1.1.
     */
    private void reopen(boolean newValue) {
        FlagsGUI gui = new FlagsGUI(getP(), plugin, claim);
        plugin.getGUIManager().register(gui, getP());
        getP().openInventory(gui.getInventory());
        getP().playSound(getP().getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1f);
    }

    /**
     * Exact, case-sensitive match against the enum constant names; a null argument returns false
     * because name().equals(null) is false.
     */
    public boolean isFlag(String flag) {
        for (FlagType type : FlagType.values()) {
            if (type.name().equals(flag)) return true;
        }
        return false;
    }

    /**
     * Builds the menu for p and registers it without opening it.
     */
    public static FlagsGUI newInstance(Player p, PearlClaim plugin, Claim claim) {
        FlagsGUI gui = new FlagsGUI(p, plugin, claim);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

}
