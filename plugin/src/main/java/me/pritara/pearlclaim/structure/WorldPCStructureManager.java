/*
 * Keeps one WorldPCStructureHolder per Bukkit World. It loads every world present at construction
 * and any world passed to loadWorldData later, and saveAll saves each world in turn, which saves
 * each of its type holders.
 */
package me.pritara.pearlclaim.structure;

import java.util.HashMap;
import java.util.Map;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class WorldPCStructureManager {

    private final PearlClaim plugin;
    /**
     * Keyed by the World object itself rather than its name.
     */
    private final Map<World, WorldPCStructureHolder> worldPCStructureHolderMap = new HashMap<>();

    public WorldPCStructureManager(PearlClaim plugin) {
        this.plugin = plugin;
        Bukkit.getWorlds().forEach(this::loadWorldData);
    }

    public void loadWorldData(World world) {
        Console.sendMessage(LogType.ANNOUNCE, "Loading all claimed structures data for world [" + world.getName() + "] if any...");
        // A second call for the same world only logs the message again; the existing holder and
        // its loaded data are kept.
        if(!worldPCStructureHolderMap.containsKey(world)) {
            worldPCStructureHolderMap.put(world, new WorldPCStructureHolder(this.plugin, world));
        }
    }

    public Map<World, WorldPCStructureHolder> getWorldPCStructureHolderMap() {
        return worldPCStructureHolderMap;
    }

    /**
     * Returns null for a world that was never loaded.
     */
    public WorldPCStructureHolder getWorldPCStructureHolder(World world) {
        return worldPCStructureHolderMap.get(world);
    }

    public void saveAll() {
        Console.sendMessage(LogType.ANNOUNCE, "Saving all claimed structures data...");
        worldPCStructureHolderMap.values().forEach(WorldPCStructureHolder::saveAll);
    }
}
