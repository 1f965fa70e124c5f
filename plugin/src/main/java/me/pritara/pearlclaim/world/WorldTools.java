/*
 * Static helpers for world height limits, spawn placement inside a claim, block searches between
 * locations, plugin detection, and sorting structure type names by world and display material. The
 * height limits depend on getServerVersion: versions above 17 use -64 to 319, older ones 0 to 255.
 * getLowestBlock uses yLowestLevel as the floor of its downward search. structureBelongToWorld and
 * structureTypeMaterial both work on lowercased structure names, the first by substring match
 * against the three name lists and the second by exact match.
 */
package me.pritara.pearlclaim.world;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

public class WorldTools {
    public static int yLowestLevel() {
        // For "v1_18_R1" the version is 18, giving -64; for "v1_16_R3" it is 16, giving 0; a
        // package without "_" gives Integer.MAX_VALUE and so the newer range.
        if(getServerVersion() > 17) {
            return -64;
        } else {
            return 0;
        }
    }
    public static int yHighestLevel() {
        if(getServerVersion() > 17) {
            return 319;
        } else {
            return 255;
        }
    }
    public static int getServerVersion() {
        // The version comes from the server class package. For example
        // "org.bukkit.craftbukkit.v1_18_R1" splits on "_" to give "18". A package without "_" (no
        // version segment, as on recent releases) counts as newer than any numbered one.
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String[] version = packageName.split("_");
        // A non-numeric segment after the first "_" makes parseInt throw NumberFormatException,
        // and every height method with it.
        return version.length > 1 ? Integer.parseInt(version[1]) : Integer.MAX_VALUE;
    }
    public static void getLowestBlock(Claim claim) {
        // Starts at the selection's center point and steps down one block at a time while the
        // block is one of the three air types and Y is above the floor. For example, with air at Y
        // 80 and 79 and stone at 78, it stops at 78 and sets the spawn at Y 79, offset by 0.5 in X
        // and Z.
        int lowestY = yLowestLevel();
        Location location = claim.getSelection().getCenterPoint().getLocation();
        //Checking if location is air
        List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);
        // The floor check ends the loop even over an all-air column, so the spawn then lands one
        // block above yLowestLevel.
        while(airs.contains(location.getBlock().getType()) && location.getY() > lowestY){
            location = new Location(location.getWorld(), location.getBlockX(), location.getY() - 1, location.getZ(), location.getYaw(), location.getPitch());
        }
        claim.setSpawnLocation(new Point(location.add(0.5,1,0.5)));
    }
    public static Block getCenterBlock(Location loc1, Location loc2) {
        World world = loc1.getWorld();
        // Min and max make the result independent of which corner is passed first; the world is
        // always taken from loc1.
        double x1 = Math.min(loc1.getX(), loc2.getX());
        double y1 = Math.min(loc1.getY(), loc2.getY());
        double z1 = Math.min(loc1.getZ(), loc2.getZ());
        double x2 = Math.max(loc1.getX(), loc2.getX());
        double y2 = Math.max(loc1.getY(), loc2.getY());
        double z2 = Math.max(loc1.getZ(), loc2.getZ());
        double centerX = (x1 + x2) / 2;
        double centerY = (y1 + y2) / 2;
        double centerZ = (z1 + z2) / 2;
        // Floored to the block holding the midpoint, so a midpoint of -2.5 becomes block -3.
        return world.getBlockAt((int) Math.floor(centerX), (int) Math.floor(centerY), (int) Math.floor(centerZ));
    }

    private static List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);

    public static Optional<Block> getSafeBlock(Location start, Location end) {
        // Walks the blocks on the straight line from start toward end and returns the first solid
        // block with two air blocks above it, room for a player to stand; empty if none is found.
        Vector direction = end.toVector().subtract(start.toVector()).normalize();
        // The limit is the whole distance plus one, so the block at end is reached; a distance of
        // 4.7 checks up to 5 blocks.
        BlockIterator it = new BlockIterator(start.getWorld(), start.toVector(), direction, 0, (int) start.distance(end) + 1);
        while (it.hasNext()) {
            Block block = it.next();
            if (block.getType().isSolid() && block.getRelative(0, 1, 0).getType().isAir() && block.getRelative(0, 2, 0).getType().isAir()) {
                return Optional.of(block);
            }
        }
        return Optional.empty();
    }
    public static boolean isVoidOrWall(Location location) {
        // Standing in air counts as void, so such a location is rejected before the wall check.
        if (location.getBlock().getType().isAir())
            return true;
        Location p1 = location.clone().add(0, 1, 0), p2 = location.clone().add(0, 2, 0);
        // A wall means either block above the location is solid, as a player needs both.
        return p1.getBlock().getType().isSolid() || p2.getBlock().getType().isSolid();
    }
    public static int distanceBetween(int a, int b) {
        // Each branch equals |a - b|: a=-3, b=5 gives 3+5=8, and a=7, b=2 gives 5.
        if (a < 0 && (b >= 0)) {
            return Math.abs(a) + b;
        } else if ((a >= 0) && b < 0) {
            return Math.abs(b) + a;
        } else {
            return Math.abs(a - b);
        }
    }
    public static boolean isPluginInstalled(String pluginName) {
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(pluginName);

        // A plugin that is loaded but disabled counts as not installed.
        return plugin != null && plugin.isEnabled();
    }
    /**
     * Only structureBelongToWorld reads these lists, and it matches them as substrings of the
     * given type.
     */
    private static final String[] overWorld = new String[] {"pillager_outpost", "mineshaft", "mineshaft_mesa", "mansion", "jungle_pyramid", "desert_pyramid", "igloo", "shipwreck", "shipwreck_beached", "swamp_hut", "stronghold", "monument", "ocean_ruin_cold", "ocean_ruin_warm", "buried_treasure", "village_plains", "village_desert", "village_savanna", "village_snow", "village_taiga", "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle", "ruined_portal_swamp", "ruined_portal_mountain", "ruined_portal_ocean"};
    private static final String[] nether = new String[] {"fortress", "nether_fossil", "bastion_remnant", "ruined_portal_nether"};
    private static final String[] end = new String[] {"end_city"};

    public static boolean structureBelongToWorld(String structureType, World world) {
        // Uses a substring match on the lowercased type. The lists are checked in order:
        // nether (so "ruined_portal_nether" is not taken by "ruined_portal"), then overworld, then
        // end, and the first hit decides. Types found in no list belong to every world.
        structureType = structureType.toLowerCase();
        for(String s : nether) {
            if(structureType.contains(s)) {
                return world.getEnvironment() == World.Environment.NETHER;
            }
        }
        for(String s : overWorld) {
            if(structureType.contains(s)) {
                return world.getEnvironment() == World.Environment.NORMAL;
            }
        }
        for(String s : end) {
            if(structureType.contains(s)) {
                return world.getEnvironment() == World.Environment.THE_END;
            }
        }
        return true;
    }

    public static Material structureTypeMaterial(String type) {
        // Matches exact lowercased names, so "Mineshaft_Mesa" gives IRON_PICKAXE; any name not
        // listed gives PAPER.
        switch (type.toLowerCase()) {
            case "pillager_outpost": return Material.PILLAGER_SPAWN_EGG;
            case "mineshaft":
            case "mineshaft_mesa": return Material.IRON_PICKAXE;
            case "mansion": return Material.BROWN_BED;
            case "jungle_pyramid": return Material.JUNGLE_SAPLING;
            case "desert_pyramid": return Material.SAND;
            case "igloo": return Material.SNOW_BLOCK;
            case "shipwreck":
            case "shipwreck_beached": return Material.OAK_BOAT;
            case "swamp_hut": return Material.OAK_SAPLING;
            case "stronghold": return Material.END_PORTAL_FRAME;
            case "monument": return Material.PRISMARINE;
            case "ocean_ruin_cold":
            case "ocean_ruin_warm": return Material.TURTLE_EGG;
            case "buried_treasure": return Material.CHEST;
            case "village_plains":
            case "village_desert":
            case "village_savanna":
            case "village_snowy":
            case "village_taiga": return Material.OAK_DOOR;
            case "ruined_portal":
            case "ruined_portal_desert":
            case "ruined_portal_jungle":
            case "ruined_portal_swamp":
            case "ruined_portal_mountain":
            case "ruined_portal_ocean": return Material.OBSIDIAN;
            case "fortress": return Material.NETHER_BRICKS;
            case "nether_fossil": return Material.BONE_BLOCK;
            case "bastion_remnant": return Material.NETHERITE_BLOCK;
            case "ruined_portal_nether": return Material.CRYING_OBSIDIAN;
            case "end_city": return Material.ELYTRA;
            // "ancient_city" is in none of the world lists, so structureBelongToWorld accepts it
            // in every world.
            case "ancient_city": return Material.SCULK_SENSOR;
            default: return Material.PAPER;
        }
    }

}
