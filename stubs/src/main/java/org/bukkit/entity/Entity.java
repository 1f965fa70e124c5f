// Stand-in of the Bukkit API, written for this project: an entity in a world, implemented by the stand-in host.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, Nameable {
    EntityType getType();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    /** Removes the entity from its world. */
    void remove();

    /** False once removed. */
    boolean isValid();

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    boolean hasGravity();

    void setGravity(boolean gravity);

    boolean isInvulnerable();

    void setInvulnerable(boolean invulnerable);
}
