// Stand-in of the Bukkit API, written for this project: completes command arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** Completions for the last argument, or null for the default (player names). */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
