package me.pritara.pearlclaim.world;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

public class WorldTools {

    public static int yLowestLevel() {
        // Uses the wider height range from 1.18 onward.
        if (getServerVersion() > 17) return -64;
        return 0;
    }

    public static int yHighestLevel() {
        if (getServerVersion() > 17) return 319;
        return 255;
    }

    /**
     * Reads the minor version from the server package name, e.g. "org.bukkit.craftbukkit.v1_20_R3"
     * splits on "_" to give 20; a package name without "_", as on recent releases, counts as newer
     * than any.
     */
    public static int getServerVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String[] version = packageName.split("_");
        return version.length > 1 ? Integer.parseInt(version[1]) : Integer.MAX_VALUE;
    }

    /**
     * Sets the claim's spawn just above the first non-air block under its center point.
     */
    public static void getLowestBlock(Claim claim) {
        int lowestY = yLowestLevel();

        Location location = claim.getSelection().getCenterPoint().getLocation();

        // List of materials considered as "air"
        List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);

        // Move down from the claim's center until a non-air block or the bottom of the world is reached
        while (airs.contains(location.getBlock().getType()) && location.getY() > lowestY) {
            // Keeps the block X but the exact Z; the spawn is offset by 0.5 from this point on
            // both axes.
            location = new Location(location.getWorld(), location.getBlockX(), location.getY() - 1, location.getZ(), location.getYaw(), location.getPitch());
        }
        claim.setSpawnLocation(new Point(location.add(0.5, 1, 0.5)));
    }

    public static Block getCenterBlock(Location loc1, Location loc2) {
        World world = loc1.getWorld();

        double x1 = Math.min(loc1.getX(), loc2.getX());
        double y1 = Math.min(loc1.getY(), loc2.getY());
        double z1 = Math.min(loc1.getZ(), loc2.getZ());
        double x2 = Math.max(loc1.getX(), loc2.getX());
        double y2 = Math.max(loc1.getY(), loc2.getY());
        double z2 = Math.max(loc1.getZ(), loc2.getZ());

        double centerX = (x1 + x2) / 2;
        double centerY = (y1 + y2) / 2;
        double centerZ = (z1 + z2) / 2;

        // Floored to the block holding the center, so a center of -2.5 gives block -3.
        return world.getBlockAt((int) Math.floor(centerX), (int) Math.floor(centerY), (int) Math.floor(centerZ));
    }

    private static List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);

    /**
     * Walks the line from start toward end, returning the first solid block with two air blocks
     * above it, room for a player to stand.
     */
    public static Optional<Block> getSafeBlock(Location start, Location end) {
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        // Start and end being equal gives a zero vector that cannot be normalized, leaving a NaN
        // direction.
        BlockIterator iterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0, (int) start.distance(end) + 1);

        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.getType().isSolid() && block.getRelative(0, 1, 0).getType().isAir() && block.getRelative(0, 2, 0).getType().isAir()) { // Ensure the blocks above are air
                return Optional.of(block); // Found a block that is solid with air above it
            }
        }
        return Optional.empty(); // No safe block found along the path
    }

    /**
     * Checks whether the location stands over air or is blocked by a wall
     * @param location The location to check
     * @return Whether the floor is air or the two blocks above are solid
     */
    public static boolean isVoidOrWall(Location location) {
        Block floor = location.getBlock();
        if (floor.getType().isAir()) return true;
        Location p1 = location.clone().add(0, 1, 0);
        Location p2 = location.clone().add(0, 2, 0);
        return p1.getBlock().getType().isSolid() && p2.getBlock().getType().isSolid();
    }

    /**
     * Absolute gap between two ints, e.g. -3 and 4 give 7; values far apart can overflow int.
     */
    public static int distanceBetween(int a, int b) {
        if (a < 0 && b >= 0)
            return Math.abs(a) + b;
        else if (a >= 0 && b < 0)
            return Math.abs(b) + a;
        return Math.abs(a - b);
    }

    public static boolean isPluginInstalled(String pluginName) {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(pluginName);
        // A plugin that is installed but disabled counts as not installed.
        return plugin != null && plugin.isEnabled();
    }

}
