// Stand-in Minecraft server of this project (the host): the console as a command sender. It holds
// every permission; what it receives is printed as "[console] <text>".
package standin;

import java.util.Collections;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

import standin.v1_19_4.StandInServer;

public class HostConsole implements ConsoleCommandSender {
    private final StandInServer server;

    public HostConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : StandInServer.strip(message).split("\n", -1)) {
            server.console(line);
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return true;
    }

    /**
     * Grants all, even permissions registered with default false, which Bukkit denies the console.
     */
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Collections.emptySet();
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /**
     * Ignored here; the server console throws UnsupportedOperationException.
     */
    @Override
    public void setOp(boolean value) {
    }
}
