// Stand-in of the Bukkit API, written for this project: runs a command.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returns false when the command was used wrongly (the usage is then shown). */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
