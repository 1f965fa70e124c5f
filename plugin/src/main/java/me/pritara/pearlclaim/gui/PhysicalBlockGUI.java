/*
 * Builds a 27-slot inventory menu for editing a claim's physical block item: showing it, renaming
 * it, adding, removing or editing lore lines, swapping the item, and going back to the claim
 * settings menu. Each menu instance holds three cursor positions: one for where a new line goes,
 * one for which line is removed and one for which line is edited. Moving a cursor or finishing an
 * edit never changes the open menu; reopen builds a new instance with the new cursor values and
 * opens its inventory. Text edits close the inventory, wait for one chat message through a
 * UserInput, then reopen on the main server thread.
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
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Each instance is built once for a fixed cursor state and registered with the plugin's GUI
 * manager in the constructor.
 */
public class PhysicalBlockGUI extends GUI {

    /**
     * The claim whose physical block is edited; every reopened menu reads the block from this
     * claim again.
     */
    private final SavedClaim claim;
    private final PearlClaim plugin;
    /**
     * The item shown and edited: the claim's block, or the coal-ore placeholder when the claim has
     * none.
     */
    private ItemStack block;
    private final Model model;
    /**
     * Lore cursors, zero-based. Add and edit values may be clamped in the assign methods before
     * the buttons' click actions read them.
     */
    private int addTrack, removeTrack, editTrack;

    private final String ENGLISH_TITLE = "Claim Block Editor";
    private final String SPANISH_TITLE = "Editor de Bloque de Reclamo";


    /**
     * The cursor values come from the caller and may be out of range; the add, remove and edit
     * button builders clamp or handle them while the model is filled.
     */
    protected PhysicalBlockGUI(Player p, SavedClaim claim, PearlClaim plugin, int addTrack, int removeTrack, int editTrack) {
        super(p);
        this.claim = claim;
        this.plugin = plugin;
        this.model = new Model();

        // The title is chosen once per instance from the configured language, with English as the
        // fallback.
        model.setDisplayName(assignTitle());
        model.setSize(27);

        this.addTrack = addTrack;
        this.removeTrack = removeTrack;
        this.editTrack = editTrack;

        // When the claim has no physical block, a coal ore named "Default Block" is shown instead.
        // That placeholder only reaches the claim if a name change or an added line stores it.
        block = claim.getPhysicalBlock(false, claim, plugin) == null ? new ItemBuilder(Material.COAL_ORE, "&7Default Block", 1).getRaw() : claim.getPhysicalBlock(false, claim, plugin);

        // The slots run 10, then 12 to 17. The remove and edit builders can clamp their cursors
        // while filling the model, so later click actions see the adjusted values.
        assignDisplayItem(block, 10);
        assignChangeNameButton(12);
        assignAddLineButton(13);
        assignRemoveLineButton(14);
        assignEditLineButton(15);
        assignChangeItemButton(16);
        assignBackButton(17);


        // Registration happens after construct, so the manager receives a menu whose buttons are
        // already in place.
        construct(model);
        plugin.getGUIManager().register(this, p);

    }

