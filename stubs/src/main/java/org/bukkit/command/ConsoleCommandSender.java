// Stand-in of the Bukkit API, written for this project: the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
