/*
 * Shows a config-driven editor for one Role's permissions, where each left click flips one flag
 * and reopens the menu. The layout, title and texts come from the role GUI YAML file. Each section
 * under "content" gives a material, name, slot list and type. The type chooses which Role getter
 * fills %status% in the lore and which setter the click calls. After a toggle, reopen builds and
 * registers a new instance from the same Role, so the lore is rebuilt from the changed flag.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Role;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.visuals.Text;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * Roles editor
 */
public class RoleEditGUI extends GUI {

    private final PearlClaim plugin;
    /**
     * Role to edit
     */
    private final Role role;

    /**
     * Constructor
     *
     * @param p Player object
     * @param plugin Plugin object
     * @param role Role to edit
     */
    protected RoleEditGUI(Player p, PearlClaim plugin, Role role) {
        super(p);
        this.plugin = plugin;
        this.role = role;

        YamlFile config = plugin.getFiles().getRoleGUIFile();

        Model model = new Model();
        model.setSize(config.getInt("gui-size"));
        // The %role% placeholder in the title becomes role-admin-prefix for an ADMIN role and
        // role-member-prefix for any other type.
        model.setDisplayName(Text.toChatColor(config.getString("gui-title").replace("%role%", role.getType() == Role.Type.ADMIN ? config.getString("role-admin-prefix") : config.getString("role-member-prefix"))));

        config.getConfigurationSection("content").getKeys(false).forEach(section -> {
            List<Integer> slots = new ArrayList<>();

            // Slot values are single numbers separated by "-". Unparsable parts are skipped
            // silently and repeats are kept, so "4-4-a" adds two buttons for slot 4 and ignores
            // "a".
            Arrays.stream(config.getString("content." + section + ".slot").split("-")).forEach(str -> {
                try {
                    int slot = Integer.parseInt(str);
                    slots.add(slot);
                } catch (Exception ignored) {
                }
            });
            // Entries with slot 888 are skipped
            if (slots.contains(888))
                return;
            slots.forEach(slot -> {
                // A separate, identical button is built for each listed slot of a section.
                ButtonCreator buttonCreator = new ButtonCreator()
                        .madeOf(Materials.getMaterial(config.getString("content." + section + ".material")))
                        .withName(config.getString("content." + section + ".name"))
                        .inSlot(slot);

                String type = config.getString("content." + section + ".type");
                // The type is matched case-insensitively by upper-casing it. A type outside the
                // seven cases still gets a button with its material and name, but no lore and no
                // click action.
                switch (type.toUpperCase()) {
                    case "SETTINGS":
                        // Lore is added only when the section has a lore key. In each line,
                        // %status% becomes the section's "true" or "false" text, according to the
                        // flag's current value.
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canSeeSettings() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        // Flips the settings flag, then reopens with the new value, so the
                        // click-on sound plays when the flag has just been enabled.
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToSeeSettings(!role.canSeeSettings());
                            reopen(role.canSeeSettings());
                        });
                        break;
                    case "KICK":
                        // KICK and the five cases after it repeat the SETTINGS pattern, each
                        // reading and flipping its own Role flag.
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canKick() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToKick(!role.canKick());
                            reopen(role.canKick());
                        });
                        break;
                    case "FLAGS":
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canSeeFlags() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToSeeFlags(!role.canSeeFlags());
                            reopen(role.canSeeFlags());
                        });
                        break;
                    case "STORAGE":
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canSeeStorage() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToSeeStorage(!role.canSeeStorage());
                            reopen(role.canSeeStorage());
                        });
                        break;
                    case "UPGRADE":
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canUpgrade() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToUpgrade(!role.canUpgrade());
                            reopen(role.canUpgrade());
                        });
                        break;
                    case "DELETE":
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canDelete() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToDelete(!role.canDelete());
                            reopen(role.canDelete());
                        });
                        break;
                    case "STORE":
                        if (config.getConfigurationSection("content." + section).contains("lore")) {
                            config.getStringList("content." + section + ".lore").forEach(line -> {
                                if (line.contains("%status%")) {
                                    line = line.replace("%status%", role.canStore() ? config.getString("content." + section + ".true") : config.getString("content." + section + ".false"));
                                }
                                buttonCreator.addLine(line);
                            });
                        }
                        buttonCreator.withAction(ClickType.LEFT, () -> {
                            role.allowToStore(!role.canStore());
                            reopen(role.canStore());
                        });
                        break;
                }
                // Each button is added to the model inside the slot loop, whichever case ran.
                buttonCreator.andAddToModel(model);
            });
        });
        // construct is called once, after every section has added its buttons to the model.
        construct(model);
    }

    /**
     * Re-open method
     * @param newValue New value
     */
    public void reopen(boolean newValue) {
        // A new instance rereads the config and the same Role object, so its lore shows the flag
        // just changed. It is registered with the GUI manager for the player before it is opened.
        RoleEditGUI gui = new RoleEditGUI(getP(), plugin, role);
        plugin.getGUIManager().register(gui, getP());
        // A true newValue, meaning the flag is now on, gives the click-on sound, and false gives
        // click-off.
        getP().playSound(getP().getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1F);
        getP().openInventory(gui.getInventory());
    }

    //STATIC FACTORY

    /**
     * @param plugin Plugin object
     * @param p Player object
     * @param role Role to edit
     * @return RoleEditGUI new instance object
     */
    public static RoleEditGUI newInstance(PearlClaim plugin, Player p, Role role) {
        // The constructor is protected, so this factory is the entry point from outside the
        // package and its subclasses. It registers the editor with the GUI manager, which reopen
        // also does for each rebuilt instance.
        RoleEditGUI gui = new RoleEditGUI(p, plugin, role);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }
}
