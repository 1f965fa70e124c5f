// Stand-in of the Bukkit API, written for this project: a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner instanceof CommandExecutor ? (CommandExecutor) owner : null;
    }

    /**
     * Runs the executor; when it returns false a non-empty usage is sent (with {@code <command>} replaced
     * by the label). Returns the executor's answer, false when there is none or the plug-in is disabled.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plug-in gives false here, where Bukkit throws CommandException; this stub
        // also never checks the command's permission first.
        if (executor == null || !owningPlugin.isEnabled()) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /**
     * Completions from the tab completer (or the executor when it completes too); when that gives null,
     * the names of online players that start with the last argument.
     */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        if (completer != null) {
            result = completer.onTabComplete(sender, this, alias, args);
        } else if (executor instanceof TabCompleter) {
            result = ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
        }
        if (result != null) {
            return result;
        }
        List<String> names = new ArrayList<>();
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        if (Bukkit.getServer() != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(last)) {
                    names.add(player.getName());
                }
            }
        }
        return names;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }
}
