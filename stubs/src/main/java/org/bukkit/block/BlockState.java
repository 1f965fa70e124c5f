// Stand-in of the Bukkit API, written for this project: a snapshot of a block, implemented by the stand-in host.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();

    World getWorld();

    Location getLocation();

    Material getType();

    void setType(Material type);

    int getX();

    int getY();

    int getZ();
}
