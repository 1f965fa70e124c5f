/*
 * Static helpers for block regions in a Bukkit world: finding a non-air block near a region's
 * centre, collecting dropped items in a box, launching an entity toward a point, tracing a box's
 * faces or edges with coloured dust, and testing whether a location lies in a box. Regions are
 * given as two corner locations in either order, and each method first reduces them to minimum and
 * maximum coordinates. The four drawing methods choose which blocks and faces to mark and pass
 * each one to drawDustParticle, which turns a block and a face into a point and spawns the dust
 * there.
 */
package me.pritara.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class WorldUtils {

    /**
     * Returns the block at the region's integer midpoint when that block is not air. Otherwise it
     * scans every block in the region, for example 1,000 lookups for a 10×10×10 region, and
     * returns the non-air block nearest that midpoint. It returns null when the whole region is
     * air.
     */
    public static Block getCenterBlock(Location corner1, Location corner2) {
        // Get the minimum and maximum coordinates of the bounding box
        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

        // Calculate the center block
        int centerX = minX + (maxX - minX) / 2;
        int centerY = minY + (maxY - minY) / 2;
        int centerZ = minZ + (maxZ - minZ) / 2;
        // Integer division rounds toward the lower corner on even spans: minX 0 and maxX 3 give
        // centerX 0 + 3/2 = 1. Lookups use corner1's world only.
        Block centerBlock = corner1.getWorld().getBlockAt(centerX, centerY, centerZ);

        // If the center block is not an air block, return it
        if (centerBlock.getType() != Material.AIR) {
            return centerBlock;
        }

        // Otherwise, find the closest non-air block to the center
        Block closestBlock = null;
        // Squared distance is enough for picking the nearest block and avoids a square root per
        // block.
        double closestDistance = Double.MAX_VALUE;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block block = corner1.getWorld().getBlockAt(x, y, z);
                    // Only the exact type AIR is skipped, so any other material can be chosen.
                    if (block.getType() != Material.AIR) {
                        double distance = centerBlock.getLocation().distanceSquared(block.getLocation());
                        // Strict less-than keeps the first block found at the smallest distance.
                        // Since the loops count x, then y, then z upward, ties go to the lowest x,
                        // then y, then z.
                        if (distance < closestDistance) {
                            closestBlock = block;
                            closestDistance = distance;
                        }
                    }
                }
            }
        }
        // Null only when every block in the region is AIR.
        return closestBlock;
    }

    /**
     * Searches loc1's world using a box built from the exact coordinates of both points, not whole
     * blocks. BoundingBox.of accepts the corners in either order. Only entities that are dropped
     * Item entities are returned; everything else in the box is discarded.
     */
    public static List<Item> getItemsBetweenLocations(Location loc1, Location loc2) {
        World world = loc1.getWorld();
        BoundingBox bbox = BoundingBox.of(loc1, loc2);
        List<Entity> entities = new ArrayList<>(world.getNearbyEntities(bbox));
        List<Item> items = new ArrayList<>();

        for (Entity entity : entities) {
            if (entity instanceof Item) {
                items.add((Item) entity);
            }
        }

        return items;
    }

    /**
     * Sets the velocity rather than adding to it, so any motion the entity had is replaced. power
     * is the resulting speed in blocks per tick.
     */
    public static void throwEntityToLocation(Entity entity, Location location, double power) {

        // Direction is from the entity towards the target, scaled to length equal to power. The
        // distance to the target does not affect speed, so a farther target is not thrown harder.
        // An entity already at the target has no direction to be thrown in, so it is left as it is.
        if (location.toVector().equals(entity.getLocation().toVector())) return;
        Vector throwVector = location.toVector().subtract(entity.getLocation().toVector()).normalize().multiply(power);
        entity.setVelocity(throwVector);

    }

    /**
     * Marks the outside surface of the block region: each block in the boundary layer gets a dust
     * point on its face that points away from the region. Edge and corner blocks are reached by
     * several loops and get one point per outward face. For a 3×3×3 region that is 9 + 9 points on
     * the bottom and top plus 3 layers of 12 on the sides, 54 in all, each spawned thickness
     * times.
     */
    public static void drawOuterParticleBox(Player player, Location lowPoint, Location highPoint, Color color, int thickness) {
        // get the world of the player and the minimum and maximum coordinates of the box
        World world = player.getWorld();
        // Particles go to the player's world, not the corners' world. Because they are spawned
        // through World, other players nearby see them as well.
        int minX = Math.min(lowPoint.getBlockX(), highPoint.getBlockX());
        int minY = Math.min(lowPoint.getBlockY(), highPoint.getBlockY());
        int minZ = Math.min(lowPoint.getBlockZ(), highPoint.getBlockZ());
        int maxX = Math.max(lowPoint.getBlockX(), highPoint.getBlockX());
        int maxY = Math.max(lowPoint.getBlockY(), highPoint.getBlockY());
        int maxZ = Math.max(lowPoint.getBlockZ(), highPoint.getBlockZ());

        // draw the bottom and top of the box
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                drawDustParticle(world , world.getBlockAt(x, minY, z), BlockFace.DOWN, color, thickness);
                drawDustParticle(world , world.getBlockAt(x, maxY, z), BlockFace.UP, color, thickness);
            }
        }

        // draw the sides of the box that are facing outward
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                drawDustParticle(world , world.getBlockAt(x, y, minZ), BlockFace.NORTH, color, thickness);
                drawDustParticle(world , world.getBlockAt(x, y, maxZ), BlockFace.SOUTH, color, thickness);
            }
            for (int z = minZ; z <= maxZ; z++) {
                drawDustParticle(world , world.getBlockAt(minX, y, z), BlockFace.WEST, color, thickness);
                drawDustParticle(world , world.getBlockAt(maxX, y, z), BlockFace.EAST, color, thickness);
            }
        }
    }

    /**
     * Marks an inner shell: the region is shrunk by thickness blocks on every side, and each block
     * on that shell gets a point on the face turned back toward the middle. thickness therefore
     * sets both the inset in blocks and the particle count per point. For x 0..4 with thickness 1,
     * x runs 1..3. For x 0..1 with thickness 1, the loop runs 1..0, so nothing is drawn.
     */
    public static void drawInnerParticleBox(Player player, Location lowPoint, Location highPoint, Color color, int thickness) {
        World world = player.getWorld();
        int minX = Math.min(lowPoint.getBlockX(), highPoint.getBlockX());
        int minY = Math.min(lowPoint.getBlockY(), highPoint.getBlockY());
        int minZ = Math.min(lowPoint.getBlockZ(), highPoint.getBlockZ());
        int maxX = Math.max(lowPoint.getBlockX(), highPoint.getBlockX());
        int maxY = Math.max(lowPoint.getBlockY(), highPoint.getBlockY());
        int maxZ = Math.max(lowPoint.getBlockZ(), highPoint.getBlockZ());

        // Draw the bottom and top faces of the box
        for (int x = minX + thickness; x <= maxX - thickness; x++) {
            // For each inset column, one point goes on the top face of the lower layer and one on
            // the bottom face of the upper layer.
            for (int z = minZ + thickness; z <= maxZ - thickness; z++) {
                drawDustParticle(world, world.getBlockAt(x, minY + thickness, z), BlockFace.UP, color, thickness);
                drawDustParticle(world, world.getBlockAt(x, maxY - thickness, z), BlockFace.DOWN, color, thickness);
            }
        }

        // Draw the side faces of the box
        for (int y = minY + thickness; y <= maxY - thickness; y++) {
            // These loops reach every inner-shell block on the four sides once per y layer; blocks
            // at the shell's edges are marked on more than one face.
            for (int x = minX + thickness; x <= maxX - thickness; x++) {
                drawDustParticle(world, world.getBlockAt(x, y, minZ + thickness), BlockFace.SOUTH, color, thickness);
                drawDustParticle(world, world.getBlockAt(x, y, maxZ - thickness), BlockFace.NORTH, color, thickness);
            }
            for (int z = minZ + thickness; z <= maxZ - thickness; z++) {
                drawDustParticle(world, world.getBlockAt(minX + thickness, y, z), BlockFace.EAST, color, thickness);
                drawDustParticle(world, world.getBlockAt(maxX - thickness, y, z), BlockFace.WEST, color, thickness);
            }
        }
    }

    /**
     * Traces the twelve edges of the region instead of its surfaces: one point at each of the
     * eight corners, then runs along x, y and z. Each corner point sits on its block's top face
     * for the lower corners and its bottom face for the upper ones.
     */
    public static void drawInnerParticleBoxLines(Player player, Location lowPoint, Location highPoint, Color color, int thickness) {
        // get the world of the player and the minimum and maximum coordinates of the box
        World world = player.getWorld();
        int minX = Math.min(lowPoint.getBlockX(), highPoint.getBlockX());
        int minY = Math.min(lowPoint.getBlockY(), highPoint.getBlockY());
        int minZ = Math.min(lowPoint.getBlockZ(), highPoint.getBlockZ());
        int maxX = Math.max(lowPoint.getBlockX(), highPoint.getBlockX());
        int maxY = Math.max(lowPoint.getBlockY(), highPoint.getBlockY());
        int maxZ = Math.max(lowPoint.getBlockZ(), highPoint.getBlockZ());

        // draw the corners of the box
        drawDustParticle(world , world.getBlockAt(minX, minY, minZ), BlockFace.UP, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, minY, minZ), BlockFace.UP, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, maxY, minZ), BlockFace.DOWN, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, maxY, minZ), BlockFace.DOWN, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, minY, maxZ), BlockFace.UP, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, minY, maxZ), BlockFace.UP, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, maxY, maxZ), BlockFace.DOWN, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, maxY, maxZ), BlockFace.DOWN, color, thickness);

        // draw the edges of the box
        for (int x = minX + thickness; x <= maxX - thickness; x++) {
            // Edge runs skip thickness blocks at each end, while the corners above sit at the full
            // region corners. For x 0..5 with thickness 1 the run covers 1..4 and meets the
            // corners; with thickness 2 it covers only 2..3, leaving x 1 and 4 empty.
            drawDustParticle(world , world.getBlockAt(x, minY, minZ), BlockFace.UP, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, maxY, minZ), BlockFace.DOWN, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, minY, maxZ), BlockFace.UP, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, maxY, maxZ), BlockFace.DOWN, color, thickness);
        }
        // The four vertical edges are marked on their east or west faces.
        for (int y = minY + thickness; y <= maxY - thickness; y++) {
            drawDustParticle(world , world.getBlockAt(minX, y, minZ), BlockFace.EAST, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, y, minZ), BlockFace.WEST, color, thickness);
            drawDustParticle(world , world.getBlockAt(minX, y, maxZ), BlockFace.EAST, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, y, maxZ), BlockFace.WEST, color, thickness);
        }
        // The four edges running along z are marked on their north or south faces.
        for (int z = minZ + thickness; z <= maxZ - thickness; z++) {
            drawDustParticle(world , world.getBlockAt(minX, minY, z), BlockFace.SOUTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, minY, z), BlockFace.NORTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(minX, maxY, z), BlockFace.SOUTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, maxY, z), BlockFace.NORTH, color, thickness);
        }
    }

    /**
     * Covers the same corners and edge blocks as drawInnerParticleBoxLines and skips the same
     * thickness blocks at the ends of each run. Only the face each point is pushed onto differs:
     * corners and z-runs use west or east, x-runs use north or south, and y-runs use up or down.
     */
    public static void drawOuterParticleBoxLines(Player player, Location lowPoint, Location highPoint, Color color, int thickness) {
        // get the world of the player and the minimum and maximum coordinates of the box
        World world = player.getWorld();
        int minX = Math.min(lowPoint.getBlockX(), highPoint.getBlockX());
        int minY = Math.min(lowPoint.getBlockY(), highPoint.getBlockY());
        int minZ = Math.min(lowPoint.getBlockZ(), highPoint.getBlockZ());
        int maxX = Math.max(lowPoint.getBlockX(), highPoint.getBlockX());
        int maxY = Math.max(lowPoint.getBlockY(), highPoint.getBlockY());
        int maxZ = Math.max(lowPoint.getBlockZ(), highPoint.getBlockZ());

        // draw the corners of the box
        drawDustParticle(world , world.getBlockAt(minX, minY, minZ), BlockFace.WEST, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, minY, minZ), BlockFace.EAST, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, maxY, minZ), BlockFace.WEST, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, maxY, minZ), BlockFace.EAST, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, minY, maxZ), BlockFace.WEST, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, minY, maxZ), BlockFace.EAST, color, thickness);
        drawDustParticle(world , world.getBlockAt(minX, maxY, maxZ), BlockFace.WEST, color, thickness);
        drawDustParticle(world , world.getBlockAt(maxX, maxY, maxZ), BlockFace.EAST, color, thickness);

        // draw the edges of the box
        for (int x = minX + thickness; x <= maxX - thickness; x++) {
            drawDustParticle(world , world.getBlockAt(x, minY, minZ), BlockFace.NORTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, maxY, minZ), BlockFace.SOUTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, minY, maxZ), BlockFace.NORTH, color, thickness);
            drawDustParticle(world , world.getBlockAt(x, maxY, maxZ), BlockFace.SOUTH, color, thickness);
        }
        for (int y = minY + thickness; y <= maxY - thickness; y++) {
            drawDustParticle(world , world.getBlockAt(minX, y, minZ), BlockFace.UP, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, y, minZ), BlockFace.UP, color, thickness);
            drawDustParticle(world , world.getBlockAt(minX, y, maxZ), BlockFace.DOWN, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, y, maxZ), BlockFace.DOWN, color, thickness);
        }
        for (int z = minZ + thickness; z <= maxZ - thickness; z++) {
            drawDustParticle(world , world.getBlockAt(minX, minY, z), BlockFace.WEST, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, minY, z), BlockFace.EAST, color, thickness);
            drawDustParticle(world , world.getBlockAt(minX, maxY, z), BlockFace.WEST, color, thickness);
            drawDustParticle(world , world.getBlockAt(maxX, maxY, z), BlockFace.EAST, color, thickness);
        }
    }

    /**
     * Turns a block and a face into a point at the centre of that face, then spawns coloured dust
     * there.
     */
    private static void drawDustParticle(World world, Block block, BlockFace face, Color color, int thickness) {
        Location loc = block.getLocation();
        double x = loc.getBlockX() + 0.5;
        double y = loc.getBlockY() + 0.5;
        double z = loc.getBlockZ() + 0.5;

        // Starts from the block's centre and moves half a block along the face's axis. For
        // example, block (2, 64, -3) with UP gives (2.5, 65.0, -2.5). Any face other than these
        // six leaves the point at the block centre.
        switch (face) {
            case UP:
                y += 0.5;
                break;
            case DOWN:
                y -= 0.5;
                break;
            case NORTH:
                z -= 0.5;
                break;
            case SOUTH:
                z += 0.5;
                break;
            case WEST:
                x -= 0.5;
                break;
            case EAST:
                x += 0.5;
                break;
        }

        // REDSTONE dust takes its colour from this DustOptions, which is passed as the particle
        // data; 1.0f is the particle size.
        Particle.DustOptions dust = new Particle.DustOptions(color, 1.0f);
        // Every repeat lands on the same point with zero offset, so thickness changes density, not
        // the area covered. A thickness of 0 or less spawns nothing.
        for (int i = 0; i < thickness; i++) {
            world.spawnParticle(Particle.REDSTONE, new Location(world, x, y, z), 1, 0.0, 0.0, 0.0, 0.0, dust);
        }
    }

    /**
     * Spawns one particle of the given type at location, thickness times. Unlike the other helpers
     * it is an instance method.
     */
    private void drawParticle(World world, Location location, Particle particle, int thickness) {

        for (int i = 0; i < thickness; i++) {
            world.spawnParticle(particle, location, 1);
        }

    }

    /**
     * Returns true with the given probability: nextDouble is uniform in [0, 1), so 0 or less never
     * gives true, 1 or more always does, and 0.25 gives true about one call in four. A new Random
     * is created on every call.
     */
    public static boolean generateRandomBoolean(double probability) {
        return new Random().nextDouble() < probability;
    }

    /**
     * Tests against the corners' exact coordinates, not block coordinates, and includes the
     * boundary. The box need not be a cube.
     */
    public static boolean isLocationWithinCube(Location location, Location corner1, Location corner2) {
        if (!location.getWorld().equals(corner1.getWorld()) || !location.getWorld().equals(corner2.getWorld())) {
            return false; // locations are in different worlds, so cannot be within the same cube
        }
        double minX = Math.min(corner1.getX(), corner2.getX());
        double maxX = Math.max(corner1.getX(), corner2.getX());
        double minY = Math.min(corner1.getY(), corner2.getY());
        double maxY = Math.max(corner1.getY(), corner2.getY());
        double minZ = Math.min(corner1.getZ(), corner2.getZ());
        double maxZ = Math.max(corner1.getZ(), corner2.getZ());

        // With corners (0,0,0) and (10,10,10), the location (10, 5, 0) is inside, but (10.3, 5, 0)
        // is not.
        return location.getX() >= minX && location.getX() <= maxX &&
                location.getY() >= minY && location.getY() <= maxY &&
                location.getZ() >= minZ && location.getZ() <= maxZ;
    }

}
