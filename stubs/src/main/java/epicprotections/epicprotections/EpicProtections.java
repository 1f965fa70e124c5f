// Stand-in for the EpicProtections plug-in's main class (epicprotections.epicprotections.EpicProtections):
// the plug-in (registered by standin.plugins.StandIns) and the list of its loaded regions.
package epicprotections.epicprotections;

import java.util.ArrayList;
import java.util.List;

import epicprotections.epicprotections.Region.Region;

import org.bukkit.plugin.java.JavaPlugin;

public class EpicProtections extends JavaPlugin {

    private static final List<Region> LOADED_REGIONS = new ArrayList<>();

    /** The regions loaded from the plug-in's data, in load order (the live list). */
    public static List<Region> getLoadedRegions() {
        return LOADED_REGIONS;
    }
}
