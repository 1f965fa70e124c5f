// Stand-in for WorldGuard's com.sk89q.worldguard.internal.platform.WorldGuardPlatform:
// the server side of WorldGuard, holding the regions.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {

    RegionContainer getRegionContainer();
}
