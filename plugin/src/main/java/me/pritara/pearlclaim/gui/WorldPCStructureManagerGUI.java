/*
 * Shows one button per world known to the world structure manager in a 54-slot menu, in key-set
 * order. Each button is a player head whose texture depends on the world's environment, named with
 * an environment color and carrying English or Spanish lore. A left click opens that world's
 * WorldPCStructureHolderGUI and plays a pling.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.structure.WorldPCStructureHolder;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class WorldPCStructureManagerGUI extends GUI {

    private final PearlClaim plugin;

    private final String ENGLISH_TITLE = "Select a World";
    private final String SPANISH_TITLE = "Selecciona un Mundo";

    protected WorldPCStructureManagerGUI(Player p, PearlClaim plugin) {
        super(p);

        this.plugin = plugin;

        Model model = new Model();
        model.setDisplayName(assignTitleAccordingly());
        model.setSize(54);

        // Slot for the next world. It advances once per world under the limit, even when no button
        // is added because the language matches neither branch.
        AtomicInteger counter = new AtomicInteger();

        plugin.getWorldPCStructureManager().getWorldPCStructureHolderMap().keySet().forEach(world -> {
            if (counter.get() == 54) return; // We have a limit of 54 worlds to manage.

            if (plugin.getConfiguration().language == Language.ENGLISH)
                Button.create()
                        .madeOf(itemAccordingToEnvironment(world))
                        .withName(nameAccordingToEnvironment(world))
                        .addLine("&7Click to manage all the structures")
                        .addLine("&7in this world. You can manage things")
                        .addLine("&7like the flags, and what structures are")
                        .addLine("&7automatically claimed by the server.")
                        .inSlot(counter.get())
                        .withAction(ClickType.LEFT, () -> {
                            // The holder is fetched from the map at click time, using the world
                            // this button was made for.
                            WorldPCStructureHolderGUI.newInstance(p, plugin.getWorldPCStructureManager().getWorldPCStructureHolderMap().get(world), plugin).open();
                            getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                        })
                        .andAddToModel(model);

            else if (plugin.getConfiguration().language == Language.SPANISH)
                Button.create()
                        .madeOf(itemAccordingToEnvironment(world))
                        .withName(nameAccordingToEnvironment(world))
                        .addLine("&7Haz clic para administrar todas las estructuras")
                        .addLine("&7en este mundo. Puedes administrar cosas")
                        .addLine("&7como las flags, y qué estructuras son")
                        .addLine("&7automáticamente reclamadas por el servidor.")
                        .inSlot(counter.get())
                        .withAction(ClickType.LEFT, () -> {
                            WorldPCStructureHolderGUI.newInstance(p, plugin.getWorldPCStructureManager().getWorldPCStructureHolderMap().get(world), plugin).open();
                            getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                        })
                        .andAddToModel(model);

            counter.getAndIncrement();
        });

        construct(model);
    }

    // Base64 textures of the custom heads.
    private final String overWorldItemBase64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDM4Y2YzZjhlNTRhZmMzYjNmOTFkMjBhNDlmMzI0ZGNhMTQ4NjAwN2ZlNTQ1Mzk5MDU1NTI0YzE3OTQxZjRkYyJ9fX0=";
    private final String netherItemBase64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGI5NTk4MjJhMTAxNmJiNDdiZmNkODJiZmE0NTYwMzA4MzJiZDY2YmExNWM3OTczOTg1M2IwZDE5ZDBkNmViNyJ9fX0=";
    private final String endItemBase64 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTgzODNlZGRjZmFiOTExMDJhYjRhZTEwYjM0YjZlMjI3YzY4NTljOTRkMjgwNDk3N2VhMDFiMTZiOTk2MGNkMyJ9fX0=";

    // Get the item with the custom head that matches its Environment.
    private ItemStack itemAccordingToEnvironment(World world) {
        // NETHER and THE_END get their own heads. Every other environment, including NORMAL, uses
        // the overworld head. Each call makes a new head item.
        if (world.getEnvironment() == World.Environment.NETHER) return SkullCreator.itemFromBase64(netherItemBase64);
        else if (world.getEnvironment() == World.Environment.THE_END) return SkullCreator.itemFromBase64(endItemBase64);
        else return SkullCreator.itemFromBase64(overWorldItemBase64);
    }

    // Make the world name's color correspond to the Environment of the World.
    private String nameAccordingToEnvironment(World world) {
        // NORMAL is checked here, unlike in the head choice. Any environment not listed is shown
        // in yellow; e.g. a nether world named arena appears as &carena, in red.
        if (world.getEnvironment() == World.Environment.NORMAL) return "&a" + world.getName();
        else if (world.getEnvironment() == World.Environment.NETHER) return "&c" + world.getName();
        else if (world.getEnvironment() == World.Environment.THE_END) return "&5" + world.getName();
        else return "&e" + world.getName();
    }

    // Assign a title to the GUI based on what language is selected in the PearlClaim config.
    private String assignTitleAccordingly() {
        // Any language other than English falls back to the Spanish title.
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) return ENGLISH_TITLE;
        else return SPANISH_TITLE;
    }

    /**
     * Builds and registers the menu for the player, but does not open it; the caller has to show
     * its inventory.
     */
    public static WorldPCStructureManagerGUI newInstance(Player p, PearlClaim plugin) {
        WorldPCStructureManagerGUI gui = new WorldPCStructureManagerGUI(p, plugin);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

}
