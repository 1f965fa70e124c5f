// Stand-in for ProtectionStones' dev.espi.protectionstones.PSMergedRegion: one of the regions merged
// into a PSGroupRegion, with its own bounds, owners, members and block options.
package dev.espi.protectionstones;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;

import standin.plugins.PSStore;

public class PSMergedRegion extends PSRegion {

    private final PSGroupRegion group;

    PSMergedRegion(World world, ProtectedRegion part, PSGroupRegion group) {
        super(world, part);
        this.group = group;
    }

    /** Takes this region out of its group; the group region itself stays. */
    @Override
    public boolean deleteRegion(boolean deleteBlock) {
        PSStore.Entry groupEntry = PSStore.get(group.getWGRegion());
        if (groupEntry == null || !groupEntry.merged.remove(wgRegion)) return false;
        PSStore.remove(wgRegion);
        if (deleteBlock) removeBlock(wgRegion);
        return true;
    }
}
