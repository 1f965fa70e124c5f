// Stand-in for ProtectionStones' dev.espi.protectionstones.PSRegion: a ProtectionStones region, a view
// of a WorldGuard region with owners, members and block options (kept in standin.plugins.PSStore).
package dev.espi.protectionstones;

import java.util.ArrayList;
import java.util.UUID;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Material;
import org.bukkit.World;

import standin.plugins.PSStore;

public abstract class PSRegion {

    protected final World world;
    protected final ProtectedRegion wgRegion;

    protected PSRegion(World world, ProtectedRegion wgRegion) {
        this.world = world;
        this.wgRegion = wgRegion;
    }

    /**
     * The ProtectionStones view of a WorldGuard region: a PSGroupRegion for a merged region, a
     * standard one otherwise; null when the region is not a ProtectionStones region.
     */
    public static PSRegion fromWGRegion(World world, ProtectedRegion region) {
        PSStore.Entry entry = PSStore.get(region);
        if (entry == null) return null;
        if (!entry.merged.isEmpty()) return new PSGroupRegion(world, region);
        return new PSStandardRegion(world, region);
    }

    public World getWorld() {
        return world;
    }

    public ProtectedRegion getWGRegion() {
        return wgRegion;
    }

    /** The region's name: its WorldGuard id. */
    public String getName() {
        return wgRegion.getId();
    }

    public ArrayList<UUID> getOwners() {
        PSStore.Entry entry = PSStore.get(wgRegion);
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.owners);
    }

    public ArrayList<UUID> getMembers() {
        PSStore.Entry entry = PSStore.get(wgRegion);
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.members);
    }

    /** The options of the region's protection block; null when the region is no longer known. */
    public PSProtectBlock getTypeOptions() {
        PSStore.Entry entry = PSStore.get(wgRegion);
        return entry == null ? null : new PSProtectBlock(entry.yRadius);
    }

    /**
     * Removes the region from WorldGuard and ProtectionStones; with deleteBlock, the protection block
     * (the block at the centre of the region) becomes air. False when the region was already gone.
     */
    public abstract boolean deleteRegion(boolean deleteBlock);

    /** Removes the WorldGuard region of this view from its world's manager and the store. */
    protected boolean removeFromWorldGuard(boolean deleteBlock) {
        if (PSStore.get(wgRegion) == null) return false;
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).removeRegion(wgRegion.getId());
        PSStore.remove(wgRegion);
        if (deleteBlock) removeBlock(wgRegion);
        return true;
    }

    /** Turns the block at the centre of the region to air. */
    protected void removeBlock(ProtectedRegion region) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        world.getBlockAt(Math.floorDiv(min.getX() + max.getX(), 2), Math.floorDiv(min.getY() + max.getY(), 2),
                Math.floorDiv(min.getZ() + max.getZ(), 2)).setType(Material.AIR);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}
