// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionContainer:
// hands out the region manager of each world (one per world name, made on first use).
package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {

    private final Map<String, RegionManager> managers = new LinkedHashMap<>();

    public RegionManager get(World world) {
        if (world == null) return null;
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
