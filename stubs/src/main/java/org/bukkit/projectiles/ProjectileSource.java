// Stand-in of the Bukkit API, written for this project: what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
