package me.pritara.pearlclaim.structure;

/**
 * The structure types that can be claimed, each named by the key of the generated structure (the
 * path of its namespaced key, such as "village_plains"). WorldTools decides which worlds each type
 * belongs to and which material shows it.
 */
public enum PCStructureType {

    /**
     * Every key is its constant name in lower case, such as MINESHAFT_MESA and "mineshaft_mesa".
     */
    PILLAGER_OUTPOST("pillager_outpost"),
    MINESHAFT("mineshaft"),
    MINESHAFT_MESA("mineshaft_mesa"),
    MANSION("mansion"),
    JUNGLE_PYRAMID("jungle_pyramid"),
    DESERT_PYRAMID("desert_pyramid"),
    IGLOO("igloo"),
    SHIPWRECK("shipwreck"),
    SHIPWRECK_BEACHED("shipwreck_beached"),
    SWAMP_HUT("swamp_hut"),
    STRONGHOLD("stronghold"),
    MONUMENT("monument"),
    OCEAN_RUIN_COLD("ocean_ruin_cold"),
    OCEAN_RUIN_WARM("ocean_ruin_warm"),
    BURIED_TREASURE("buried_treasure"),
    VILLAGE_PLAINS("village_plains"),
    VILLAGE_DESERT("village_desert"),
    VILLAGE_SAVANNA("village_savanna"),
    VILLAGE_SNOWY("village_snowy"),
    VILLAGE_TAIGA("village_taiga"),
    RUINED_PORTAL("ruined_portal"),
    RUINED_PORTAL_DESERT("ruined_portal_desert"),
    RUINED_PORTAL_JUNGLE("ruined_portal_jungle"),
    RUINED_PORTAL_SWAMP("ruined_portal_swamp"),
    RUINED_PORTAL_MOUNTAIN("ruined_portal_mountain"),
    RUINED_PORTAL_OCEAN("ruined_portal_ocean"),
    ANCIENT_CITY("ancient_city"),
    FORTRESS("fortress"),
    NETHER_FOSSIL("nether_fossil"),
    BASTION_REMNANT("bastion_remnant"),
    RUINED_PORTAL_NETHER("ruined_portal_nether"),
    END_CITY("end_city");

    private final String name;

    PCStructureType(String name) {
        this.name = name;
    }

    /**
     * @return the lower-case key of the structure type.
     */
    public String getName() {
        // This differs from name(), which returns the upper-case constant.
        return name;
    }
}
