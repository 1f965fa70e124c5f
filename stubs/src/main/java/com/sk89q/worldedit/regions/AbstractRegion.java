// Stand-in for WorldEdit's com.sk89q.worldedit.regions.AbstractRegion: a block region with bounds.
package com.sk89q.worldedit.regions;

import java.util.ArrayList;
import java.util.List;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;

public abstract class AbstractRegion implements Iterable<BlockVector3> {

    public abstract BlockVector3 getMinimumPoint();

    public abstract BlockVector3 getMaximumPoint();

    /**
     * The outline of the region seen from above, as x/z points: here the four corners of the
     * bounding rectangle (fewer when it is one block wide). maxPoints is not needed by a
     * rectangle and is ignored.
     */
    public List<BlockVector2> polygonize(int maxPoints) {
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        List<BlockVector2> points = new ArrayList<>();
        addOnce(points, BlockVector2.at(min.getX(), min.getZ()));
        addOnce(points, BlockVector2.at(min.getX(), max.getZ()));
        addOnce(points, BlockVector2.at(max.getX(), max.getZ()));
        addOnce(points, BlockVector2.at(max.getX(), min.getZ()));
        return points;
    }

    private static void addOnce(List<BlockVector2> points, BlockVector2 point) {
        if (!points.contains(point)) points.add(point);
    }
}
