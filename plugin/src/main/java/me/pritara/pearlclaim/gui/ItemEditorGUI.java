/*
 * Provides a 27-slot editor for one item held by a StorageView's editor. It shows the item, offers
 * buttons to rename it and to add, remove or edit lore lines, and has a back button to
 * StorageFuncEditor. Each lore button keeps its own cursor, addTrack, removeTrack and editTrack,
 * drawn as a "&f> &r" marker in that button's lore. Left and right clicks move a cursor by
 * building a new editor through reopen with the changed value, so an instance's cursors stay fixed
 * after construction. Text edits close the inventory and read one chat message through a UserInput
 * submitted to the plugin's input holder. The reply is applied on the main thread and the editor
 * reopened, while "cancel" reopens it unchanged.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.List;

import me.pritara.dialog.UserInput;
import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemEditorGUI extends GUI {

    private final PearlClaim plugin;
    /**
     * Index of the edited item within the view's editor; every button reads the item through this
     * index, and every rebuilt editor gets the same value.
     */
    private int viewSlot;

    /**
     * Cursor for the add-line button: the index where a new line is inserted, which may equal the
     * lore size to append at the end.
     */
    private int addTrack;
    /**
     * Cursor for the remove-line button: the index of the line that a shift-left click deletes.
     */
    private int removeTrack;
    /**
     * Cursor for the edit-line button: the index of the line that a chat reply replaces.
     */
    private int editTrack;

    private final Model model;
    private final StorageView view;

    private static final String ENGLISH_TITLE = "Item Editor";
    private static final String SPANISH_TITLE = "Editor de Item";


    /**
     * The cursors are used as given, except that the assign methods below reset a cursor to 0 when
     * the item has no lore.
     */
    protected ItemEditorGUI(Player p, PearlClaim plugin, int slot, StorageView view, int addTrack, int removeTrack, int editTrack) {
        super(p);

        this.plugin = plugin;
        this.viewSlot = slot;
        this.view = view;

        this.addTrack = addTrack;
        this.removeTrack = removeTrack;
        this.editTrack = editTrack;

        this.model = new Model();
        this.model.setSize(27);

        // Assign Title
        assignTitle();

        // Assign Item Button
        assignDisplayItem(view.requestEditor().getItem(viewSlot),10);

        // Assign Rename Item
        assignChangeNameButton(12);

        // Assign Add Line
        assignAddLineButton(13);

        // Assign Remove Line
        assignRemoveLineButton(14);

        // Assign Edit Line
        assignEditLineButton(15);

        // Assign Back Button
        assignBackButton(17);

        // Construct Final GUI
        construct(this.model);
    }

    private void assignEditLineButton(int slot) {
        // The lore is read from a clone, and only the button's lines get the markers added below.
        ItemStack instance = view.requestEditor().getItem(viewSlot).clone();

        List<String> lore = instance.getItemMeta().getLore() == null ? new ArrayList<>() : instance.getItemMeta().getLore();

        // With no lore, the cursor is forced to 0 and a blank row is shown, so the button still
        // displays one selectable line.
        if (lore.size() == 0) {
            this.editTrack = 0;
            lore.add(" ");
        }

        // Marks the cursor line and indents every other line by one space: lore ["A","B"] with
        // editTrack 1 becomes [" A", "&f> &r B"].
        for (int i = 0; i < lore.size(); i++) {
            if (this.editTrack == i) lore.set(i, "&f> &r " + lore.get(i));
            else lore.set(i, " " + lore.get(i));
        }

        ItemBuilder builder = new ItemBuilder(instance);
        builder.resetLore();
        lore.forEach(builder::addLine);

        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);
        lore.forEach(button::addLine);

        if (plugin.getConfiguration().language == Language.ENGLISH) button.withName("&6Edit Line");
        if (plugin.getConfiguration().language == Language.SPANISH) button.withName("&6Editar Línea");

        // Left moves the cursor down and stops at lore.size() - 1, the last shown line; for empty
        // lore that is the placeholder row at 0.
        button.withAction(ClickType.LEFT, () -> {
            if (this.editTrack == lore.size() - 1) return;
            reopen(getP(), addTrack, removeTrack, editTrack + 1);
        });

        // Right moves the cursor up and stops at 0.
        button.withAction(ClickType.RIGHT, () -> {
            if (this.editTrack == 0) return;
            reopen(getP(), addTrack, removeTrack, editTrack - 1);
        });

        button.withAction(ClickType.SHIFT_LEFT, this::promptToEditLine);

        button.inSlot(slot).andAddToModel(model);
    }

    private void promptToEditLine() {
        // Send Message to player.
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) getP().sendMessage(Text.toChatColor("&aEnter the new line"));
        if (plugin.getConfiguration().language == Language.SPANISH) getP().sendMessage(Text.toChatColor("&aIngresa la nueva línea"));

        // Read the new line from chat.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {

            }
        };

        // The message is compared ignoring case, so "Cancel" also aborts. Aborting reopens the
        // editor with the same cursors, removes the input and shows an empty title for 20 ticks.
        input.onMessage(() -> {
            if (input.getMessage().equalsIgnoreCase("cancel")) {
                Bukkit.getScheduler().runTask(plugin, () -> {

                    reopen(getP(), addTrack, removeTrack, editTrack);

                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            // The reply is applied inside runTask, so the item change and the reopen happen on the
            // main server thread.
            Bukkit.getScheduler().runTask(plugin, () -> {

                // Remove player from input execution
                input.remove(plugin.getUserInputHolder());

                // Change The line:
                ItemStack stack = view.requestEditor().getItem(viewSlot);
                ItemMeta meta = stack.getItemMeta();
                List<String> lore = stack.getItemMeta().getLore() == null ? new ArrayList<>() : stack.getItemMeta().getLore();

                // With no stored lore there is no line to replace, and the task ends here.
                if (lore.size() == 0) return;

                // The message goes through Text.toChatColor before it replaces the line at
                // editTrack. The meta is then set back on the stack returned by the editor.
                lore.set(editTrack, Text.toChatColor(input.getMessage()));
                meta.setLore(lore);
                stack.setItemMeta(meta);

                reopen(getP(), addTrack, removeTrack, editTrack);
            });
        });

        // Submits the prepared input for this player to the plugin's input holder; both callbacks
        // above remove it again.
        plugin.getUserInputHolder().submit(getP(), input);
    }

    private void assignAddLineButton(int slot) {
        ItemStack instance = view.requestEditor().getItem(viewSlot).clone();

        List<String> lore = instance.getItemMeta().getLore() == null ? new ArrayList<>() : instance.getItemMeta().getLore();

        // Empty lore has only one insertion point, so the cursor is reset to 0.
        if (lore.size() == 0) this.addTrack = 0;

        // The marker is inserted as its own line at the cursor: lore ["A","B"] with addTrack 1
        // becomes ["A","&f> &r","B"], and with addTrack 2 the marker is appended after "B".
        insertLine(lore, addTrack, "&f> &r");

        ItemBuilder builder = new ItemBuilder(instance);
        builder.resetLore();
        lore.forEach(builder::addLine);

        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);
        lore.forEach(button::addLine);

        if (plugin.getConfiguration().language == Language.ENGLISH) button.withName("&6Add Line");
        if (plugin.getConfiguration().language == Language.SPANISH) button.withName("&6Añadir Línea");

        button.withAction(ClickType.LEFT, () -> {
            // lore already includes the marker line, so with two original lines the cursor can
            // reach 2, the position after the last line.
            if (this.addTrack == lore.size() - 1) return;
            reopen(getP(), addTrack + 1, removeTrack, editTrack);
        });

        button.withAction(ClickType.RIGHT, () -> {
            if (this.addTrack == 0) return;
            reopen(getP(), addTrack - 1, removeTrack, editTrack);
        });

        button.withAction(ClickType.SHIFT_LEFT, this::promptToAddLine);

        button.inSlot(slot).andAddToModel(model);
    }

    private void promptToAddLine() {
        // Send Message to player.
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) getP().sendMessage(Text.toChatColor("&aEnter the new line"));
        if (plugin.getConfiguration().language == Language.SPANISH) getP().sendMessage(Text.toChatColor("&aIngrese la nueva línea"));

        // Read the new line from chat.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {

            }
        };

        input.onMessage(() -> {
            if (input.getMessage().equalsIgnoreCase("cancel")) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    reopen(getP(), addTrack, removeTrack, editTrack);

                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {

                // Remove player from input execution
                input.remove(plugin.getUserInputHolder());

                // Insert the line:
                ItemStack stack = view.requestEditor().getItem(viewSlot);
                ItemMeta meta = stack.getItemMeta();
                List<String> lore = stack.getItemMeta().getLore() == null ? new ArrayList<>() : stack.getItemMeta().getLore();

                // Inserts at the cursor, or appends when the cursor is past the end, then reopens
                // with all three cursors back at 0 because the line indices have shifted.
                insertLine(lore, addTrack, Text.toChatColor(input.getMessage()));
                meta.setLore(lore);
                stack.setItemMeta(meta);

                reopen(getP(), 0, 0, 0);
            });
        });

        plugin.getUserInputHolder().submit(getP(), input);
    }

    private void assignRemoveLineButton(int slot) {
        ItemStack instance = view.requestEditor().getItem(viewSlot).clone();

        List<String> lore = instance.getItemMeta().getLore() == null ? new ArrayList<>() : instance.getItemMeta().getLore();

        // Draws the cursor the same way as the edit button, with a blank row for empty lore.
        if (lore.size() == 0) {
            this.removeTrack = 0;
            lore.add(" ");
        }

        for (int i = 0; i < lore.size(); i++) {
            if (this.removeTrack == i) lore.set(i, "&f> &r " + lore.get(i));
            else lore.set(i, " " + lore.get(i));
        }

        ItemBuilder builder = new ItemBuilder(instance);
        builder.resetLore();
        lore.forEach(builder::addLine);

        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);
        lore.forEach(button::addLine);

        if (plugin.getConfiguration().language == Language.ENGLISH) button.withName("&6Remove Line");
        if (plugin.getConfiguration().language == Language.SPANISH) button.withName("&6Eliminar Línea");

        button.withAction(ClickType.LEFT, () -> {
            if (this.removeTrack == lore.size() - 1) return;
            reopen(getP(), addTrack, removeTrack + 1, editTrack);
        });

        button.withAction(ClickType.RIGHT, () -> {
            if (this.removeTrack == 0) return;
            reopen(getP(), addTrack, removeTrack - 1, editTrack);
        });

        // Shift-left deletes the cursor line at once, with no chat prompt, and reads the stored
        // item rather than the marked clone.
        button.withAction(ClickType.SHIFT_LEFT, () -> {
            ItemStack stack = view.requestEditor().getItem(viewSlot);
            ItemMeta meta = stack.getItemMeta();
            List<String> storedLore = stack.getItemMeta().getLore() == null ? new ArrayList<>() : stack.getItemMeta().getLore();

            if (storedLore.size() == 0) return;

            // removeTrack is an int, so List.remove(int) removes by index, not by value.
            storedLore.remove(removeTrack);
            meta.setLore(storedLore);
            stack.setItemMeta(meta);

            // After a removal the cursor steps back one line to stay inside the shorter list: with
            // three lines and removeTrack 2, the third line is removed and the editor reopens at
            // 1. A cursor at 0 stays at 0.
            if (removeTrack == 0) reopen(getP(), addTrack, removeTrack, editTrack);
            else reopen(getP(), addTrack, removeTrack - 1, editTrack);
        });

        button.inSlot(slot).andAddToModel(model);
    }

    private void assignBackButton(int slot) {
        ButtonCreator button = Button.create();
        button.madeOf(Material.ARROW);

        if (plugin.getConfiguration().language == Language.ENGLISH) button.withName("&cBack");
        if (plugin.getConfiguration().language == Language.SPANISH) button.withName("&cRetroceder");

        button.withAction(ClickType.LEFT, () -> {
            // Goes back to a new StorageFuncEditor for the same view; the cursors are not carried
            // over.
            getP().openInventory(StorageFuncEditor.newInstance(getP(), this.view, plugin).getInventory());
        });
        button.inSlot(slot).andAddToModel(model);
    }

    private void assignChangeNameButton(int slot) {
        // The language branches differ only in the label; both start the same chat rename prompt.
        if (plugin.getConfiguration().language == Language.ENGLISH) {

            // Assign Change Name Button
            Button.create()
                    .madeOf(Material.NAME_TAG)
                    .withName("&6Change DisplayName")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, this::promptToChangeDisplayName)
                    .andAddToModel(model);

        }

        if (plugin.getConfiguration().language == Language.SPANISH) {

            // Assign Change Name Button
            Button.create()
                    .madeOf(Material.NAME_TAG)
                    .withName("&6Cambiar Nombre")
                    .inSlot(slot)
                    .withAction(ClickType.LEFT, this::promptToChangeDisplayName)
                    .andAddToModel(model);

        }
    }

    private void promptToChangeDisplayName() {
        // Send Message to player.
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) getP().sendMessage(Text.toChatColor("&aEnter the new item's display name"));
        if (plugin.getConfiguration().language == Language.SPANISH) getP().sendMessage(Text.toChatColor("&aIngresa el nombre de visualización del nuevo item"));

        // Change Item DisplayName.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {

            }
        };

        input.onMessage(() -> {
            if (input.getMessage().equalsIgnoreCase("cancel")) {
                Bukkit.getScheduler().runTask(plugin, () -> {

                    reopen(getP(), addTrack, removeTrack, editTrack);

                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            // The message is passed to updateName as typed, and the builder's result is written
            // back with setItem at viewSlot. Unlike in the lore prompts, the input is removed only
            // after the editor reopens.
            Bukkit.getScheduler().runTask(plugin, () -> {

                ItemBuilder builder = new ItemBuilder(view.requestEditor().getItem(viewSlot));
                builder.updateName(input.getMessage());

                view.requestEditor().setItem(viewSlot, builder.getRaw());

                reopen(getP(), addTrack, removeTrack, editTrack);

                // Remove player from input execution
                input.remove(plugin.getUserInputHolder());
            });
        });

        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * The edited item itself is shown here, with no click action.
     */
    private void assignDisplayItem(ItemStack item, int slot) {
        Button.create().madeOf(item).inSlot(slot).andAddToModel(model);
    }

    /**
     * Any language other than English or Spanish leaves the title unset.
     */
    private void assignTitle() {
        if (plugin.getConfiguration().language == Language.ENGLISH) this.model.setDisplayName(ENGLISH_TITLE);
        if (plugin.getConfiguration().language == Language.SPANISH) this.model.setDisplayName(SPANISH_TITLE);
    }

    /**
     * Builds the editor with the given starting cursors and registers it with the GUI manager for
     * p, but does not open it.
     */
    public static ItemEditorGUI newInstance(Player p, PearlClaim plugin, int slot, StorageView view, int addTrack, int removeTrack, int editTrack) {
        ItemEditorGUI gui = new ItemEditorGUI(p, plugin, slot, view, addTrack, removeTrack, editTrack);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

    /**
     * Builds a replacement editor for the same item and view with the given cursors, registers it,
     * and opens it for this GUI's own player, getP().
     */
    public void reopen(Player player, int addTrack, int removeTrack, int editTrack) {
        ItemEditorGUI gui = new ItemEditorGUI(getP(), plugin, viewSlot, this.view, addTrack, removeTrack, editTrack);
        plugin.getGUIManager().register(gui, getP());
        getP().openInventory(gui.getInventory());
    }

    /**
     * Appends when index is at or past the end, otherwise inserts before the line now at index;
     * with two lines and index 5, the line becomes the third. A negative index would make List.add
     * throw IndexOutOfBoundsException, and the right-click handlers avoid that by stopping at 0.
     */
    private void insertLine(List<String> lore, int index, String line) {
        if (index >= lore.size()) lore.add(line);
        else lore.add(index, line);
    }

}
