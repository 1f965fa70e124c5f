// Stand-in for the point type of EpicProtections regions: the block position of a region's centre.
package epicprotections.epicprotections.Region;

import org.bukkit.Location;
import org.bukkit.World;

public class CenterPoint {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public CenterPoint(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /** A new location at the point (a fresh object each call). */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
