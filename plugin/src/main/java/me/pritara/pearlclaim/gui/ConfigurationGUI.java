/*
 * Builds a five-row, two-language admin menu for the plugin's settings and handles its clicks. The
 * constructor fills a 45-slot Model with ten buttons and 35 black glass panes, then hands the
 * model to the GUI base class through construct. Each button reads the plugin's live configuration
 * object when it is built and picks English or Spanish text from the configured language, so its
 * labels and ON/OFF states are a snapshot taken at that moment. Toggle clicks flip one
 * configuration flag, play a click sound, then build, register and open a new ConfigurationGUI so
 * the snapshot is redone. Other buttons open sub-menus, send a chat message or switch the
 * language.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.tools.ServerVersion;
import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Menu shown to one player, who is passed to the GUI base constructor and read back through getP()
 * in every click handler. A refresh never edits an existing instance; a new one is built each
 * time.
 */
public class ConfigurationGUI extends GUI {

    /**
     * Supplies the configuration read by every button, plus the GUI manager and language manager
     * used by click handlers.
     */
    private final PearlClaim plugin;
    /**
     * Every assign method and addDisplayItem adds to this model. It is handed to construct only
     * after all of them have run.
     */
    private final Model model;
    /**
     * Titles chosen by assignTitle. The English title is also the fallback for any language value
     * other than the two handled.
     */
    private static final String ENGLISH_TITLE = "Configuration";
    private static final String SPANISH_TITLE = "Configuración";

    /**
     * Order matters here. Size and title go on the model before any button, and construct is
     * called last so it sees every slot. On a 9-wide grid, slot n sits at row n/9 and column n%9.
     * For example, 40 is row 4, column 4, the middle of the bottom row, and 35 is the last column
     * of row 3.
     */
    public ConfigurationGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        this.model = new Model();
        // 45 slots means five rows of nine, numbered 0 through 44; every slot used below must fall
        // in that range.
        model.setSize(45);
        assignTitle();
        assignParticleButton(10);
        assignDefaultClaims(12);
        assignWGButton(14);
        assignStorageToggleButton(16);
        assignClaimEditorButton(19);
        assignBLWorlds(21);
        assignLanguageButton(23);
        assignStructuresButton(25);
        assignLogStructureButton(35);
        assignInfoButton(40);

