// Stand-in for ProtectionStones' dev.espi.protectionstones.ProtectionStones: the ProtectionStones
// plug-in (registered by standin.plugins.StandIns), which tells its regions from other WorldGuard ones.
package dev.espi.protectionstones;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.PSStore;

public class ProtectionStones extends JavaPlugin {

    /** True if the WorldGuard region was made by ProtectionStones (a "ps define" or "ps merge"). */
    public static boolean isPSRegion(ProtectedRegion region) {
        return PSStore.get(region) != null;
    }
}
