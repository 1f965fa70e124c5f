package me.pritara.pearlclaim.claim;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A position in a world, kept as the world's name and exact coordinates (fractions kept). Its text
 * form is "world:x:y:z", read back by fromString; Selection joins points with "::" and structures
 * join selections with ";", so neither appears inside.
 */
public class Point {

    /**
     * Equality, hashing and the text form use this name and never the World object. A point read
     * before its world loaded therefore equals one built from the loaded world.
     */
    private final String worldName;
    /**
     * Not final: a point made from a name gets its World on the first getWorld call that finds the
     * world loaded.
     */
    private World world;
    private final double x;
    private final double y;
    private final double z;

    /**
     * Takes the world and coordinates of the location; yaw and pitch are not kept.
     *
     * @param location the location to copy.
     */
    public Point(Location location) {
        this(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * @param world the world of the point.
     * @param x     the x coordinate.
     * @param y     the y coordinate.
     * @param z     the z coordinate.
     */
    public Point(World world, double x, double y, double z) {
        this(world == null ? null : world.getName(), x, y, z);
        this.world = world;
    }

    private Point(String worldName, double x, double y, double z) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A point read while its world was not loaded finds the world once it is.
     *
     * @return the world of the point, or null while that world is not loaded.
     */
    public World getWorld() {
        if (world == null && worldName != null) {
            // While the world is not loaded this stays null, and the lookup runs again on each
            // call.
            world = Bukkit.getWorld(worldName);
        }
        return world;
    }

    /**
     * @return the x coordinate.
     */
    public double getX() {
        return x;
    }

    /**
     * @return the y coordinate.
     */
    public double getY() {
        return y;
    }

    /**
     * @return the z coordinate.
     */
    public double getZ() {
        return z;
    }

    /**
     * @return the x coordinate of the block holding the point.
     */
    public int getBlockX() {
        // Floor rather than a cast, so negative values round down: x = -0.5 is block -1, where
        // (int) would give 0.
        return (int) Math.floor(x);
    }

    /**
     * @return the y coordinate of the block holding the point.
     */
    public int getBlockY() {
        return (int) Math.floor(y);
    }

    /**
     * @return the z coordinate of the block holding the point.
     */
    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /**
     * Builds a new Location on each call, so callers may change the one they get.
     *
     * @return a new location at the point.
     */
    public Location getLocation() {
        return new Location(getWorld(), x, y, z);
    }

    /**
     * @return the point as "world:x:y:z".
     */
    @Override
    public String toString() {
        return worldName + ":" + x + ":" + y + ":" + z;
    }

    /**
     * Reads the form written by toString. The world need not be loaded yet.
     *
     * @param point text in the form "world:x:y:z".
     * @return the point.
     */
    public static Point fromString(String point) {
        // Fewer than four parts throws ArrayIndexOutOfBoundsException. A part that is not a number
        // throws NumberFormatException.
        String[] data = point.split(":");
        return new Point(data[0], Double.parseDouble(data[1]), Double.parseDouble(data[2]), Double.parseDouble(data[3]));
    }

    /**
     * Points are equal when their world names and coordinates are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point point)) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0. This agrees
        // with the boxed Double values that hashCode uses.
        return Double.compare(x, point.x) == 0 && Double.compare(y, point.y) == 0
                && Double.compare(z, point.z) == 0 && Objects.equals(worldName, point.worldName);
    }

    /**
     * Agrees with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, y, z);
    }
}
