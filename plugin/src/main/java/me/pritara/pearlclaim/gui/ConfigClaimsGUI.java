/*
 * Shows a fixed 54-slot editor that lists the saved claim presets from the plugin configuration,
 * with text in English or Spanish according to the configured language. Presets fill slots 0 to
 * 44, and a left click opens ConfigClaimGUI for that preset. Slot 45 goes back to
 * ConfigurationGUI, and slot 49 starts a chat prompt for a new preset ID. Slots that are still
 * empty get black panes before the model is built. After a preset is created or the prompt is
 * cancelled, a fresh instance is built, registered and opened, so the list matches the
 * configuration again.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.dialog.UserInput;
import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class ConfigClaimsGUI extends GUI {

    /**
     * Shared by the constructor and the assign helpers, which all add buttons to it before
     * construct is called.
     */
    private final Model model;
    private final PearlClaim plugin;

    protected ConfigClaimsGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        model = new Model();
        model.setSize(54);
        // The title and the two fixed buttons go in first; their slots 45 and 49 lie outside the 0
        // to 44 preset range, so nothing overlaps.
        assignTitle();
        assignCreateButton(49);
        assignBackButton(45);
        // starts tracking at 0... slot 0.
        AtomicInteger track = new AtomicInteger(0);
        plugin.getConfiguration().getSavedClaims().forEach(claim -> {
            // ensures that it does not go over 45...
            if (track.get() >= 45)
                return;
            // Each language branch adds its own button. For any other language no preset button is
            // added, though the counter still advances.
            if (plugin.getConfiguration().language == Language.ENGLISH) {
                ButtonCreator creator = Button.create()
                        .madeOf(claim.getCreationMaterial())
                        .withName("&9Preset &7" + claim.getUniqueID())
                        .addLine("&8&l&m<--&7&o" + claim.getXRadius() + "&8&l&m--&7&o" + claim.getYRadius() + "&8&l&m--&7&o" + claim.getZRadius() + "&8&l&m-->")
                        .addLine("&aLeft Click &7to modify this preset")
                        .inSlot(track.get())
                        .withAction(ClickType.LEFT, () -> {
                           // A new ConfigClaimGUI is built through newInstance on every click, so
                           // it reflects the preset's current values.
                           getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory());
                           getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100f, 1.5f);
                        });
                creator.andAddToModel(model);
            }
            if (plugin.getConfiguration().language == Language.SPANISH) {
                ButtonCreator creator = Button.create()
                        .madeOf(claim.getCreationMaterial())
                        .withName("&9Preset &7" + claim.getUniqueID())
                        .addLine("&8&l&m<--&7&o" + claim.getXRadius() + "&8&l&m--&7&o" + claim.getYRadius() + "&8&l&m--&7&o" + claim.getZRadius() + "&8&l&m-->")
                        .addLine("&aClic Izquierda &7para modificar el preset")
                        .inSlot(track.get())
                        .withAction(ClickType.LEFT, () -> {
                           getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory());
                           getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100f, 1.5f);
                        });
                creator.andAddToModel(model);
            }
           // Advances once per preset whatever the language, so slot numbers follow the iteration
           // order of getSavedClaims.
           track.getAndIncrement();
        });
        // Must run after every other button is added, since it reads the model's taken slots to
        // know where not to place panes.
        addPanelsOnEmpty();
        construct(model);
    }

    private static final String ENGLISH_TITLE = "Presets Editor";
    private static final String SPANISH_TITLE = "Editor de Presets";

    private void assignTitle() {
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            model.setDisplayName(Text.toChatColor(ENGLISH_TITLE));
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            model.setDisplayName(Text.toChatColor(SPANISH_TITLE));
        }
    }

    private void assignCreateButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            ButtonCreator creator = Button.create()
                    .madeOf(Material.ANVIL)
                    .withName("&5Create a Preset")
                    .addLine("&7Click to create a new claim preset. You can")
                    .addLine("&7either set this as a default claim, or give")
                    .addLine("&7it to a certain player.")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        getP().playSound(getP().getLocation(), Sound.BLOCK_ANVIL_USE, 100f, 1.1f);
                        // The chat listener is submitted before the inventory closes, so the
                        // player's next chat line is taken as the ID.
                        promptToEnterName(Text.toChatColor("&7Enter a new &c&lID &7for the preset"));
                        getP().closeInventory();
                        getP().sendMessage(Text.toChatColor("&2To cancel this process, type in &ccancel"));
                    });
            creator.andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ButtonCreator creator = Button.create()
                    .madeOf(Material.ANVIL)
                    .withName("&5Crear un Preset")
                    .addLine("&7Haz clic para crear un nuevo preset de terreno.")
                    .addLine("&7Puedes establecerlo como un terreno default, o")
                    .addLine("&7d\u00e1rselo a un jugador en particular.")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        getP().playSound(getP().getLocation(), Sound.BLOCK_ANVIL_USE, 100f, 1.1f);
                        promptToEnterName(Text.toChatColor("&7Ingresa un nuevo &c&lID &7para el preset"));
                        getP().closeInventory();
                        getP().sendMessage(Text.toChatColor("&2Para cancelar este proceso, escribe &ccancel"));
                    });
            creator.andAddToModel(model);
        }
    }

    public void assignBackButton(int slot) {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) {
            ButtonCreator creator = Button.create()
                    .madeOf(Material.ARROW)
                    .withName("&cBack")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        // The new ConfigurationGUI is registered with the GUI manager before it is
                        // opened.
                        ConfigurationGUI gui = new ConfigurationGUI(getP(), plugin);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                    });
            creator.andAddToModel(model);
        }
        if (plugin.getConfiguration().language.equals(Language.SPANISH)) {
            ButtonCreator creator = Button.create()
                    .madeOf(Material.ARROW)
                    .withName("&cRegresar")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, () -> {
                        ConfigurationGUI gui = new ConfigurationGUI(getP(), plugin);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                    });
            creator.andAddToModel(model);
        }
    }

    /**
     * Sets up a chat prompt for the player: onTick keeps re-sending the given subtitle, and
     * onMessage checks and uses the typed ID.
     */
    private void promptToEnterName(String title) {
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {
                ConfigClaimsGUI.this.getP().sendTitle(" ", title, 0, 20, 0);
            }
        };
        input.onMessage(() -> {
            // Only the first space-separated word is kept and its color codes are removed, so
            // "myPreset extra" becomes "myPreset".
            String id = input.getMessage().split(" ")[0];
            // no chat codes owo
            id = Text.stripColor(id);
            // The duplicate check runs before the cancel check. It sends only the error message
            // and returns without calling input.remove, unlike the cancel and create paths.
            for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                if (claim.getUniqueID().equals(id)) {
                    if (plugin.getConfiguration().language == Language.ENGLISH)
                        getP().sendMessage(Text.toChatColor("&cA preset with that ID already exists. Try another ID..."));
                    if (plugin.getConfiguration().language == Language.SPANISH)
                        getP().sendMessage(Text.toChatColor("&cYa existe un preset con ese ID. Intenta con otro ID..."));
                    return;
                }
            }
            if (id.equalsIgnoreCase("cancel")) {
                // runTask moves the menu reopen and the clearing of the prompt onto the server's
                // main thread on its next tick.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    reopen(getP());
                    input.remove(plugin.getUserInputHolder());
                    // Sending blank title text replaces the repeating prompt subtitle.
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            // A final copy is needed because id was reassigned, and the lambda below can only
            // capture effectively final locals.
            final String finalId = id;
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The preset is created before reopen, so the rebuilt menu includes it.
                plugin.getConfiguration().createSavedClaim(finalId);
                reopen(getP());
                getP().playSound(getP().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100F, 0.5F);
                input.remove(plugin.getUserInputHolder());
                getP().sendTitle(" ", " ", 0, 20, 0);
            });
        });

        plugin.getUserInputHolder().submit(getP(), input);
    }

    private void addPanelsOnEmpty() {
        List<Integer> notAllowed = new ArrayList<>();
        // Collects the slots already taken. For example, with presets in slots 0 to 2 plus the
        // back and create buttons, 5 slots are taken and panes fill the other 49.
        model.getButtons().forEach(button -> notAllowed.add(button.getSlot()));
        for (int i = 0; i < 54; i++) {
            if (notAllowed.contains(i))
                continue;
            Button.create()
                    .madeOf(Material.BLACK_STAINED_GLASS_PANE)
                    .withName(" ")
                    .inSlot(i)
                    .andAddToModel(model);
        }
    }

    /**
     * Builds a new instance instead of reusing this one, because preset buttons are laid out only
     * in the constructor.
     */
    public void reopen(Player player) {
        ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        player.openInventory(gui.getInventory());
    }
}
