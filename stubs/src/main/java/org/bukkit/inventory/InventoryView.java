// Stand-in of the Bukkit API, written for this project: what a player sees with an inventory open:
// a top inventory and, below it, the player's own. Raw slots count the top first, then the bottom.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    /** Raw slot number of a click outside the window. */
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        // Bukkit throws on other out-of-range slots; this stub returns null for them.
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /**
     * The slot number inside its own inventory. For a player inventory below, the 27 storage rows come
     * first on screen (slots 9-35) and the hotbar last (slots 0-8).
     */
    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        if (getBottomInventory() instanceof PlayerInventory) {
            slot = slot < 27 ? slot + 9 : slot - 27;
        }
        return slot;
    }

    /** The raw slot that shows the given slot of the bottom inventory. */
    public int toRawBottomSlot(int slot) {
        int topSize = getTopInventory().getSize();
        if (getBottomInventory() instanceof PlayerInventory) {
            return topSize + (slot < 9 ? slot + 27 : slot - 9);
        }
        return topSize + slot;
    }

    public int countSlots() {
        int bottom = getBottomInventory() instanceof PlayerInventory ? 36 : getBottomInventory().getSize();
        return getTopInventory().getSize() + bottom;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    /**
     * Bukkit also reports result, armour, crafting and fuel slots; this stub never does.
     */
    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (getInventory(rawSlot) == null) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (rawSlot >= getTopInventory().getSize() && getBottomInventory() instanceof PlayerInventory
                && convertSlot(rawSlot) < 9) {
            return InventoryType.SlotType.QUICKBAR;
        }
        return InventoryType.SlotType.CONTAINER;
    }

    public void close() {
        getPlayer().closeInventory();
    }
}
