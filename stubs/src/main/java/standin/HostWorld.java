// Stand-in Minecraft server of this project (the host): a flat world. Bedrock at y -64, stone, three
// layers of dirt, grass block at y 64, air above; height -64 to 319. Only changed blocks are stored.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

import standin.v1_19_4.StandInServer;

public class HostWorld implements World {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Long, Material> changed = new ConcurrentHashMap<>();
    private final Map<Long, HostInventory> containers = new ConcurrentHashMap<>();

    public HostWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    /** The generated block at that height, before any change. */
    public static Material generated(int y) {
        if (y < MIN_Y || y > MAX_Y) {
            return Material.VOID_AIR;
        }
        if (y == MIN_Y) {
            return Material.BEDROCK;
        }
        if (y < 61) {
            return Material.STONE;
        }
        if (y < 64) {
            return Material.DIRT;
        }
        return y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Material typeAt(int x, int y, int z) {
        Material type = changed.get(key(x, y, z));
        return type != null ? type : generated(y);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (y < MIN_Y || y > MAX_Y) {
            return;
        }
        long key = key(x, y, z);
        if (type == generated(y)) {
            changed.remove(key);
        } else {
            changed.put(key, type);
        }
        HostInventory inventory = containers.get(key);
        if (inventory != null && inventory.getBlockType() != type) {
            containers.remove(key);
        }
    }

    /** The inventory of a container block (chest, barrel, ...), made on first use; null for other blocks. */
    public HostInventory containerAt(HostBlock block) {
        InventoryType type = containerType(block.getType());
        if (type == null) {
            return null;
        }
        return containers.computeIfAbsent(key(block.getX(), block.getY(), block.getZ()), k -> {
            HostInventory inventory = new HostInventory(type, type.getDefaultSize(), type.getDefaultTitle(), null);
            inventory.setBlock(block.getType());
            return inventory;
        });
    }

    static InventoryType containerType(Material type) {
        String name = type.name();
        if (name.endsWith("SHULKER_BOX")) {
            return InventoryType.SHULKER_BOX;
        }
        switch (name) {
            case "CHEST":
            case "TRAPPED_CHEST":
                return InventoryType.CHEST;
            case "BARREL":
                return InventoryType.BARREL;
            case "HOPPER":
                return InventoryType.HOPPER;
            case "FURNACE":
                return InventoryType.FURNACE;
            case "BLAST_FURNACE":
                return InventoryType.BLAST_FURNACE;
            case "SMOKER":
                return InventoryType.SMOKER;
            case "DISPENSER":
                return InventoryType.DISPENSER;
            case "DROPPER":
                return InventoryType.DROPPER;
            default:
                return null;
        }
    }

    public StandInServer getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new HostBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Every chunk counts as loaded in this stub, unlike Bukkit, which answers false for chunks
     * that are not loaded.
     */
    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (HostEntity entity : server.getAllEntities()) {
            if (entity.getWorld() == this) {
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                list.add(player);
            }
        }
        return list;
    }

    /**
     * Only an entity's location point is tested against the box here, whereas Bukkit takes each
     * entity whose own bounding box overlaps it.
     */
    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location at = entity.getLocation();
            if (box.contains(at.getX(), at.getY(), at.getZ())) {
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return server.createEntity(type, withWorld(location));
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        HostEntity.Dropped dropped = (HostEntity.Dropped) server.createEntity(EntityType.DROPPED_ITEM, withWorld(location));
        dropped.setItemStack(item == null ? null : item.clone());
        return dropped;
    }

    private Location withWorld(Location location) {
        Location copy = location.clone();
        copy.setWorld(this);
        return copy;
    }

    /**
     * The spawn point is fixed at (0, 65, 0), just above the grass layer, unlike Bukkit, where
     * each world keeps its own spawn and it can be moved.
     */
    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 65, 0);
    }

    /**
     * The particle methods here have empty bodies, so no particles reach any player, unlike
     * Bukkit, which sends them to players near the location.
     */
    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
    }

    @Override
    public String toString() {
        return "HostWorld{" + name + "}";
    }
}
