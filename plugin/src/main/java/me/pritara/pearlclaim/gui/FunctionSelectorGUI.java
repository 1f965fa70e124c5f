/*
 * Shows a nine-slot menu that picks what one slot of a StorageView does: open a storage, open the
 * claim GUI, close the inventory, or nothing. The text comes from one of two hard-coded language
 * branches chosen by the configured language, and only English and Spanish build and construct a
 * model. Each choice writes into the view through setFunction, or removes the slot's entry from
 * its actions list, and then sends the player on: to a StorageSelector for the storage choice, or
 * back to a StorageFuncEditor for the others. newInstance builds and registers the menu without
 * opening it.
 */
package me.pritara.pearlclaim.gui;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class FunctionSelectorGUI extends GUI {

    /**
     * slot is the position within the view whose function is being chosen, and every button action
     * below captures it.
     */
    protected FunctionSelectorGUI(Player p, StorageView view, int slot, PearlClaim plugin) {
        super(p);

        if (plugin.getConfiguration().language == Language.ENGLISH) {

            Model model = new Model();
            model.setDisplayName("Select a Function");
            model.setSize(9);

            Button.create()
                    .madeOf(Material.CHEST)
                    .withName("&9Open Storage")
                    .addLine("&7Open a certain storage of")
                    .addLine("&7this claim.")
                    .inSlot(0)
                    .withAction(ClickType.LEFT, () -> {
                        // The storage choice needs an existing function to hand to the selector,
                        // so a slot with none first gets one, with "NONE" and an empty last
                        // argument. If the slot already has a function, that one is reused with
                        // its values kept.
                        if (!view.containsFunction(slot)) view.setFunction("NONE", slot, "");
                        // The selector receives the view's parent and that function to fill in;
                        // this menu does not lead back to the editor itself.
                        getP().openInventory(StorageSelector.newInstance(p, plugin, view.getParent(), view.getFunction(slot)).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.CHEST_MINECART)
                    .withName("&9Claim GUI")
                    .addLine("&7Open the main GUI of their claim")
                    .inSlot(1)
                    .withAction(ClickType.LEFT, () -> {
                        // Overwrites any function on the slot, passing "claimGUI" as the last
                        // argument, then opens a new editor for the same view so the change shows.
                        view.setFunction("NONE", slot, "claimGUI");
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.ENDER_EYE)
                    .withName("&9Close")
                    .addLine("&7Close the inventory")
                    .inSlot(2)
                    .withAction(ClickType.LEFT, () -> {
                        // Works like the claim GUI choice, but passes "closeGUI".
                        view.setFunction("NONE", slot, "closeGUI");
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.PAPER)
                    .withName("&9NONE")
                    .addLine("&7Set no function.")
                    .inSlot(3)
                    .withAction(ClickType.LEFT, () -> {
                        // NONE removes the slot's function object from the actions list instead of
                        // storing an entry; when the slot has no function, the button only returns
                        // to the editor.
                        if (view.containsFunction(slot)) view.getActionsList().remove(view.getFunction(slot));
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            construct(model);
        }

        // The Spanish branch repeats the English menu slot for slot, with translated text and
        // identical actions, so any change in behavior must be made in both branches.
        if (plugin.getConfiguration().language == Language.SPANISH) {

            Model model = new Model();
            model.setDisplayName("Selecciona una Función");
            model.setSize(9);

            Button.create()
                    .madeOf(Material.CHEST)
                    .withName("&9Abrir Mochila")
                    .addLine("&7Abre una mochila en particular")
                    .addLine("&7de este terreno.")
                    .inSlot(0)
                    .withAction(ClickType.LEFT, () -> {
                        if (!view.containsFunction(slot)) view.setFunction("NONE", slot, "");
                        getP().openInventory(StorageSelector.newInstance(p, plugin, view.getParent(), view.getFunction(slot)).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.CHEST_MINECART)
                    .withName("&9GUI de terreno")
                    .addLine("&7Abre el GUI principal del terreno")
                    .inSlot(1)
                    .withAction(ClickType.LEFT, () -> {
                        view.setFunction("NONE", slot, "claimGUI");
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.ENDER_EYE)
                    .withName("&9Cerrar")
                    .addLine("&7Cierra la interfaz")
                    .inSlot(2)
                    .withAction(ClickType.LEFT, () -> {
                        view.setFunction("NONE", slot, "closeGUI");
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            Button.create()
                    .madeOf(Material.PAPER)
                    .withName("&9Ninguna")
                    .addLine("&7No establece ninguna función.")
                    .inSlot(3)
                    .withAction(ClickType.LEFT, () -> {
                        if (view.containsFunction(slot)) view.getActionsList().remove(view.getFunction(slot));
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), view, plugin).getInventory());
                    })
                    .andAddToModel(model);

            construct(model);
        }

    }

    /**
     * Registers the menu for the player with the GUI manager; callers open its inventory
     * themselves, as the actions above do with openInventory.
     */
    public static FunctionSelectorGUI newInstance(Player player, StorageView storageView, int slot, PearlClaim plugin) {
        FunctionSelectorGUI gui = new FunctionSelectorGUI(player, storageView, slot, plugin);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

}
