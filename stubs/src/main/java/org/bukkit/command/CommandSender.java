// Stand-in of the Bukkit API, written for this project: whoever sends a command (console or player).
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String[] messages);

    String getName();

    Server getServer();
}
