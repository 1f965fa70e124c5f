// Stand-in of the Bukkit API, written for this project: an entity with a body (mobs, armor stands, players).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    /** The position of the eyes, looking where the entity looks. */
    Location getEyeLocation();

    EntityEquipment getEquipment();
}
