// Stand-in for ProtectionStones' dev.espi.protectionstones.PSGroupRegion: a WorldGuard region made by
// merging several ProtectionStones regions; each of them is still reachable as a PSMergedRegion.
package dev.espi.protectionstones;

import java.util.ArrayList;
import java.util.List;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;

import standin.plugins.PSStore;

public class PSGroupRegion extends PSRegion {

    PSGroupRegion(World world, ProtectedRegion wgRegion) {
        super(world, wgRegion);
    }

    /** The regions merged into this one, in the order they were merged. */
    public List<PSMergedRegion> getMergedRegions() {
        List<PSMergedRegion> out = new ArrayList<>();
        PSStore.Entry entry = PSStore.get(wgRegion);
        if (entry == null) return out;
        for (ProtectedRegion part : entry.merged) out.add(new PSMergedRegion(world, part, this));
        return out;
    }

    /** Removes the group region and forgets the regions merged into it. */
    @Override
    public boolean deleteRegion(boolean deleteBlock) {
        PSStore.Entry entry = PSStore.get(wgRegion);
        if (entry == null) return false;
        for (ProtectedRegion part : entry.merged) {
            PSStore.remove(part);
            if (deleteBlock) removeBlock(part);
        }
        return removeFromWorldGuard(false);
    }
}
