// Stand-in of the Bukkit API, written for this project: a set of item slots, implemented by the stand-in host.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    /** The stack in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /**
     * Puts the stacks in, filling partial stacks first and then empty slots; returns what did not fit,
     * by argument index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes up to the given amounts of similar stacks; returns what could not be removed. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /** The first empty slot, or -1. */
    int firstEmpty();

    boolean contains(Material material);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();

    void clear(int index);

    boolean isEmpty();

    List<HumanEntity> getViewers();

    InventoryType getType();

    /** The owner given when the inventory was made, or null. */
    InventoryHolder getHolder();
}
