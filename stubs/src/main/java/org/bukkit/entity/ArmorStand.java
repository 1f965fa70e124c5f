// Stand-in of the Bukkit API, written for this project: an armor stand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    boolean isVisible();

    void setVisible(boolean visible);
}