        // Fill every slot without a button with a glass pane
        addDisplayItem(Material.BLACK_STAINED_GLASS_PANE,
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                11, 13, 15, 17, 18, 20, 22, 24,
                26, 27, 28, 29, 30, 31, 32,
                33, 34, 36, 37, 38, 39, 41, 42,
                43, 44);
        // The pane list names exactly the 35 slots that the ten buttons above leave free, so
        // together they cover all 45 slots. Moving a button means swapping its slot number with
        // one from that list. construct receives the model only once everything has been added.
        this.construct(model);
    }

    /**
     * Toggle for LOG_STRUCTURES_CLAIMED. At most one of the two language branches runs. If the
     * language is neither value, this method adds nothing, and since the pane list skips this
     * slot, it gets no item from this class.
     */
    private void assignLogStructureButton(int i) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            // The status text is fixed from the flag's value at build time. That is why a click
            // rebuilds the whole menu instead of changing this item.
            Button.create().madeOf(Material.PAPER)
                    .withName("&6Log Structures Claimed")
                    .addLine("&7Should the console log server structures that")
                    .addLine("&7have been claimed with its data?")
                    .addLine(" ")
                    .addLine("&eStatus &8- " + (plugin.getConfiguration().LOG_STRUCTURES_CLAIMED ? "&aON" : "&cOFF"))
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {

                        // Reads the current value, negates it and stores it through the setter.
                        // For example, a flag that is false becomes true.
                        plugin.getConfiguration().setLOG_STRUCTURES_CLAIMED(!plugin.getConfiguration().LOG_STRUCTURES_CLAIMED);
                        // The flag is read again after the setter runs, so the sound matches the
                        // new state. Switching it on plays the ON click, and switching it off
                        // plays the OFF click.
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().LOG_STRUCTURES_CLAIMED ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        // Opens a new menu whose lore shows the updated status. This instance and
                        // its items are left as they were.
                        reOpenInventory(getP(), plugin);
                    })
                    .andAddToModel(model);
        }
        // Spanish version of the same button, with the same flip, sound and rebuild order as the
        // English handler above.
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(Material.PAPER)
                    .withName("&6Registrar Estructuras")
                    .addLine("&7¿Debería el servidor registrar las estructuras")
                    .addLine("&7que han sido reclamadas con sus datos en la consola?")
                    .addLine(" ")
                    .addLine("&eEstado &8- " + (plugin.getConfiguration().LOG_STRUCTURES_CLAIMED ? "&aON" : "&cOFF"))
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {
                        plugin.getConfiguration().setLOG_STRUCTURES_CLAIMED(!plugin.getConfiguration().LOG_STRUCTURES_CLAIMED);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().LOG_STRUCTURES_CLAIMED ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .andAddToModel(model);
        }
    }

    /**
     * Places the same decorative item in each listed slot: a Button named with a single space and
     * given no action. Hovering then shows a blank name, and this class attaches no click handler
     * to it.
     */
    private void addDisplayItem(Material m, int... slots) {
        // Each slot in the varargs gets its own Button. An empty slot list adds nothing to the
        // model.
        for(int s : slots) {
            Button.create().madeOf(m).withName(" ")
                    .inSlot(s)
                    .andAddToModel(model);
        }
    }

    /**
     * Toggle for PARTICLES_ON_SELECTION. The head item below is built once and used by whichever
     * language branch runs.
     */
    private void assignParticleButton(int i) {
        // SkullCreator builds a player-head ItemStack from the Base64 texture value. Each button
        // method builds its own head this way.
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjkwMWYwNzg1ZDIyMmU5YWZhNTA1NmNkZGFmZGI3YTMzYTRhYTljODllOTEyZWU3MWYzM2I2ZDc2MzEwNTRkIn19fQ==");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Selection Outline")
                    .addLine("&7Should particles spawn as an outline for")
                    .addLine("&7the pending selection so a player can see")
                    .addLine("&7the selection's outline")
                    .addLine(" ")
                    .addLine("&eStatus &8- " + (plugin.getConfiguration().PARTICLES_ON_SELECTION ? "&aON" : "&cOFF"))
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {
                        // Same flip, re-read, sound and rebuild sequence as the log-structures
                        // toggle, applied to the particle flag.
                        plugin.getConfiguration().setPARTICLES_ON_SELECTION(!plugin.getConfiguration().PARTICLES_ON_SELECTION);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().PARTICLES_ON_SELECTION ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            // Spanish text for the same flag. The status words here are ACTIVADO and DESACTIVADO
            // instead of ON and OFF.
            Button.create().madeOf(stack)
                    .withName("&6Línea de partículas")
                    .addLine("&7¿Deberían aparecer partículas como un contorno")
                    .addLine("&7para la selección pendiente para que un jugador pueda ver")
                    .addLine("&7el contorno de la selección?")
                    .addLine(" ")
                    .addLine("&eEstado &8- " + (plugin.getConfiguration().PARTICLES_ON_SELECTION ? "&aACTIVADO" : "&cDESACTIVADO"))
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {
                        plugin.getConfiguration().setPARTICLES_ON_SELECTION(!plugin.getConfiguration().PARTICLES_ON_SELECTION);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().PARTICLES_ON_SELECTION ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .andAddToModel(model);
        }
    }

    /**
     * Toggle for ADD_DEFAULT_PROTECTIONS. The lore ties it to players whose file is newly
     * generated; this method only flips the flag and shows its state.
     */
    private void assignDefaultClaims(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTQ0YzFlOGU4MjY3MmJiYTU4OTJmZDQ2NTlmOGRhZDg0ZDE1NDVkYjI2ZGI1MmVjYzkxOGYzMmExMzkxNTEzIn19fQ==");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Default Claims")
                    .addLine("&7Should default protections be added to")
                    .addLine("&7players who's file is newly generated?")
                    .addLine(" ")
                    .addLine("&eStatus &8- " + (plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS ? "&aON" : "&cOFF"))
                    .withAction(ClickType.LEFT, () -> {
                        // The new value is stored through the setter, and the sound is chosen from
                        // the value read back afterwards.
                        plugin.getConfiguration().setADD_DEFAULT_PROTECTIONS(!plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Agregar Default?")
                    .addLine("&7¿Deberían agregarse protecciones por defecto a")
                    .addLine("&7los jugadores nuevos?")
                    .addLine(" ")
                    .addLine("&eEstado &8- " + (plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS ? "&aACTIVADO" : "&cDESACTIVADO"))
                    .withAction(ClickType.LEFT, () -> {
                        plugin.getConfiguration().setADD_DEFAULT_PROTECTIONS(!plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().ADD_DEFAULT_PROTECTIONS ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Toggle for RESPECT_WORLDGUARD. Nothing here contacts WorldGuard; the button only flips the
     * flag and shows its current state.
     */
    private void assignWGButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjk1MGQ2MzA4Zjc3Zjc3YTI1NTVhZDQ4NjE4ODZkOWUyOTRjYjUwMWU5YWUwNWZjMzAxZjkxMzI4NzE1ZTNiYyJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Respect WorldGuard")
                    .addLine("&7Should the plugin not allow players to create")
                    .addLine("&7claims that will interact with a worldguard region?")
                    .addLine(" ")
                    .addLine("&eStatus &8- " + (plugin.getConfiguration().RESPECT_WORLDGUARD ? "&aON" : "&cOFF"))
                    .withAction(ClickType.LEFT, () -> {
                        // Same pattern as the other toggles: negate through the setter, play the
                        // sound for the new value, then reopen a new menu.
                        plugin.getConfiguration().setRESPECT_WORLDGUARD(!plugin.getConfiguration().RESPECT_WORLDGUARD);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().RESPECT_WORLDGUARD ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Respetar WorldGuard")
                    .addLine("&7¿Debería el complemento no permitir")
                    .addLine("&7a los jugadores crear claims que interactúen")
                    .addLine("&7con una región de WorldGuard?")
                    .addLine(" ")
                    .addLine("&eEstado &8- " + (plugin.getConfiguration().RESPECT_WORLDGUARD ? "&aACTIVADO" : "&cDESACTIVADO"))
                    .withAction(ClickType.LEFT, () -> {
                        plugin.getConfiguration().setRESPECT_WORLDGUARD(!plugin.getConfiguration().RESPECT_WORLDGUARD);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().RESPECT_WORLDGUARD ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Toggle for CLAIM_STORAGE_ENABLED. The two blank lore lines leave extra space before the
     * status line. The button is added to this instance's model like the private ones.
     */
    public void assignStorageToggleButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzZhMTBlZTIxNTVmYzAxMzRkOTM5MjAwMGE5ZWI5ZWJjYmE4NTI2ZWZmMzg5M2U1NDQzNGU4MjVlNTU4ZmI1NSJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Claim Storage")
                    .addLine("&7Should players be able to use their")
                    .addLine("&7claim's private storage through the GUI")
                    .addLine("&7or with the /claim storage command?")
                    .addLine(" ")
                    .addLine(" ")
                    .addLine("&eStatus &8- " + (plugin.getConfiguration().CLAIM_STORAGE_ENABLED ? "&aON" : "&cOFF"))
                    .withAction(ClickType.LEFT, () -> {
                        // Flips whether claim storage is enabled. The lore names both the GUI and
                        // the /claim storage command as what the flag governs.
                        plugin.getConfiguration().setCLAIM_STORAGE_ENABLED(!plugin.getConfiguration().CLAIM_STORAGE_ENABLED);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().CLAIM_STORAGE_ENABLED ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Mochilas de Terrenos")
                    .addLine("&7¿Deberían los jugadores poder usar su")
                    .addLine("&7mochilas privado de terrenos a través de la GUI")
                    .addLine("&7o con el comando /claim storage?")
                    .addLine(" ")
                    .addLine(" ")
                    .addLine("&eEstado &8- " + (plugin.getConfiguration().CLAIM_STORAGE_ENABLED ? "&aACTIVADO" : "&cDESACTIVADO"))
                    .withAction(ClickType.LEFT, () -> {
                        plugin.getConfiguration().setCLAIM_STORAGE_ENABLED(!plugin.getConfiguration().CLAIM_STORAGE_ENABLED);
                        getP().playSound(getP().getLocation(), plugin.getConfiguration().CLAIM_STORAGE_ENABLED ? Sound.BLOCK_STONE_BUTTON_CLICK_ON : Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100, 1.1f);
                        reOpenInventory(getP(), plugin);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Opens the claim preset editor as a separate menu instead of toggling a flag. Neither branch
     * changes any configuration value.
     */
    public void assignClaimEditorButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzlmYTUxYjAxOTk1NzYzOGI0YTQwYjFmYjFjNDdjNDczZjhkMjVhZjZhYzM0OTVhMjQzM2JiMTY2OWZkYjlhMSJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Claims Preset Editor")
                    .addLine("&7Create and modify claim's")
                    .addLine("&7configurations in the editor.")
                    .withAction(ClickType.LEFT, () -> {
                        // A new ConfigClaimsGUI is registered with the GUI manager for this player
                        // before its inventory is opened, in the same order that reopen uses. The
                        // egg sound plays after the new inventory is open.
                        ConfigClaimsGUI gui = new ConfigClaimsGUI(getP(), plugin);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                        getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Presets de Terrenos")
                    .addLine("&7Crear y modificar presets de")
                    .addLine("&7terrenos en el editor.")
                    .withAction(ClickType.LEFT, () -> {
                        ConfigClaimsGUI gui = new ConfigClaimsGUI(getP(), plugin);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                        getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                    })
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Opens the blacklisted-worlds menu made by BlacklistedWorldsGUI.newInstance. Unlike the
     * preset editor button, it makes no register call and plays no sound here.
     */
    public void assignBLWorlds(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjA0ODMxZjdhN2Q4ZjYyNGM5NjMzOTk2ZTM3OThlZGFkNDlhNWQ5YmNkMThlY2Y3NWJmYWU2NmJlNDhhMGE2YiJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack).withName("&6Blacklisted Worlds")
                    .addLine("&7Select the worlds in which")
                    .addLine("&7players cannot create a claim")
                    .withAction(ClickType.LEFT, () -> getP().openInventory(BlacklistedWorldsGUI.newInstance(getP(), plugin).getInventory()))
                    .inSlot(i)
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack).withName("&6Mundos en Lista Negra")
                    .addLine("&7Selecciona los mundos en los que")
                    .addLine("&7los jugadores no pueden crear un terreno.")
                    .withAction(ClickType.LEFT, () -> getP().openInventory(BlacklistedWorldsGUI.newInstance(getP(), plugin).getInventory()))
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Language switch. Its lore marks the active language with "&b> ". For example, with SPANISH
     * active the two lines read "&fENGLISH" and "&b> &fSPANISH". Within each branch the language
     * is already known, so each ternary always takes the same arm there.
     */
    public void assignLanguageButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2RjOTg1YTdhNjhjNTc0ZjY4M2MwYjg1OTUyMWZlYjNmYzNkMmZmYTA1ZmEwOWRiMGJhZTQ0YjhhYzI5YjM4NSJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Language")
                    .inSlot(i)
                    .addLine(plugin.getConfiguration().language.equals(Language.ENGLISH) ? "&b> &fENGLISH" : "&fENGLISH")
                    .addLine(plugin.getConfiguration().language.equals(Language.SPANISH) ? "&b> &fSPANISH" : "&fSPANISH")
                    .withAction(ClickType.LEFT, () -> {
                        // Two-way switch: ENGLISH becomes SPANISH, and any other value becomes
                        // ENGLISH. The field is assigned directly, without a setter, and the
                        // language manager is then told to reload.
                        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
                            plugin.getConfiguration().language = Language.SPANISH;
                            plugin.getLangManager().reloadLanguage();
                        } else {
                            plugin.getConfiguration().language = Language.ENGLISH;
                            plugin.getLangManager().reloadLanguage();
                        }
                        // Plays the sound after the reload so it follows the language change, then
                        // rebuilds the menu.
                        getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 100, 1.15f);
                        // The rebuilt menu rereads the configured language in assignTitle and
                        // every assign method, so its title and all its buttons come out in the
                        // new language.
                        reopen(getP());
                    })
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack)
                    .withName("&6Idioma")
                    .inSlot(i)
                    .addLine(plugin.getConfiguration().language.equals(Language.ENGLISH) ? "&b> &fENGLISH" : "&fENGLISH")
                    .addLine(plugin.getConfiguration().language.equals(Language.SPANISH) ? "&b> &fSPANISH" : "&fSPANISH")
                    .withAction(ClickType.LEFT, () -> {
                        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
                            plugin.getConfiguration().language = Language.SPANISH;
                            plugin.getLangManager().reloadLanguage();
                        } else {
                            plugin.getConfiguration().language = Language.ENGLISH;
                            plugin.getLangManager().reloadLanguage();
                        }
                        getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 100, 1.15f);
                        reopen(getP());
                    })
                    .andAddToModel(model);
        }
    }

    /**
     * Opens the structure manager, but only when the server passes the version check below. The
     * gate applies the same way in both language branches.
     */
    private void assignStructuresButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODk0MjgyN2Q0MzRmYWE4MWU4NGZkMDY4ODJmOWExNTUzY2I3YzIwYTExM2Q1NzM0ZjM3ZWY0ODBlMGMyYTU5YSJ9fX0=");
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack).withName("&cServer Structures")
                    .addLine("&7Select the structures that")
                    .addLine("&7the server will automatically claim")
                    .addLine("&7when they are created/generated. For example,")
                    .addLine("&7a village or a stronghold.")
                    .inSlot(i).withAction(ClickType.LEFT, () -> {
                        // If ServerVersion reports the server as below 1.19.3, the player gets a
                        // red chat message and the menu closes. The return then stops the handler
                        // before the structure manager is created or any sound plays.
                        if (ServerVersion.isBelow(ServerVersion.Version.V1_19_3)) {
                            getP().sendMessage(Text.toChatColor("&cThis feature is only available in 1.19.3 or higher"));
                            getP().closeInventory();
                            return;
                        }
                        // Reached only when the version check passes. The sound plays after the
                        // manager's inventory has opened.
                        getP().openInventory(WorldPCStructureManagerGUI.newInstance(getP(), plugin).getInventory());
                        getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 100, 1.15f);
                    })
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            Button.create().madeOf(stack).withName("&cEstructuras del Servidor")
                    .addLine("&7Selecciona las estructuras que")
                    .addLine("&7el servidor reclamará automáticamente")
                    .addLine("&7cuando sean creadas/generadas. Por ejemplo,")
                    .addLine("&7una aldea o un fuerte.")
                    .inSlot(i).withAction(ClickType.LEFT, () -> {
                        // Spanish branch of the same version gate; only the message text differs.
                        if (ServerVersion.isBelow(ServerVersion.Version.V1_19_3)) {
                            getP().sendMessage(Text.toChatColor("&cEsta función solo está disponible en 1.19.3 o superior"));
                            getP().closeInventory();
                            return;
                        }
                        getP().openInventory(WorldPCStructureManagerGUI.newInstance(getP(), plugin).getInventory());
                        getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 100, 1.15f);
                    })
                    .andAddToModel(model);
        }
    }

    /**
     * Help button. It adds no configuration state; it only sends a chat message.
     */
    private void assignInfoButton(int i) {
        ItemStack stack = SkullCreator.itemFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjViOTVkYTEyODE2NDJkYWE1ZDAyMmFkYmQzZTdjYjY5ZGMwOTQyYzgxY2Q2M2JlOWMzODU3ZDIyMmUxYzhkOSJ9fX0=");

        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            Button.create().madeOf(stack).withName("&9&lNeed Help?")
                    .addLine("&7Join our discord now and get any help you need")
                    .addLine("&7related to our plugin(s)")
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {
                        // The menu is closed first, so the message that follows is read in the
                        // chat rather than behind an open inventory.
                        getP().closeInventory();
                        getP().sendMessage(Text.toChatColor("&9Discord&8: &7&ndiscord.helpdesk.example"));
                    })
                    .andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            // The Spanish lore begins with a blank line, and its text is spread over three lines.
            Button.create().madeOf(stack).withName("&9&l¿Necesitas ayuda?")
                    .addLine(" ")
                    .addLine("&7Únete a nuestro Discord ahora y obtén toda la")
                    .addLine("&7ayuda que necesites relacionada con nuestro(s)")
                    .addLine("&7plugin(s).")
                    .inSlot(i)
                    .withAction(ClickType.LEFT, () -> {
                        getP().closeInventory();
                        getP().sendMessage(Text.toChatColor("&9Discord&8: &7&ndiscord.helpdesk.example"));
                    })
                    .andAddToModel(model);
        }
    }

    /**
     * Sets the model's display name from the configured language. The default arm falls back to
     * English for any value other than ENGLISH and SPANISH. This runs in the constructor before
     * any button is added.
     */
    private void assignTitle() {
        switch (plugin.getConfiguration().language) {
            case ENGLISH -> model.setDisplayName(ENGLISH_TITLE);
            case SPANISH -> model.setDisplayName(SPANISH_TITLE);
            default -> model.setDisplayName(ENGLISH_TITLE);
        }
    }

    /**
     * Rebuild used after a language change, taking the plugin from this instance's field. It
     * builds a new menu, which rereads every setting, registers it with the GUI manager for the
     * player, and then opens its inventory. This instance is left unchanged.
     */
    private void reopen(Player p) {
        ConfigurationGUI gui = new ConfigurationGUI(p, plugin);
        plugin.getGUIManager().register(gui, p);
        p.openInventory(gui.getInventory());
    }

    /**
     * Rebuild used by the toggles. It takes the plugin as a parameter, which shadows the field.
     * Every caller passes the same field in, so it behaves like reopen: new instance, register,
     * then open.
     */
    public void reOpenInventory(Player player, PearlClaim plugin) {
        ConfigurationGUI gui = new ConfigurationGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        player.openInventory(gui.getInventory());
    }
}
