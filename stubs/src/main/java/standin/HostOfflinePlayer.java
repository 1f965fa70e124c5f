// Stand-in Minecraft server of this project (the host): a player known by name and UUID, online or not.
package standin;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.v1_19_4.StandInServer;

public class HostOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;

    public HostOfflinePlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean isOp() {
        return server.isOp(uuid);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(uuid, name, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && Objects.equals(((OfflinePlayer) o).getUniqueId(), uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "HostOfflinePlayer{" + name + " " + uuid + "}";
    }
}
