// Stand-in for the selection type of EpicProtections regions: gives the block at the region's centre
// (the protection block).
package epicprotections.epicprotections.Region;

import org.bukkit.block.Block;

public class Selection {

    private final CenterPoint centerPoint;

    public Selection(CenterPoint centerPoint) {
        this.centerPoint = centerPoint;
    }

    /** The block at the centre, read from the world now. */
    public Block getCenterPoint() {
        return centerPoint.getWorld().getBlockAt(centerPoint.getX(), centerPoint.getY(), centerPoint.getZ());
    }
}
