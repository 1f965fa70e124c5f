// Stand-in of the Bukkit API, written for this project: a human (player) with an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** Opens the inventory as the top of a new view and returns that view. */
    InventoryView openInventory(Inventory inventory);

    /** The open view; the player's own crafting view when nothing is open. */
    InventoryView getOpenInventory();

    void closeInventory();
}
