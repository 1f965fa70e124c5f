// Stand-in of the Bukkit API, written for this project: a hostile mob.
package org.bukkit.entity;

public interface Monster extends LivingEntity {
}
