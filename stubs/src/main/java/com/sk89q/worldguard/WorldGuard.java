// Stand-in for WorldGuard's com.sk89q.worldguard.WorldGuard: the entry point to the regions.
// One instance per stand-in server; standin.plugins.StandIns replaces it when a server boots.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {

    private static WorldGuard instance = new WorldGuard();

    private final RegionContainer container = new RegionContainer();
    private final WorldGuardPlatform platform = () -> container;

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return instance;
    }

    /** Stand-in control, not used by the plug-in: starts again with no regions. */
    public static void reset() {
        instance = new WorldGuard();
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
