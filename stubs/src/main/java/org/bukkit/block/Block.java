// Stand-in of the Bukkit API, written for this project: one block of a world, implemented by the stand-in host.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    void setType(Material type);

    boolean isEmpty();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    /** A snapshot of the block; a Container when the block holds an inventory. */
    BlockState getState();
}
