// Stand-in Minecraft server of this project (the host): an online player. What the player receives is
// printed as "[<name>] <text>" (titles, action bars, inventories opening and teleports likewise).
package standin;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.util.Vector;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import standin.v1_19_4.StandInServer;

public class HostPlayer extends HostEntity.Living implements Player {
    private final String name;
    private final HostPlayerInventory inventory;
    private final HostView craftingView;
    private final Player.Spigot spigot;
    private volatile HostView openView;
    private boolean sneaking;
    private Location lookTarget;

    public HostPlayer(StandInServer server, int id, String name, UUID uuid, Location location) {
        super(server, id, EntityType.PLAYER, uuid, location);
        this.name = name;
        this.inventory = new HostPlayerInventory(this);
        this.craftingView = new HostView(new HostInventory(InventoryType.CRAFTING, 5, "Crafting", this), inventory, this);
        this.spigot = new Player.Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent component) {
                String text = component == null ? "" : component.toLegacyText();
                if (position == ChatMessageType.ACTION_BAR) {
                    tell("actionbar: " + StandInServer.strip(text));
                } else {
                    HostPlayer.this.sendMessage(text);
                }
            }
        };
    }

    /** Prints a line the player receives. */
    public void tell(String text) {
        server.out("[" + name + "] " + text);
    }

    @Override
    protected double eyeHeight() {
        return sneaking ? 1.27 : 1.62;
    }

    /** The block centre the player looks at from now on (the look line), or null. */
    public void setLookTarget(Location target) {
        this.lookTarget = target == null ? null : target.clone();
    }

    @Override
    public Location getLocation() {
        Location at = super.getLocation();
        if (lookTarget != null && lookTarget.getWorld() == at.getWorld()) {
            Vector direction = lookTarget.toVector().subtract(at.clone().add(0, eyeHeight(), 0).toVector());
            if (direction.lengthSquared() > 0) {
                at.setDirection(direction);
            }
        }
        return at;
    }

    @Override
    public boolean teleport(Location target) {
        if (!super.teleport(target)) {
            return false;
        }
        tell("teleported to " + StandInServer.where(getLocation()));
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        // Always the plain name in this stub; in Bukkit this returns whatever display name was
        // last set with setDisplayName, which defaults to the name.
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : StandInServer.strip(message).split("\n", -1)) {
            tell(line);
        }
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    /**
     * Does nothing and prints nothing in this stub, unlike Bukkit, which sends the sound to the
     * player's client.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        tell("title: " + StandInServer.strip(title == null ? "" : title) + " | "
                + StandInServer.strip(subtitle == null ? "" : subtitle));
    }

    /**
     * Particles are dropped in this stub; Bukkit sends them to the player's client.
     */
    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    // Inventories

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view, or null when only the player's own inventory is "open". */
    public HostView getOpenView() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            HostView old = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(old));
        }
        // No InventoryOpenEvent is fired in this stub, so the view always opens; in Bukkit that
        // event is called first, and if it is cancelled, null is returned.
        HostView view = new HostView(top, inventory, this);
        openView = view;
        tell("opens \"" + StandInServer.strip(view.getTitle()) + "\" (" + top.getSize() + ")");
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        HostView view = openView;
        return view != null ? view : craftingView;
    }

    @Override
    public void closeInventory() {
        HostView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        tell("closes \"" + StandInServer.strip(view.getTitle()) + "\"");
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    // Permissions and the offline-player side

    @Override
    public boolean isPermissionSet(String node) {
        return server.isPermissionSet(getUniqueId(), node);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(getUniqueId(), node);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return server.effectivePermissions(this, getUniqueId());
    }

    @Override
    public boolean isOp() {
        return server.isOp(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(getUniqueId(), name, value);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof org.bukkit.OfflinePlayer && getUniqueId().equals(((org.bukkit.OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "HostPlayer{" + name + "}";
    }
}
