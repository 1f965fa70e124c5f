/*
 * Polls every claim twice a second to work out which claim each player stands in, keeping the last
 * known claim per player in a map. Changes to that map are announced as entrance, update or exit
 * events through the plugin manager, and the listeners turn those into messages. initialize must
 * be called to start the repeating task. The same pass draws a particle ring above each occupied
 * claim's linked storage.
 */
package me.pritara.pearlclaim.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.events.ClaimEntranceEvent;
import me.pritara.pearlclaim.events.ClaimExitEvent;
import me.pritara.pearlclaim.events.ClaimUpdateEvent;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MovementTracker {

    private final PearlClaim plugin;
    /**
     * Maps each player to the claim they were inside at the end of the last pass; a player with no
     * entry is outside every claim.
     */
    private final Map<Player, Claim> tracks = new HashMap<>();
    private BukkitTask task;

    public MovementTracker(PearlClaim plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Players seen inside some claim during this pass; anyone tracked but missing from
                // this set has left.
                Set<Player> keep = new HashSet<>();
                for (Claim claim : plugin.getClaimHolder().getContents()) {
                    // The ring is drawn once for each player inside, so a claim with nobody in it
                    // shows no ring.
                    for (Player player : claim.getSelection().getPlayers()) {
                        if (claim.getLinkedStorage() != null) {
                            // Particles are drawn only in loaded chunks, so drawing never loads a
                            // chunk. Block coordinates are shifted to chunk coordinates.
                            if (claim.getLinkedStorage().getPoint().getWorld().isChunkLoaded(claim.getLinkedStorage().getPoint().getBlockX() >> 4, claim.getLinkedStorage().getPoint().getBlockZ() >> 4)) {
                                spawnParticleRing(claim.getLinkedStorage().getPoint().getLocation(), 1.0, 50, 1.2);
                            }
                        }

                        // Entrance
                        if (!tracks.containsKey(player)) {
                            // An untracked player found in a claim fires an entrance. A claim
                            // other than the tracked one fires an update carrying both claims.
                            // Example: tracked in A and now found in B gives ClaimUpdateEvent(A,
                            // B), and the tracked claim becomes B.
                            tracks.put(player, claim);
                            plugin.getServer().getPluginManager().callEvent(new ClaimEntranceEvent(player, claim));
                            keep.add(player);
                        // Update
                        } else if (!tracks.get(player).equals(claim)){
                            plugin.getServer().getPluginManager().callEvent(new ClaimUpdateEvent(player, tracks.get(player), claim));
                            tracks.put(player, claim);
                            keep.add(player);
                        } else {
                            keep.add(player);
                        }
                    }
                }

                // Leavers are gathered first and handled in a second loop, because removing from
                // tracks while iterating its key set would throw ConcurrentModificationException.
                Set<Player> remove = new HashSet<>();
                for (Player player : tracks.keySet()) {
                    if (!keep.contains(player)) {
                        remove.add(player);
                    }
                }

                for (Player player : remove) {
                    // Exiting
                    plugin.getServer().getPluginManager().callEvent(new ClaimExitEvent(player, tracks.get(player)));
                    tracks.remove(player);
                }
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }


    public static void spawnParticleRing(Location center, double radius, int points, double height) {
        World world = center.getWorld();
        // Adding 0.5 centers the ring on the middle of the block rather than on its corner.
        center = center.clone().add(0.5, 0, 0.5);  // Shift the center coordinates by 0.5 in x and z

        // Points are spread evenly around the circle: with 50 points each step is 2π/50 ≈ 0.126
        // radians. The random offset, smaller than one step, rotates the whole ring on each call.
        double increment = (2 * Math.PI) / points;
        double offset = Math.random() * increment;

        for (int i = 0; i < points; i++) {
            double angle = (i * increment) + offset;
            double x = center.getX() + (radius * Math.cos(angle));
            double y = center.getY() + height;
            double z = center.getZ() + (radius * Math.sin(angle));

            Location location = new Location(world, x, y, z);
            // Spawns one particle per point with no spread; the last argument is the particle's
            // extra speed value.
            world.spawnParticle(Particle.DRIP_LAVA, location, 1, 0, 0, 0, 1);
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public BukkitTask getTask() {
        return task;
    }
}
