// Stand-in of the Bukkit API, written for this project: the worn and held items of a living entity.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
