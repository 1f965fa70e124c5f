/*
 * Lists the structure types held for one world in a 54-slot menu, one button per type, in the
 * order the holder's key set yields them. Each button shows whether automatic claiming is on and
 * how many structures are claimed. Shift-left flips that flag and rebuilds this menu, right-click
 * opens StructureFlagsGUI, and left-click opens the first page of PCStructuresGUI. Text follows
 * the configured language, English or Spanish. Each click looks the type's holder up in the map
 * again instead of keeping it.
 */
package me.pritara.pearlclaim.gui;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.structure.PCStructureHolder;
import me.pritara.pearlclaim.structure.WorldPCStructureHolder;
import me.pritara.pearlclaim.world.WorldTools;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class WorldPCStructureHolderGUI extends GUI {

    /**
     * Maps each structure type name to its PCStructureHolder, and is read again on every render
     * and click.
     */
    private final WorldPCStructureHolder worldPCStructureHolder;
    private final PearlClaim plugin;

    private final String ENGLISH_TITLE = "Select a Structure Type";
    private final String SPANISH_TITLE = "Selecciona un Tipo de Estructura";

    /**
     * Protected so callers go through newInstance, which also registers the menu.
     */
    protected WorldPCStructureHolderGUI(Player p, WorldPCStructureHolder worldPCStructureHolder, PearlClaim plugin) {
        super(p);

        this.worldPCStructureHolder = worldPCStructureHolder;
        this.plugin = plugin;

        Model model = new Model();
        model.setDisplayName(assignTitleAccordingly());
        model.setSize(54);

        // An AtomicInteger lets the lambda below advance the slot, which a plain local int would
        // not allow. It holds the slot for the next type.
        AtomicInteger counter = new AtomicInteger();

        worldPCStructureHolder.getStructureHolders().keySet().forEach(structureType -> {

            // Returning skips only this key, but since the counter then stops growing, every later
            // key is skipped the same way.
            if (counter.get() == 54) return; // We have a limit of 54 structure types to manage.

            // The language is checked for each entry. For a language that is neither English nor
            // Spanish, no button is added, yet the counter still advances and the slot stays
            // empty.
            if (plugin.getConfiguration().language == Language.ENGLISH) {
                Button.create()
                        .madeOf(WorldTools.structureTypeMaterial(structureType))
                        .withName("&a" + structureType.toLowerCase().replace("_", " "))
                        .addLine("&eLeft-Click &8- &7View all structures of this type.")
                        .addLine("&eRight-Click &8- &7View the Flags for these structures.")
                        .addLine("&eShift-Left-Click &8- &7Toggle automatic claiming")
                        .addLine("&7for these structures.")
                        .addLine(" ")
                        .addLine("&bAutomatic Claiming&7: " + (worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled() ? "&aEnabled" : "&cDisabled"))
                        .addLine("&bClaimed Structures&7: &e" + worldPCStructureHolder.getStructureHolders().get(structureType).getContents().size())
                        .inSlot(counter.get())
                        .withAction(ClickType.SHIFT_LEFT, () -> {
                            // The sound is picked before the toggle: if claiming is on now, the
                            // off click plays, because the next line turns it off.
                            getP().playSound(getP().getLocation(), worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled() ? Sound.BLOCK_STONE_BUTTON_CLICK_OFF : Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            worldPCStructureHolder.getStructureHolders().get(structureType).setClaimingEnabled(!worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled());
                            // A new registered menu is built so the status line shows the new
                            // flag, since this instance's lore was fixed at construction.
                            newInstance(p, worldPCStructureHolder, plugin).open();
                        })
                        .withAction(ClickType.RIGHT, () -> {
                            getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            StructureFlagsGUI.newInstance(p, plugin, worldPCStructureHolder.getStructureHolders().get(structureType)).open();
                        })
                        .withAction(ClickType.LEFT, () -> {
                            PCStructuresGUI pcStructuresGUI = PCStructuresGUI.newInstance(p, plugin, worldPCStructureHolder.getStructureHolders().get(structureType));
                            // If there is no page under key 1, only a bass note plays and nothing
                            // opens. Otherwise page 1 opens with a click and then a pling.
                            if (pcStructuresGUI.getPages().get(1) == null) {
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                return;
                            }

                            getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            getP().openInventory(pcStructuresGUI.getPages().get(1).getInventory());
                            getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                        })
                        .andAddToModel(model);
            }

            // Same button layout and click actions as the English branch, with Spanish text.
            if (plugin.getConfiguration().language == Language.SPANISH) {
                Button.create()
                        .madeOf(WorldTools.structureTypeMaterial(structureType))
                        .withName("&a" + structureType.toLowerCase().replace("_", " "))
                        .addLine("&eClic-Izquierdo &8- &7Ver todas las estructuras de este tipo.")
                        .addLine("&eClic-Derecho &8- &7Ver las flags para estas estructuras.")
                        .addLine("&eShift-Clic-Izquierdo &8- &7Cambiar el reclamo")
                        .addLine("&7automático para estas estructuras.")
                        .addLine(" ")
                        .addLine("&bReclamo Automático&7: " + (worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled() ? "&aActivado" : "&cDesactivado"))
                        .addLine("&bEstructuras Reclamadas&7: &e" + worldPCStructureHolder.getStructureHolders().get(structureType).getContents().size())
                        .inSlot(counter.get())
                        .withAction(ClickType.SHIFT_LEFT, () -> {
                            getP().playSound(getP().getLocation(), worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled() ? Sound.BLOCK_STONE_BUTTON_CLICK_OFF : Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            worldPCStructureHolder.getStructureHolders().get(structureType).setClaimingEnabled(!worldPCStructureHolder.getStructureHolders().get(structureType).isClaimingEnabled());
                            newInstance(p, worldPCStructureHolder, plugin).open();
                        })
                        .withAction(ClickType.RIGHT, () -> {
                            getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            StructureFlagsGUI.newInstance(p, plugin, worldPCStructureHolder.getStructureHolders().get(structureType)).open();
                        })
                        .withAction(ClickType.LEFT, () -> {
                            PCStructuresGUI pcStructuresGUI = PCStructuresGUI.newInstance(p, plugin, worldPCStructureHolder.getStructureHolders().get(structureType));
                            if (pcStructuresGUI.getPages().get(1) == null) {
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                return;
                            }
                            getP().playSound(getP().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            getP().openInventory(pcStructuresGUI.getPages().get(1).getInventory());
                            getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                        })
                        .andAddToModel(model);
            }

            // Runs for each key that passes the limit check, whether or not a button was added.
            counter.getAndIncrement();
        });

        construct(model);
    }

    /**
     * Any language other than English gets the Spanish title, while the buttons need an exact
     * match for each language.
     */
    private String assignTitleAccordingly() {
        if (plugin.getConfiguration().language.equals(Language.ENGLISH)) return ENGLISH_TITLE;
        else return SPANISH_TITLE;
    }

    /**
     * Shows this instance's inventory to the player it was built for.
     */
    public void open() { getP().openInventory(getInventory()); }

    /**
     * Builds and registers the menu with the GUI manager for that player; the caller still needs
     * open() to show it.
     */
    public static WorldPCStructureHolderGUI newInstance(Player p, WorldPCStructureHolder worldPCStructureHolder, PearlClaim plugin) {
        WorldPCStructureHolderGUI gui = new WorldPCStructureHolderGUI(p, worldPCStructureHolder, plugin);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

}
