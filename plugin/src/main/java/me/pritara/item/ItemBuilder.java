package me.pritara.item;

import java.util.ArrayList;
import java.util.List;

import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds an {@link ItemStack} step by step: name, lore lines and flags. Names and lines are given
 * with '&' colour codes, which are translated through {@link Text#toChatColor(String)}.
 */
public class ItemBuilder {
    /**
     * This is the same object handed out by getRaw and passed to the ItemStack constructor; every
     * method changes it in place.
     */
    private final ItemStack item;

    /**
     * Starts a new item
     * @param material material of the item
     * @param name display name, with '&' colour codes
     * @param amount stack size; 0 is kept, so such an item is only handed out through {@link #get(int)}
     */
    public ItemBuilder(Material material, String name, int amount) {
        // The name goes on while the stack holds one item, then the requested amount is set.
        this.item = new ItemStack(material, 1);
        updateName(name);
        this.item.setAmount(amount);
    }

    /**
     * Works on an existing item. The item itself is changed, not a copy.
     * @param item {@link ItemStack} to edit
     */
    public ItemBuilder(ItemStack item) {
        this.item = item;
    }

    /**
     * Sets the display name
     * @param name name, with '&' colour codes
     * @return this
     */
    public ItemBuilder updateName(String name) {
        // Materials such as air have no meta, so each setter does nothing for them and still
        // returns this for chaining.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;

        // A null name clears the display name instead of being coloured.
        meta.setDisplayName(name == null ? null : Text.toChatColor(name));
        item.setItemMeta(meta);

        return this;
    }

    /**
     * Adds a line at the end of the lore
     * @param line lore line, with '&' colour codes
     * @return this
     */
    public ItemBuilder addLine(String line) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;

        // The lore is copied into a new list before the line is added, and a missing lore starts
        // empty.
        List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
        lore.add(Text.toChatColor(line));
        meta.setLore(lore);
        item.setItemMeta(meta);

        return this;
    }

    /**
     * Removes every lore line
     * @return this
     */
    public ItemBuilder resetLore() {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;

        meta.setLore(new ArrayList<>());
        item.setItemMeta(meta);

        return this;
    }

    /**
     * Adds an item flag, e.g. to hide attribute lines
     * @param flag {@link ItemFlag}
     * @return this
     */
    public ItemBuilder addItemFlag(ItemFlag flag) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return this;

        meta.addItemFlags(flag);
        item.setItemMeta(meta);

        return this;
    }

    /**
     * Gets the item being built, with the amount it was made with
     * @return the {@link ItemStack} itself
     */
    public ItemStack getRaw() {
        return item;
    }

    /**
     * Gets a copy of the item with another amount
     * @param amount stack size of the copy
     * @return new {@link ItemStack}
     */
    public ItemStack get(int amount) {
        // The clone keeps the builder's item unchanged. For example, get(16) returns a stack of 16
        // while getRaw keeps the amount the item was made with.
        ItemStack copy = item.clone();
        copy.setAmount(amount);

        return copy;
    }
}
