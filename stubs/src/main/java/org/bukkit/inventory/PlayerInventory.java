// Stand-in of the Bukkit API, written for this project: a player's own inventory.
// Slots 0-8 are the hotbar, 9-35 the main storage, 36-39 armour (boots to helmet), 40 the off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    @Override
    HumanEntity getHolder();
}
