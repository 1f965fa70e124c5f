// Stand-in of the Bukkit API, written for this project: spawning in a region (a world).
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface RegionAccessor {
    Entity spawnEntity(Location location, EntityType type);
}
