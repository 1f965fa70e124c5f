/*
 * When a world loads, loads every pending unloaded claim recorded for that world and removes those
 * claims from the unloaded holder. It then has the structure manager load that world's structure
 * data.
 */
package me.pritara.pearlclaim.listeners;

import java.util.ArrayList;
import java.util.List;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.world.UnloadedClaim;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

public class WorldLoadingListener implements Listener {
    private final PearlClaim plugin;

    public WorldLoadingListener(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLoad(WorldLoadEvent event) {
        List<UnloadedClaim> toRemove = new ArrayList<>();

        // World names match without regard to case, so a claim recorded for "World" loads when
        // "world" does.
        plugin.getUnloadedClaimHolder().getContents()
                .stream()
                // A claim whose file could not be read has no world name and matches no world.
                .filter(unloadedClaim -> event.getWorld().getName().equalsIgnoreCase(unloadedClaim.getWorldName()))
                .forEach(unloadedClaim -> {
                    unloadedClaim.load(false);
                    toRemove.add(unloadedClaim);
                });

        // Removal happens only after the stream has finished, so the holder's contents are not
        // changed while being streamed.
        plugin.getUnloadedClaimHolder().getContents().removeAll(toRemove);

        plugin.getWorldPCStructureManager().loadWorldData(event.getWorld());
    }
}
