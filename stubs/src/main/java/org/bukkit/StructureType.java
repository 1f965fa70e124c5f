// Stand-in of the Bukkit API, written for this project: the structure types the server generates.
package org.bukkit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Bukkit, no constant fields are declared here, so types are reached only through
 * getStructureTypes.
 */
public final class StructureType {
    private static final Map<String, StructureType> TYPES = new LinkedHashMap<>();

    static {
        String[] names = {"pillager_outpost", "mineshaft", "mineshaft_mesa", "mansion", "jungle_pyramid",
                "desert_pyramid", "igloo", "shipwreck", "shipwreck_beached", "swamp_hut", "stronghold", "monument",
                "ocean_ruin_cold", "ocean_ruin_warm", "buried_treasure", "village_plains", "village_desert",
                "village_savanna", "village_snowy", "village_taiga", "ruined_portal", "ruined_portal_desert",
                "ruined_portal_jungle", "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean",
                "ancient_city", "fortress", "nether_fossil", "bastion_remnant", "ruined_portal_nether", "end_city"};
        for (String name : names) {
            TYPES.put(name, new StructureType(name));
        }
    }

    private final String name;

    private StructureType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Every structure type, by lower-case name. */
    public static Map<String, StructureType> getStructureTypes() {
        return Collections.unmodifiableMap(TYPES);
    }

    @Override
    public String toString() {
        return "StructureType{name=" + name + "}";
    }
}
