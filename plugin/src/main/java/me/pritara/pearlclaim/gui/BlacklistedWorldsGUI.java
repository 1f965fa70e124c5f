/*
 * Builds a 54-slot menu in which a player toggles which loaded worlds are in the configuration's
 * blacklisted-world list. The constructor picks the English model when the configured language is
 * ENGLISH and the Spanish model otherwise. Both lay out one player-head button per world:
 * overworlds first, then nether worlds, then end worlds. A left click adds or removes that world's
 * name, plays a sound, and calls reopen, which builds and registers a fresh instance so names and
 * lore show the new state. Instances come from newInstance, which registers each menu with the
 * plugin's GUI manager for its player.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class BlacklistedWorldsGUI extends GUI {

    /**
     * Gives access to the configuration's blacklist and the GUI manager, and is passed on to every
     * instance that reopen creates.
     */
    private final PearlClaim plugin;

    /**
     * The plugin field must be set before a model is built, because both model builders read the
     * configuration through it.
     */
    protected BlacklistedWorldsGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        // Any language value other than ENGLISH, not only Spanish, selects the Spanish model.
        Model model = plugin.getConfiguration().language.equals(Language.ENGLISH) ? englishModel() : spanishModel();
        construct(model);
    }

    private Model englishModel() {
        Model model = new Model();
        model.setDisplayName(Text.toChatColor("&8Blacklisted Worlds"));
        // 54 slots is a six-row chest inventory, which is why every slot check below stops at 54.
        model.setSize(54);

        // Worlds are grouped by environment. A world whose environment is none of NORMAL, NETHER
        // or THE_END gets no button. Within each group the order follows Bukkit.getWorlds().
        List<World> overWorld = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.NORMAL)).collect(Collectors.toList());
        List<World> nether = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.NETHER)).collect(Collectors.toList());
        List<World> end = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.THE_END)).collect(Collectors.toList());

        // An AtomicInteger is used because the lambdas below cannot reassign a local variable. The
        // one counter is shared by all three groups, so each group continues from the slot where
        // the previous one stopped.
        AtomicInteger slot = new AtomicInteger(0);

        overWorld.forEach(world -> {
            // The membership test runs once while the model is built. The result is captured by
            // the name, the lore and the click action, so the button keeps this state until reopen
            // builds a new model.
            boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
            // Keeps slot indexes within 0 to 53. For example, with 50 overworlds and 6 nether
            // worlds, the overworlds take slots 0 to 49 and the first four nether worlds take 50
            // to 53. The last two nether worlds are then skipped and the end group never runs.
            if (slot.get() < 54) {

                // The string is passed to SkullCreator.itemFromBase64 to make the button's
                // player-head item. Each environment group uses its own string.
                String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDM4Y2YzZjhlNTRhZmMzYjNmOTFkMjBhNDlmMzI0ZGNhMTQ4NjAwN2ZlNTQ1Mzk5MDU1NTI0YzE3OTQxZjRkYyJ9fX0=";

                Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                        .withName(!blacklisted ? "&b" + world.getName() : "&b&l" + world.getName())
                        .withAction(ClickType.LEFT, () -> {
                            if (blacklisted) {
                                // This removes the name from the configuration's blacklist list
                                // directly. Nothing here writes it to disk.
                                plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                this.reopen();
                            } else {
                                // The click-on sound accompanies adding a world, and the click-off
                                // sound accompanies removing one.
                                getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                // Reopening rebuilds the whole menu rather than editing this
                                // button, because the captured state and lore would otherwise stay
                                // stale.
                                this.reopen();
                            }
                        }).addLine("&7Click to " + (blacklisted ? "&c&lUNSELECT" : "&a&lSELECT"))
                        .inSlot(slot.getAndIncrement()).andAddToModel(model);
            }
        });


        // Skips the nether group entirely when overworlds have already filled the menu. The inner
        // check still stops partway through a group.
        if ((slot.get() < 54)) {
            nether.forEach(world -> {
                boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
                if (slot.get() < 54) {

                    String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGI5NTk4MjJhMTAxNmJiNDdiZmNkODJiZmE0NTYwMzA4MzJiZDY2YmExNWM3OTczOTg1M2IwZDE5ZDBkNmViNyJ9fX0=";

                    Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                            .withName(!blacklisted ? "&c" + world.getName() : "&c&l" + world.getName())
                            .withAction(ClickType.LEFT, () -> {
                                if (blacklisted) {
                                    plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                    this.reopen();
                                } else {
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                    plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                    this.reopen();
                                }
                            }).addLine("&7Click to " + (blacklisted ? "&c&lUNSELECT" : "&a&lSELECT"))
                            .inSlot(slot.getAndIncrement()).andAddToModel(model);
                }
            });
        }

        // End worlds get whatever slots remain after the overworld and nether groups.
        if ((slot.get() < 54)) {
            end.forEach(world -> {
                boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
                if (slot.get() < 54) {

                    String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTgzODNlZGRjZmFiOTExMDJhYjRhZTEwYjM0YjZlMjI3YzY4NTljOTRkMjgwNDk3N2VhMDFiMTZiOTk2MGNkMyJ9fX0=";


                    Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                            .withName(!blacklisted ? "&d" + world.getName() : "&d&l" + world.getName())
                            .withAction(ClickType.LEFT, () -> {
                                if (blacklisted) {
                                    plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                    this.reopen();
                                } else {
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                    plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                    this.reopen();
                                }
                            }).addLine("&7Click to " + (blacklisted ? "&c&lUNSELECT" : "&a&lSELECT"))
                            .inSlot(slot.getAndIncrement()).andAddToModel(model);
                }
            });
        }


        // Slots that were not used stay empty in the model.
        return model;
    }

    /**
     * Uses the same world grouping, slot order, colours, sounds and toggle behaviour as
     * englishModel. Only the title and the lore text differ, so a change to the layout or the
     * click logic has to be made in both builders.
     */
    private Model spanishModel() {
        Model model = new Model();
        model.setDisplayName(Text.toChatColor("&8Mundos en Blacklist"));
        model.setSize(54);

        List<World> overWorld = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.NORMAL)).collect(Collectors.toList());
        List<World> nether = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.NETHER)).collect(Collectors.toList());
        List<World> end = Bukkit.getWorlds().stream().filter(world -> world.getEnvironment().equals(World.Environment.THE_END)).collect(Collectors.toList());

        // This counter is separate from the English builder's one but follows the same rule: one
        // counter shared across all three groups.
        AtomicInteger slot = new AtomicInteger(0);

        overWorld.forEach(world -> {
            boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
            if (slot.get() < 54) {

                String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDM4Y2YzZjhlNTRhZmMzYjNmOTFkMjBhNDlmMzI0ZGNhMTQ4NjAwN2ZlNTQ1Mzk5MDU1NTI0YzE3OTQxZjRkYyJ9fX0=";

                Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                        .withName(!blacklisted ? "&b" + world.getName() : "&b&l" + world.getName())
                        .withAction(ClickType.LEFT, () -> {
                            if (blacklisted) {
                                plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                this.reopen();
                            } else {
                                getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                this.reopen();
                            }
                        }).addLine("&7Haga clic para " + (blacklisted ? "&c&lDESELECCIONAR" : "&a&lSELECCIONAR"))
                        .inSlot(slot.getAndIncrement()).andAddToModel(model);
            }
        });


        // As in the English model, the nether group runs only while free slots remain.
        if ((slot.get() < 54)) {
            nether.forEach(world -> {
                boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
                if (slot.get() < 54) {

                    String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGI5NTk4MjJhMTAxNmJiNDdiZmNkODJiZmE0NTYwMzA4MzJiZDY2YmExNWM3OTczOTg1M2IwZDE5ZDBkNmViNyJ9fX0=";

                    Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                            .withName(!blacklisted ? "&c" + world.getName() : "&c&l" + world.getName())
                            .withAction(ClickType.LEFT, () -> {
                                if (blacklisted) {
                                    plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                    this.reopen();
                                } else {
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                    plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                    this.reopen();
                                }
                            }).addLine("&7Haga clic para " + (blacklisted ? "&c&lDESELECCIONAR" : "&a&lSELECCIONAR"))
                            .inSlot(slot.getAndIncrement()).andAddToModel(model);
                }
            });
        }

        // End worlds again take only the slots left after the other two groups.
        if ((slot.get() < 54)) {
            end.forEach(world -> {
                boolean blacklisted = plugin.getConfiguration().getBlackListedWorlds().contains(world.getName());
                if (slot.get() < 54) {

                    String base64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTgzODNlZGRjZmFiOTExMDJhYjRhZTEwYjM0YjZlMjI3YzY4NTljOTRkMjgwNDk3N2VhMDFiMTZiOTk2MGNkMyJ9fX0=";


                    Button.create().madeOf(SkullCreator.itemFromBase64(base64))
                            .withName(!blacklisted ? "&d" + world.getName() : "&d&l" + world.getName())
                            .withAction(ClickType.LEFT, () -> {
                                if (blacklisted) {
                                    plugin.getConfiguration().getBlackListedWorlds().remove(world.getName());
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_OFF, 100.0F, 1.5F);
                                    this.reopen();
                                } else {
                                    getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 100.0F, 1.5F);
                                    plugin.getConfiguration().getBlackListedWorlds().add(world.getName());
                                    this.reopen();
                                }
                            }).addLine("&7Haga clic para " + (blacklisted ? "&c&lDESELECCIONAR" : "&a&lSELECCIONAR"))
                            .inSlot(slot.getAndIncrement()).andAddToModel(model);
                }
            });
        }


        // Both builders return a model of the same size, so either one fits the same registration
        // and reopen path.
        return model;
    }

    /**
     * Creation goes through this method rather than the protected constructor, because the
     * constructor alone does not register the menu with the GUI manager.
     */
    public static BlacklistedWorldsGUI newInstance(final Player player, final PearlClaim plugin) {
        final BlacklistedWorldsGUI gui = new BlacklistedWorldsGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }


    /**
     * Each call opens a newly built and registered instance for the same player, instead of
     * updating this object, so every click creates a new menu object.
     */
    public void reopen() {
        getP().openInventory(newInstance(getP(), plugin).getInventory());
    }

}
