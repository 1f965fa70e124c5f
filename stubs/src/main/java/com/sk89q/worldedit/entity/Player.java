// Stand-in for WorldEdit's com.sk89q.worldedit.entity.Player: a player as WorldEdit sees it.
package com.sk89q.worldedit.entity;

import com.sk89q.worldedit.world.World;

public interface Player {

    /** The world the player is in now. */
    World getWorld();
}
