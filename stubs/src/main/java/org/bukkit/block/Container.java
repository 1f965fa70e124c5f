// Stand-in of the Bukkit API, written for this project: the state of a block that holds an inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
