// Stand-in of the Bukkit API, written for this project: a player clicks a slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final SlotType slotType;
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private final Inventory clickedInventory;

    /**
     * A click on raw slot {@code rawSlot} of the view (top slots first, then the bottom inventory);
     * OUTSIDE clicks use slot -999.
     */
    public InventoryClickEvent(InventoryView view, SlotType type, int rawSlot, ClickType click) {
        super(view);
        this.slotType = type;
        this.rawSlot = rawSlot;
        this.click = click;
        this.whichSlot = type == SlotType.OUTSIDE ? rawSlot : view.convertSlot(rawSlot);
        this.clickedInventory = type == SlotType.OUTSIDE ? null : view.getInventory(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot number inside the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The inventory of the clicked slot; null for a click outside the window. */
    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    /** The stack now in the clicked slot (null when empty or outside). */
    public ItemStack getCurrentItem() {
        return slotType == SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
    }

    /** Puts the stack in the clicked slot. */
    public void setCurrentItem(ItemStack stack) {
        // A stack set for an outside click is dropped here, while Bukkit keeps it for
        // getCurrentItem to return.
        if (slotType != SlotType.OUTSIDE) {
            getView().setItem(rawSlot, stack);
        }
    }
}
