// Stand-in for ProtectionStones' dev.espi.protectionstones.PSStandardRegion: a ProtectionStones region
// that is one WorldGuard region.
package dev.espi.protectionstones;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;

public class PSStandardRegion extends PSRegion {

    PSStandardRegion(World world, ProtectedRegion wgRegion) {
        super(world, wgRegion);
    }

    @Override
    public boolean deleteRegion(boolean deleteBlock) {
        return removeFromWorldGuard(deleteBlock);
    }
}
