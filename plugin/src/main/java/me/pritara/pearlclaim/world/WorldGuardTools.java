/*
 * Tests whether a block cuboid overlaps any WorldGuard region in the player's world. Each region
 * is checked first against the cuboid's outline, polygonized into an 8-point shape, and then
 * against the cuboid's individual block positions. The first match returns true.
 */
package me.pritara.pearlclaim.world;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;

public class WorldGuardTools {

    public static boolean isCuboidInsideRegion(BlockVector3 minPoint, BlockVector3 maxPoint, LocalPlayer player) {
        CuboidRegion cuboid = new CuboidRegion(minPoint, maxPoint);

        for (ProtectedRegion region : WorldGuard.getInstance().getPlatform().getRegionContainer().get(player.getWorld()).getRegions().values()) {
            if (region.containsAny(cuboid.polygonize(8)))
                return true;
            if (cubeContainsAnyCorner(region, minPoint, maxPoint))
                return true;
        }
        return false;
    }

    private static boolean cubeContainsAnyCorner(ProtectedRegion region, BlockVector3 min, BlockVector3 max) {
        CuboidRegion cuboid = new CuboidRegion(min, max);
        List<BlockVector3> corners = new ArrayList<>();
        // The cuboid's iterator yields every block inside it, not only its eight corners, so this
        // list grows with the cuboid's volume.
        cuboid.iterator().forEachRemaining(corners::add);
        for (BlockVector3 corner : corners) {
            if (region.contains(corner)) {
                return true;
            }
        }
        return false;
    }
}
