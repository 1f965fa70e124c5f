// Stand-in for WorldEdit's com.sk89q.worldedit.regions.CuboidRegion: the box between two corners.
package com.sk89q.worldedit.regions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.sk89q.worldedit.math.BlockVector3;

public class CuboidRegion extends AbstractRegion {

    private final BlockVector3 min;
    private final BlockVector3 max;

    /** The corners may be given in any order. */
    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        // WorldEdit's CuboidRegion keeps both positions as given and returns them from getPos1 and
        // getPos2; this stub keeps only the sorted minimum and maximum corners.
        this.min = BlockVector3.at(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        this.max = BlockVector3.at(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    /** Every block of the box, x fastest, then z, then y. */
    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<>() {
            private int x = min.getX();
            private int y = min.getY();
            private int z = min.getZ();
            private boolean done = false;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public BlockVector3 next() {
                if (done) throw new NoSuchElementException();
                BlockVector3 current = BlockVector3.at(x, y, z);
                if (++x > max.getX()) {
                    x = min.getX();
                    if (++z > max.getZ()) {
                        z = min.getZ();
                        if (++y > max.getY()) done = true;
                    }
                }
                return current;
            }
        };
    }
}
