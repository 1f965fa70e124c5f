/*
 * Holds, for one world, a PCStructureHolder per structure type that WorldTools accepts for that
 * world, keyed by the type name. It routes structure creation, lookups, claim-enabled checks and
 * saving to those holders. Some lookups compare names ignoring case, while getHolder needs the
 * exact key.
 */
package me.pritara.pearlclaim.structure;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.world.WorldTools;

import org.bukkit.Location;
import org.bukkit.World;

public class WorldPCStructureHolder {

    private final PearlClaim plugin;
    private final String worldName;
    /**
     * The LinkedHashMap keeps the order of PCStructureType.values(). That order decides which
     * holder getInStructure returns first and the order in which saveAll writes files.
     */
    private final Map<String, PCStructureHolder> structureHolders = new LinkedHashMap<>();
    private final World world;

    public WorldPCStructureHolder(PearlClaim plugin, World world) {
        this.plugin = plugin;
        this.world = world;
        // The world name is set before the holders are built, because each PCStructureHolder
        // constructor reads getWorldName to find and load its file.
        this.worldName = world.getName();
        Arrays.stream(PCStructureType.values()).forEach(type -> {
            String structureType = type.getName();
            if(WorldTools.structureBelongToWorld(structureType, world)) {
                structureHolders.put(structureType, new PCStructureHolder(structureType, this));
            }
        });
    }

    /**
     * Matching ignores case, so "VILLAGE" reaches a holder keyed "village". An unknown type
     * creates nothing. Selection takes the center point first, then the lowest and highest points.
     */
    public void createNewStructure(String structureType, Location lowestPoint, Location centerPoint, Location highestPoint) {
        for(String type : structureHolders.keySet()) {
            if(type.equalsIgnoreCase(structureType)) {
                Selection selection = new Selection(new Point(centerPoint), new Point(lowestPoint), new Point(highestPoint));
                getHolder(type).createNewStructure(selection);
            }
        }
    }

    /**
     * This lookup is exact and case-sensitive, and returns null for a type this world does not
     * hold.
     */
    public PCStructureHolder getHolder(String structureType) {
        return structureHolders.get(structureType);
    }

    public PearlClaim getPlugin() {
        return plugin;
    }

    public String getWorldName() {
        return worldName;
    }

    public World getWorld() {
        return world;
    }

    public Map<String, PCStructureHolder> getStructureHolders() {
        return structureHolders;
    }

    public void saveAll() {
        Console.sendMessage(LogType.ANNOUNCE, "Saving all claimed structures data for world " + worldName + "...");
        structureHolders.values().forEach(PCStructureHolder::saveData);
    }

    /**
     * This scans holders in map order and each holder's structures, and returns the holder of the
     * first region containing the location. Overlapping regions resolve to the earlier type.
     */
    public Optional<PCStructureHolder> getInStructure(Location location) {
        for(PCStructureHolder holder : structureHolders.values()) {
            for(PCStructure structure : holder.getContents()) {
                if(structure.getSelection().isInRegion(location)) {
                    return Optional.of(holder);
                }
            }
        }
        return Optional.empty();
    }

    public boolean hasStructureType(String structureType) {
        for(String type : structureHolders.keySet()) {
            if(type.equalsIgnoreCase(structureType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false both for an unknown type and for a known type whose claiming is off.
     */
    public boolean isStructureClaimingEnabled(String structureType) {
        for(String type : structureHolders.keySet()) {
            if(type.equalsIgnoreCase(structureType)) {
                return structureHolders.get(type).isClaimingEnabled();
            }
        }
        return false;
    }
}
