// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion:
// a named area of a world.
package com.sk89q.worldguard.protection.regions;

import java.util.List;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {

    private final String id;

    protected ProtectedRegion(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract BlockVector3 getMinimumPoint();

    public abstract BlockVector3 getMaximumPoint();

    public abstract boolean contains(BlockVector3 position);

    /** True if the column at the x/z point, at the region's lowest y, lies in the region. */
    public boolean contains(BlockVector2 position) {
        return contains(BlockVector3.at(position.getX(), getMinimumPoint().getY(), position.getZ()));
    }

    /** True if any of the x/z points lies in the region seen from above. */
    public boolean containsAny(List<BlockVector2> positions) {
        for (BlockVector2 position : positions) {
            if (contains(position)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return id + " " + getMinimumPoint() + "-" + getMaximumPoint();
    }
}
