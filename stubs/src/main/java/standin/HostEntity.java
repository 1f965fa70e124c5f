// Stand-in Minecraft server of this project (the host): entities (mobs, armor stands, dropped items,
// projectiles). Each has an incremental id that the host lines use (spawn prints it, attack/interact take it).
package standin;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

import standin.v1_19_4.StandInServer;

public class HostEntity implements Entity {
    protected final StandInServer server;
    private final int id;
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean valid = true;
    private String customName;
    private boolean customNameVisible;
    private boolean gravity = true;
    private boolean invulnerable;

    public HostEntity(StandInServer server, int id, EntityType type, UUID uuid, Location location) {
        this.server = server;
        this.id = id;
        this.type = type;
        this.uuid = uuid != null ? uuid : UUID.randomUUID();
        this.location = location.clone();
    }

    /** The host's id of the entity, as printed by the spawn line. */
    public int getEntityId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity without any message (host lines and teleports). */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        if (!valid || target == null) {
            return false;
        }
        Location copy = target.clone();
        if (copy.getWorld() == null) {
            copy.setWorld(location.getWorld());
        }
        setLocation(copy);
        return true;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public void remove() {
        valid = false;
        server.removeEntity(this);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    // Non-player entities as command senders: they hear nothing and hold no permissions.

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public String getName() {
        // Without a custom name, builds the name from the type constant, so ARMOR_STAND gives
        // "Armor stand", where a server gives the entity's display name such as "Armor Stand".
        if (customName != null) {
            return customName;
        }
        String name = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        return isOp();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Collections.emptySet();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + " " + type + " " + StandInServer.where(location) + "}";
    }

    /** The worn and held items of a living entity. */
    public static class Equipment implements EntityEquipment {
        private ItemStack helmet;
        private ItemStack hand;

        /**
         * Returns the stored stack itself, so changing it changes the worn or held item; Bukkit's
         * equipment getters return a copy.
         */
        @Override
        public ItemStack getHelmet() {
            return helmet;
        }

        @Override
        public void setHelmet(ItemStack helmet) {
            this.helmet = helmet == null ? null : helmet.clone();
        }

        @Override
        public ItemStack getItemInMainHand() {
            return hand;
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            this.hand = item == null ? null : item.clone();
        }
    }

    /** A living entity (animals, villagers). */
    public static class Living extends HostEntity implements LivingEntity {
        private final Equipment equipment = new Equipment();

        public Living(StandInServer server, int id, EntityType type, UUID uuid, Location location) {
            super(server, id, type, uuid, location);
        }

        /** Height of the eyes above the feet. */
        protected double eyeHeight() {
            // Eyes sit 1.0 block above the feet for every type but the armor stand, while on a
            // server the height depends on the entity, about 1.74 for a zombie.
            return getType() == EntityType.ARMOR_STAND ? 1.7775 : 1.0;
        }

        @Override
        public Location getEyeLocation() {
            return getLocation().add(0, eyeHeight(), 0);
        }

        @Override
        public EntityEquipment getEquipment() {
            return equipment;
        }
    }

    /** A hostile mob. */
    public static class Mob extends Living implements Monster {
        public Mob(StandInServer server, int id, EntityType type, Location location) {
            super(server, id, type, null, location);
        }
    }

    /** An armor stand. */
    public static class Stand extends Living implements ArmorStand {
        private boolean visible = true;

        public Stand(StandInServer server, int id, Location location) {
            super(server, id, EntityType.ARMOR_STAND, null, location);
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /** A dropped item stack. */
    public static class Dropped extends HostEntity implements Item {
        private ItemStack stack;

        public Dropped(StandInServer server, int id, Location location) {
            super(server, id, EntityType.DROPPED_ITEM, null, location);
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        /**
         * Stores the given stack itself, so later changes to it show on the dropped item; Bukkit
         * copies the stack.
         */
        @Override
        public void setItemStack(ItemStack stack) {
            this.stack = stack;
        }
    }

    /** An arrow or other thrown thing. */
    public static class Shot extends HostEntity implements Projectile {
        private ProjectileSource shooter;

        public Shot(StandInServer server, int id, EntityType type, Location location) {
            super(server, id, type, null, location);
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }

        @Override
        public void setShooter(ProjectileSource source) {
            this.shooter = source;
        }
    }
}
