// Stand-in for WorldGuard's com.sk89q.worldguard.protection.managers.RegionManager:
// the regions of one world, by id, in the order they were added.
package com.sk89q.worldguard.protection.managers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    /** A read-only view of the regions by id. */
    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    /** Adds the region, replacing one with the same id. */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /** Removes the region with this id; the removed region, or null when there was none. */
    public ProtectedRegion removeRegion(String id) {
        // Unlike WorldGuard's Set result, gives one region or null.
        return regions.remove(id);
    }
}
