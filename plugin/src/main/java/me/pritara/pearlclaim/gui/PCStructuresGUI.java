/*
 * Lists the structures of one holder as pages of paper buttons, each named after its center block
 * coordinates, with left-click to teleport there and right-click to delete it. The constructor
 * splits the holder's list into 27-slot pages of 25 entries, keeping slots 18 and 26 for previous
 * and next buttons whose targets are looked up in the registered pages only when clicked. Deleting
 * a structure edits the holder's shared list and then rebuilds the whole GUI through newInstance,
 * so instances should be created through that factory to be registered with the paged GUI manager.
 */
package me.pritara.pearlclaim.gui;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.guis.Button;
import me.pritara.guis.Model;
import me.pritara.guis.PagedGUI;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.structure.PCStructure;
import me.pritara.pearlclaim.structure.PCStructureHolder;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class PCStructuresGUI extends PagedGUI {

    private final PearlClaim plugin;
    private final PCStructureHolder structureHolder;

    protected PCStructuresGUI(Player p, PearlClaim plugin, PCStructureHolder structureHolder) {
        super(p);
        this.plugin = plugin;
        this.structureHolder = structureHolder;
        // With an empty list no page is added, which callers detect by getPages().get(1) returning
        // null.
        if(structureHolder.getContents().size() == 0) {
            return;
        }
        // Ceiling division by the 25 free slots per page, e.g. 26 structures give 26 / 25 = 1 plus
        // one for the remainder, so two pages of 25 and 1.
        int modelsNeeded = structureHolder.getContents().size() / 25;
        if(structureHolder.getContents().size() % 25 != 0) {
            modelsNeeded++;
        }
        // One index runs across every page, so each page starts at the structure where the
        // previous one stopped.
        AtomicInteger counter = new AtomicInteger(0);
        for(int i = 0; i < modelsNeeded; i++) {
            Model model = new Model();
            // Pages are numbered from 1, giving titles such as "<type> 2/3" for the second of
            // three pages.
            model.setDisplayName(assignTitleAccordingly() + " " + (i+1) + "/" + modelsNeeded);
            model.setSize(27);

            // Page i+1 passes its own number so its next button targets i+2, and passes i so its
            // previous button targets i; page 1 gets previous target 0, which has no page.
            assignNextPageButton(model, i+1);
            assignPreviousPageButton(model, i);

            for(int j = 0; j < 27; j++) {

                // Slots 18 and 26 hold the previous and next buttons set just above, so structures
                // fill the other 25.
                if(j == 18) {
                    continue;
                }
                if(j == 26) {
                    continue;
                }
                // The last page stops filling here once every structure is placed, leaving its
                // remaining slots empty.
                if(structureHolder.getContents().size() <= counter.get()) {
                    break;
                }
                PCStructure structure = structureHolder.getContents().get(counter.get());

                // The English and Spanish branches build identical buttons and differ only in
                // their lore text; the counter advances only inside a branch.
                if(plugin.getConfiguration().language == Language.ENGLISH) {
                    Button.create().madeOf(Material.PAPER).withName("&a" + structure.getSelection().getCenterPoint().getBlockX() + " " + structure.getSelection().getCenterPoint().getBlockY() + " " + structure.getSelection().getCenterPoint().getBlockZ())
                            .addLine("&eLeft-Click &7to teleport to this structure.")
                            .addLine("&eRight-Click &7to delete this structure.")
                            .inSlot(j).withAction(ClickType.LEFT, () -> {
                                        getPlayer().teleport(structure.getSelection().getCenterPoint().getLocation());
                                        getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                                    }
                            ).withAction(ClickType.RIGHT, () -> {
                                // Removes from the holder's own list, so the deletion persists
                                // beyond this GUI and shifts every later entry.
                                structureHolder.getContents().remove(structure);
                                getPlayer().playSound(getPlayer().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 1, 1);
                                // Rebuilding from scratch repaginates the shortened list instead
                                // of patching this instance's pages.
                                PCStructuresGUI newInstance = newInstance(p, plugin, structureHolder);
                                // A missing first page means the last structure was just deleted,
                                // so the player is sent back to the world-level holder view.
                                if(newInstance.getPages().get(1) == null) {
                                    getPlayer().openInventory(WorldPCStructureHolderGUI.newInstance(p, structureHolder.getWorldStructureHolder(), plugin).getInventory());
                                    return;
                                }
                                // After a deletion the player always lands on page 1, not on the
                                // page they were browsing.
                                getPlayer().openInventory(newInstance.getPages().get(1).getInventory());
                                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                            }
                    ).andAddToModel(model);
                    counter.getAndIncrement();
                }
                if(plugin.getConfiguration().language == Language.SPANISH) {
                    Button.create().madeOf(Material.PAPER).withName("&a" + structure.getSelection().getCenterPoint().getBlockX() + " " + structure.getSelection().getCenterPoint().getBlockY() + " " + structure.getSelection().getCenterPoint().getBlockZ())
                            .addLine("&eClick Izquierdo &7para teletransportarte a esta estructura.")
                            .addLine("&eClick Derecho &7para eliminar esta estructura.")
                            .inSlot(j).withAction(ClickType.LEFT, () -> {
                                        getPlayer().teleport(structure.getSelection().getCenterPoint().getLocation());
                                        getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                                    }
                            ).withAction(ClickType.RIGHT, () -> {
                                        // Same deletion flow as the English branch: remove,
                                        // rebuild, then open page 1 or fall back to the world
                                        // holder view.
                                        structureHolder.getContents().remove(structure);
                                        getPlayer().playSound(getPlayer().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 1, 1);
                                        PCStructuresGUI newInstance = newInstance(p, plugin, structureHolder);
                                        if(newInstance.getPages().get(1) == null) {
                                            getPlayer().openInventory(WorldPCStructureHolderGUI.newInstance(p, structureHolder.getWorldStructureHolder(), plugin).getInventory());
                                            return;
                                        }
                                        getPlayer().openInventory(newInstance.getPages().get(1).getInventory());
                                        getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                                    }
                            ).andAddToModel(model);
                    counter.getAndIncrement();
                }
            }
            // Pages are added in loop order, matching the 1-based numbers the navigation buttons
            // look up.
            addPage(model);
        }

    }

    /**
     * Assigns the previous page button
     * @param model Model to assign the button to
     */
    private void assignPreviousPageButton(Model model, int previousPage) {
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            Button.create().madeOf(Material.RED_STAINED_GLASS_PANE).withName("&cPrevious Page")
                    .addLine("&7Click to go to the previous page.")
                    .inSlot(18).withAction(ClickType.LEFT, () -> {
                            // The lookup happens at click time, after all pages exist; on page 1
                            // the target 0 is absent, so only a bass note plays.
                            if(super.getPages().get(previousPage) == null) {
                                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                return;
                            }
                            getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                            getPlayer().openInventory(super.getPages().get(previousPage).getInventory());
                        }
                    ).andAddToModel(model);
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            Button.create().madeOf(Material.RED_STAINED_GLASS_PANE).withName("&cPagina Anterior")
                    .addLine("&7Click para ir a la pagina anterior.")
                    .inSlot(18).withAction(ClickType.LEFT, () -> {
                                // Same click-time check as the English button, with the bass note
                                // for page 1.
                                if(super.getPages().get(previousPage) == null) {
                                    getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    return;
                                }
                                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                                getPlayer().openInventory(super.getPages().get(previousPage).getInventory());
                            }
                    ).andAddToModel(model);
        }
    }

    /**
     * Assigns the next page button
     * @param model Model to assign the button to
     */
    private void assignNextPageButton(Model model, int currentPage) {
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            Button.create().madeOf(Material.GREEN_STAINED_GLASS_PANE).withName("&aNext Page")
                    .addLine("&7Click to go to the next page.")
                    .inSlot(26).withAction(ClickType.LEFT, () -> {
                                // On the last page the target is modelsNeeded + 1, which was never
                                // added, so the click only plays the bass note.
                                if(super.getPages().get(currentPage + 1) == null) {
                                    getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    return;
                                }
                                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                                getPlayer().openInventory(super.getPages().get(currentPage + 1).getInventory());
                            }
                    ).andAddToModel(model);
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            Button.create().madeOf(Material.GREEN_STAINED_GLASS_PANE).withName("&aPagina Siguiente")
                    .addLine("&7Click para ir a la pagina siguiente.")
                    .inSlot(26).withAction(ClickType.LEFT, () -> {
                                // Same bounds behaviour as the English button, with a bass note
                                // past the last page.
                                if(super.getPages().get(currentPage + 1) == null) {
                                    getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                                    return;
                                }
                                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1, 1);
                                getPlayer().openInventory(super.getPages().get(currentPage + 1).getInventory());
                            }
                    ).andAddToModel(model);
        }
    }




    /**
     * Assigns the title of the GUI from the structure holder's type
     * @return Title of the GUI
     */
    private String assignTitleAccordingly() {
        // The holder's type string is used directly as the title prefix, with no translation.
        return structureHolder.getType();
    }

    public static PCStructuresGUI newInstance(Player p, PearlClaim plugin, PCStructureHolder structureHolder) {
        PCStructuresGUI pcStructuresGUI = new PCStructuresGUI(p, plugin, structureHolder);
        // Registration with the paged GUI manager happens only here, not in the constructor, which
        // is why the delete actions rebuild through this method.
        plugin.getPagedGUIManager().register(p, pcStructuresGUI);
        return pcStructuresGUI;
    }

}