    private void assignChangeItemButton(int slot) {
        ButtonCreator creator = Button.create();
        creator.madeOf(Material.SLIME_BLOCK);
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            creator.withName("&6Change Item");
            creator.addLine("&7Click to change the item that will")
                    .addLine("&7be used as the physical block");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            creator.withName("&6Cambiar Objeto");
            creator.addLine("&7Haga clic para cambiar el objeto que se")
                    .addLine("&7utilizará como bloque físico");
        }
        creator.inSlot(slot);
        // Left click replaces the block with an item picked from the player's own inventory.
        creator.withAction(ClickType.LEFT, () -> {
            List<ItemStack> contents = new ArrayList<>();
            // Iterating a player inventory gives null for empty slots, and these are skipped so
            // the selector only lists real stacks.
            for(var item:   getP().getInventory()) {
                if(item == null) continue;
                contents.add(item);
            }
            final ItemSelectorGUI gui = new ItemSelectorGUI(getP(), plugin, contents);
            gui.setOnSelect(() -> {
                System.out.println(gui.getSelected().getType().name());
                // Items whose material is not solid are rejected with a message and a refusal
                // sound, and the claim keeps its current block.
                if(!gui.getSelected().getType().isSolid()) {
                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_A_BLOCK, null, getP()));
                    getP().playSound(getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    return;
                }
                // A clone is stored so the claim does not share the stack that still sits in the
                // player's inventory.
                claim.setPhysicalBlock(gui.getSelected().clone());
                getP().playSound(getP().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1 , 1);
                reopen(getP(), addTrack, removeTrack, editTrack);
            });
            // Backing out of the selector reopens this editor with the cursors unchanged.
            gui.setOnBack(() -> reopen(getP(), addTrack, removeTrack, editTrack));
            gui.build();
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 1, 1);
            getP().openInventory(gui.getInventory());
        });
        creator.andAddToModel(model);
    }

    /**
     * Builds a paper button whose lore lists the block's lines with "> " in front of the line at
     * editTrack. Left click moves the cursor down, right click moves it up, and shift-left opens a
     * chat prompt to replace that line.
     */
    private void assignEditLineButton(int slot) {
        ItemStack blockCopy = block.clone();
        // When the lore is empty, a single blank line is added so the button still shows one
        // selectable row. In that case editTrack is forced to 0, and past the end of a shorter
        // lore (after a removal) to the last line, so a stale cursor from a previous menu never
        // points past the end.
        List<String> lore = blockCopy.getItemMeta().getLore() == null ? new ArrayList<>() : blockCopy.getItemMeta().getLore();
        if(lore.size() == 0) {
            this.editTrack = 0;
            lore.add(" ");
        }
        // Example: editTrack 4 with a three-line lore becomes 2, the last line.
        if(editTrack >= lore.size()) this.editTrack = lore.size() - 1;
        for(int i = 0; i < lore.size(); i++) {
            if(editTrack == i) lore.set(i, "&f> &r " + lore.get(i));
            else lore.set(i, " " + lore.get(i));
        }

        ItemBuilder itemBuilder = new ItemBuilder(blockCopy);
        itemBuilder.resetLore();
        lore.forEach(itemBuilder::addLine);
        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);

        lore.forEach(button::addLine);
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            button.withName("&6Edit Line");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            button.withName("&6Editar Línea");
        }

        // Left click stops at the last row; otherwise it reopens with editTrack one higher. With a
        // three-line lore and editTrack 2, nothing happens.
        button.withAction(ClickType.LEFT, () -> {
            if(editTrack == lore.size()-1) return;
            reopen(getP(), addTrack,removeTrack, editTrack+1);
        });
        // Right click moves the cursor toward the first line and stops at 0.
        button.withAction(ClickType.RIGHT, () -> {
            if(editTrack == 0) return;
            reopen(getP(), addTrack,removeTrack, editTrack-1);
        });
        // Shift-left asks in chat for the text that replaces the line at editTrack.
        button.withAction(ClickType.SHIFT_LEFT, this::promptToEditLine);
        button.inSlot(slot).andAddToModel(model);
    }

    /**
     * Replaces the lore line at editTrack with the next chat message; typing "cancel" in any
     * letter case reopens the menu unchanged.
     */
    private void promptToEditLine() {
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            getP().sendMessage(Text.toChatColor("&aEnter the new line"));
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            getP().sendMessage(Text.toChatColor("&aIngresa la nueva línea"));
        }
        // onTick is left empty, so the input only reacts to the message callback.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {

            }
        };
        input.onMessage(() -> {
            if (input.getMessage().equalsIgnoreCase("cancel")) {
                // runTask moves the reopen onto the server's main thread, where Bukkit expects
                // inventory changes to happen. The blank title sent with a 20-tick stay replaces
                // whatever title is showing.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    reopen(getP(), addTrack, removeTrack, editTrack);
                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            // The input is removed before the lore is changed, so one prompt handles only one
            // message.
            Bukkit.getScheduler().runTask(plugin, () -> {
                input.remove(plugin.getUserInputHolder());
                ItemStack item = block;
                ItemMeta meta = item.getItemMeta();
                List<String> lore = item.getItemMeta().getLore() == null ? new ArrayList<>() : item.getItemMeta().getLore();
                // With an empty lore the task ends here, after the input was already removed and
                // without reopening the menu.
                if(lore.size() == 0) return;
                lore.set(editTrack, input.getMessage());
                meta.setLore(lore);
                item.setItemMeta(meta);
                reopen(getP(), addTrack, removeTrack, editTrack);
            });
        });
        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * Shows the lore with a marker row "&f> &r" inserted at addTrack, the place where a new line
     * will go. A lore of n lines gives n+1 rows, so addTrack can range from 0 (before the first
     * line) to n (after the last line).
     */
    private void assignAddLineButton(int slot) {
        ItemStack blockCopy = block.clone();
        List<String> lore = blockCopy.getItemMeta().getLore() == null ? new ArrayList<>() : blockCopy.getItemMeta().getLore();
        // An empty lore has only one possible position, so the cursor is reset to 0.
        if(lore.size() == 0) this.addTrack = 0;
        // If addTrack is past the end, insertLine appends the marker, so a stale cursor shows the
        // marker at the bottom.
        insertLine(lore, addTrack, "&f> &r");

        ItemBuilder itemBuilder = new ItemBuilder(blockCopy);
        itemBuilder.resetLore();
        lore.forEach(itemBuilder::addLine);
        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);

        lore.forEach(button::addLine);
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            button.withName("&6Add Line");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            button.withName("&6Añadir Línea");
        }

        // The bound uses lore.size() including the marker row. Example: three lines give four
        // rows, so left click stops at addTrack 3, the append position.
        button.withAction(ClickType.LEFT, () -> {
            if(addTrack == lore.size()-1) return;
            reopen(getP(), addTrack+1,removeTrack, this.editTrack);
        });
        button.withAction(ClickType.RIGHT, () -> {
            if(addTrack == 0) return;
            reopen(getP(), addTrack-1,removeTrack, this.editTrack);
        });
        button.withAction(ClickType.SHIFT_LEFT, this::promptToAddLine);
        button.inSlot(slot).andAddToModel(model);
    }

    /**
     * Uses the same cursor display as the edit button, with removeTrack; shift-left deletes the
     * marked line from the block's lore.
     */
    private void assignRemoveLineButton(int slot) {
        ItemStack blockCopy = block.clone();
        List<String> lore = blockCopy.getItemMeta().getLore() == null ? new ArrayList<>() : blockCopy.getItemMeta().getLore();
        if(lore.size() == 0) {
            this.removeTrack = 0;
            lore.add(" ");
        }
        // A cursor past the end of a shorter lore (after the item changed) goes to the last line.
        if(removeTrack >= lore.size()) this.removeTrack = lore.size() - 1;
        for(int i = 0; i < lore.size(); i++) {
            if(removeTrack == i) lore.set(i, "&f> &r " + lore.get(i));
            else lore.set(i, " " + lore.get(i));
        }

        ItemBuilder itemBuilder = new ItemBuilder(blockCopy);
        itemBuilder.resetLore();
        lore.forEach(itemBuilder::addLine);
        ButtonCreator button = Button.create();
        button.madeOf(Material.PAPER);

        lore.forEach(button::addLine);
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            button.withName("&6Remove Line");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            button.withName("&6Eliminar Línea");
        }
        // Left click moves the removal cursor down and stops at the last line; right click moves
        // it up and stops at 0.
        button.withAction(ClickType.LEFT, () -> {
            if(removeTrack == lore.size()-1) return;
            reopen(getP(), addTrack,removeTrack+1, editTrack);
        });
        button.withAction(ClickType.RIGHT, () -> {
            if(removeTrack == 0) return;
            reopen(getP(), addTrack,removeTrack-1, editTrack);
        });
        // Works on block's real lore, not on the display copy. An empty lore is left alone, which
        // also covers the blank placeholder row.
        button.withAction(ClickType.SHIFT_LEFT, () -> {
            ItemStack item = block;
            ItemMeta meta = item.getItemMeta();
            List<String> storedLore = item.getItemMeta().getLore() == null ? new ArrayList<>() : item.getItemMeta().getLore();
            if(storedLore.size() == 0) return;
            storedLore.remove(removeTrack);
            meta.setLore(storedLore);
            item.setItemMeta(meta);
            // After a removal the cursor moves up one line unless it is at the top. Example: three
            // lines with removeTrack 2 leaves two lines and reopens with removeTrack 1, the new
            // last line.
            if(removeTrack == 0) reopen(getP(), addTrack, removeTrack, editTrack);
            else reopen(getP(), addTrack, removeTrack - 1, editTrack);
        });
        button.inSlot(slot).andAddToModel(model);
    }

    /**
     * Left click opens a new claim settings menu for the same claim.
     */
    private void assignBackButton(int slot) {
        ButtonCreator creator = Button.create();
        creator.madeOf(Material.ARROW);
        if(plugin.getConfiguration().language == Language.ENGLISH) {
            creator.withName("&cBack");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
            creator.withName("&cRetroceder");
        }
        creator.withAction(ClickType.LEFT, () -> {
            getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin ,claim).getInventory());
        });
        creator.inSlot(slot).andAddToModel(model);
    }

    /**
     * The button is added only under English or Spanish; other language values give no rename
     * button.
     */
    private void assignChangeNameButton(int slot) {
        if(plugin.getConfiguration().language == Language.ENGLISH) Button.create().madeOf(Material.NAME_TAG).withName("&6Change DisplayName").inSlot(slot).withAction(ClickType.LEFT, this::promptToChangeDisplayName).andAddToModel(model);
        if(plugin.getConfiguration().language == Language.SPANISH) Button.create().madeOf(Material.NAME_TAG).withName("&6Cambiar Nombre").inSlot(slot).withAction(ClickType.LEFT, this::promptToChangeDisplayName).andAddToModel(model);
    }

    /**
     * Inserts the next chat message, with color codes converted, at addTrack, stores the block on
     * the claim and reopens with all three cursors at 0.
     */
    private void promptToAddLine() {
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            getP().sendMessage(Text.toChatColor("&aEnter the new line"));
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            getP().sendMessage(Text.toChatColor("&aIngrese la nueva línea"));
        }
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
                input.remove(plugin.getUserInputHolder());
                ItemStack item = block;
                ItemMeta meta = item.getItemMeta();
                List<String> lore = item.getItemMeta().getLore() == null ? new ArrayList<>() : item.getItemMeta().getLore();
                // Example: lore ["a","b"] with addTrack 1 becomes ["a", new, "b"]; addTrack 2 or
                // more appends.
                insertLine(lore, addTrack, Text.toChatColor(input.getMessage()));
                meta.setLore(lore);
                item.setItemMeta(meta);
                claim.setPhysicalBlock(item);
                // All cursors are reset because the line count changed and the old positions may
                // no longer line up.
                reopen(getP(), 0, 0, 0);
            });
        });
        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * Sets the block's display name to the next chat message; "cancel" in any letter case reopens
     * the menu with no change.
     */
    private void promptToChangeDisplayName() {
        getP().closeInventory();
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            getP().sendMessage(Text.toChatColor("&aEnter the new item's display name"));
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            getP().sendMessage(Text.toChatColor("&aIngresa el nombre de visualización del nuevo item"));
        }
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
                // The new name is applied through an ItemBuilder on block and the result is stored
                // on the claim before the menu reopens and reads it back.
                final ItemBuilder builder = new ItemBuilder(block);
                builder.updateName(input.getMessage());
                claim.setPhysicalBlock(builder.getRaw());
                reopen(getP(), addTrack, removeTrack, editTrack);
                input.remove(plugin.getUserInputHolder());
            });
        });

        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * The display item has no click actions; it only shows the current block.
     */
    private void assignDisplayItem(ItemStack item, int slot) {
        Button.create().madeOf(item).inSlot(slot).andAddToModel(model);
    }

    /**
     * Opens a new instance with the given cursors. The new menu rereads the claim's block and is
     * registered again with the GUI manager in its constructor.
     */
    public void reopen(Player p, int addTrack, int removeTrack, int editTrack) {
        PhysicalBlockGUI gui = new PhysicalBlockGUI(p, claim, plugin, addTrack, removeTrack, editTrack);
        p.openInventory(gui.getInventory());
    }

    /**
     * List.add(index, value) throws for an index beyond size, so a position at or past the end is
     * turned into an append instead. Example: size 2 with pos 5 appends at index 2.
     */
    private void insertLine(List<String> lore, int pos, String line) {
        if(pos >= lore.size()) {
            lore.add(line);
            return;
        }
        lore.add(pos, line);
    }

    /**
     * Any language other than Spanish gets the English title.
     */
    private String assignTitle() {
        if(plugin.getConfiguration().language == Language.SPANISH) return SPANISH_TITLE;
        return ENGLISH_TITLE;
    }
}
