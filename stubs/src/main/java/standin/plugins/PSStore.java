// Stand-in control (not part of any plug-in's API): what the stand-in ProtectionStones knows about
// the WorldGuard regions that are ProtectionStones regions. Filled by the host lines "ps define" and
// "ps merge" (see StandIns); read by dev.espi.protectionstones.*.
package standin.plugins;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public final class PSStore {

    /** The ProtectionStones data of one WorldGuard region. */
    public static final class Entry {
        public final String world;
        public final List<UUID> owners = new ArrayList<>();
        public final List<UUID> members = new ArrayList<>();
        public int yRadius;
        /** For a group (merged) region: the regions it was merged from, each with its own entry. */
        public final List<ProtectedRegion> merged = new ArrayList<>();

        public Entry(String world, int yRadius) {
            this.world = world;
            this.yRadius = yRadius;
        }
    }

    private static final Map<ProtectedRegion, Entry> ENTRIES = new IdentityHashMap<>();

    private PSStore() {
    }

    public static void reset() {
        ENTRIES.clear();
    }

    public static void put(ProtectedRegion region, Entry entry) {
        ENTRIES.put(region, entry);
    }

    /** The entry of this very region object, or null when it is not a ProtectionStones region. */
    public static Entry get(ProtectedRegion region) {
        return region == null ? null : ENTRIES.get(region);
    }

    public static void remove(ProtectedRegion region) {
        ENTRIES.remove(region);
    }
}
