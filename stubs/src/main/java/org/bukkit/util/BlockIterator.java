// Stand-in of the Bukkit API, written for this project: walks the blocks a straight line passes through,
// in order, starting with the block of the start point.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {
    /** Length walked when no maximum is given (maxDistance 0). */
    private static final int NO_LIMIT = 200;

    private final World world;
    private final double maxDistance;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;
    private double nextX;
    private double nextY;
    private double nextZ;
    private int blockX;
    private int blockY;
    private int blockZ;
    private boolean first = true;
    private boolean finished;

    /**
     * Walks from start (raised by yOffset) along direction for maxDistance blocks (0 = no set limit).
     */
    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        this.world = world;
        // A maxDistance of 0 walks at most 200 blocks in this stub, while Bukkit's BlockIterator
        // takes 0 as no limit at all.
        this.maxDistance = maxDistance > 0 ? maxDistance : NO_LIMIT;
        double sx = start.getX();
        double sy = start.getY() + yOffset;
        double sz = start.getZ();
        blockX = (int) Math.floor(sx);
        blockY = (int) Math.floor(sy);
        blockZ = (int) Math.floor(sz);
        double length = direction.length();
        double dx = length == 0 || Double.isNaN(length) ? 0 : direction.getX() / length;
        double dy = length == 0 || Double.isNaN(length) ? 0 : direction.getY() / length;
        double dz = length == 0 || Double.isNaN(length) ? 0 : direction.getZ() / length;
        stepX = (int) Math.signum(dx);
        stepY = (int) Math.signum(dy);
        stepZ = (int) Math.signum(dz);
        deltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        deltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        nextX = firstCrossing(sx, blockX, stepX, deltaX);
        nextY = firstCrossing(sy, blockY, stepY, deltaY);
        nextZ = firstCrossing(sz, blockZ, stepZ, deltaZ);
        if (stepX == 0 && stepY == 0 && stepZ == 0) {
            nextX = Double.POSITIVE_INFINITY;
        }
    }

    /** Walks from the start location along its own direction. */
    public BlockIterator(Location start, double yOffset, int maxDistance) {
        this(start.getWorld(), start.toVector(), start.getDirection(), yOffset, maxDistance);
    }

    /** Walks from the entity's eyes along where it looks, for maxDistance blocks. */
    public BlockIterator(LivingEntity entity, int maxDistance) {
        this(entity.getEyeLocation(), 0, maxDistance);
    }

    private static double firstCrossing(double position, int block, int step, double delta) {
        if (step > 0) {
            return (block + 1 - position) * delta;
        }
        if (step < 0) {
            return (position - block) * delta;
        }
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public boolean hasNext() {
        if (first) {
            return true;
        }
        if (finished) {
            return false;
        }
        return Math.min(nextX, Math.min(nextY, nextZ)) <= maxDistance;
    }

    @Override
    public Block next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more blocks");
        }
        if (first) {
            first = false;
            return world.getBlockAt(blockX, blockY, blockZ);
        }
        if (nextX <= nextY && nextX <= nextZ) {
            blockX += stepX;
            nextX += deltaX;
        } else if (nextY <= nextZ) {
            blockY += stepY;
            nextY += deltaY;
        } else {
            blockZ += stepZ;
            nextZ += deltaZ;
        }
        if (blockY < -2048 || blockY > 2048) {
            finished = true;
        }
        return world.getBlockAt(blockX, blockY, blockZ);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove");
    }
}
