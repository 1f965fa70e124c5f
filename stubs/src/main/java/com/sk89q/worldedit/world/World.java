// Stand-in for WorldEdit's com.sk89q.worldedit.world.World: a world as WorldEdit/WorldGuard see it.
package com.sk89q.worldedit.world;

public interface World {

    String getName();
}
