// Stand-in of the Bukkit API, written for this project: a world, implemented by the stand-in host.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public interface World extends RegionAccessor, WorldInfo {
    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    boolean isChunkLoaded(int chunkX, int chunkZ);

    List<Entity> getEntities();

    List<Player> getPlayers();

    /** The entities whose position lies in the box. */
    Collection<Entity> getNearbyEntities(BoundingBox box);

    Item dropItem(Location location, ItemStack item);

    Location getSpawnLocation();

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
            double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data);

    /** The kind of a world. */
    enum Environment {
        NORMAL, NETHER, THE_END, CUSTOM
    }
}
