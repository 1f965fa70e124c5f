/*
 * Shows a one-row menu that sets what a single slot of a storage view does. Each choice is written
 * into the StorageView, and then the matching screen opens. All four buttons react to left clicks
 * only. Three of them return to the StorageFuncEditor so the edited view is shown again, while the
 * storage button opens the StorageSelector for that slot's function instead.
 */
package me.pritara.pearlclaim.gui;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Function Selector
 */
public class FunctionSelectorGUI extends GUI {

    /**
     * Constructor
     */
    protected FunctionSelectorGUI(Player p, StorageView view, int slot, PearlClaim plugin) {
        super(p);
        Model model = new Model();
        model.setDisplayName("Select Function");
        model.setSize(9);

        Button.create()
                .madeOf(Material.CHEST)
                .withName("&9Open Storage")
                .addLine("&7Open a certain storage of")
                .addLine("&7this claim.")
                .inSlot(0)
                .withAction(ClickType.LEFT, () -> {
                    // The storage selector is given this slot's function, so a blank one with type
                    // "NONE" and an empty third value is created first when the slot has none.
                    if (!view.containsFunction(slot)) {
                        view.setFunction("NONE", slot, "");
                    }
                    getP().openInventory(StorageSelector.newInstance(p, plugin, view.getParent(), view.getFunction(slot)).getInventory());
                }).andAddToModel(model);


        Button.create()
                .madeOf(Material.CHEST_MINECART)
                .withName("&9Claim GUI")
                .addLine("&7Open the main GUI of their claim")
                .inSlot(1)
                .withAction(ClickType.LEFT, () -> {
                    // Slots 1 and 2 differ only in the third value passed to setFunction,
                    // "claimGUI" or "closeGUI". Both then go back to the function editor.
                    view.setFunction("NONE", slot, "claimGUI");
                    getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                }).andAddToModel(model);

        Button.create()
                .madeOf(Material.ENDER_EYE)
                .withName("&9Close")
                .addLine("&7Close the inventory")
                .inSlot(2)
                .withAction(ClickType.LEFT, () -> {
                    view.setFunction("NONE", slot, "closeGUI");
                    getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                }).andAddToModel(model);

        Button.create()
                .madeOf(Material.PAPER)
                .withName("&9NONE")
                .addLine("&7Set no function.")
                .inSlot(3)
                .withAction(ClickType.LEFT, () -> {
                    // The slot's function object is removed from the view's actions list rather
                    // than overwritten. When the slot has no function, nothing is removed and the
                    // editor simply reopens.
                    if (view.containsFunction(slot)) {
                        view.getActionsList().remove(view.getFunction(slot));
                    }
                    getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                }).andAddToModel(model);

        construct(model);

    }

    /**
     * Creates a new instance and registers it
     */
    public static FunctionSelectorGUI newInstance(Player p, StorageView view, int slot, PearlClaim plugin) {
        // The constructor is protected, so callers outside the package and its subclasses come
        // through here. This factory also registers the menu for the player with the plugin's GUI
        // manager.
        FunctionSelectorGUI selector = new FunctionSelectorGUI(p, view, slot, plugin);
        plugin.getGUIManager().register(selector, p);
        return selector;
    }

}
