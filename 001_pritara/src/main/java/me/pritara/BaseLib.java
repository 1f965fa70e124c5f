/*
 * Keeps a reference to the given plugin, set once at construction.
 */
package me.pritara;

import org.bukkit.plugin.Plugin;

public class BaseLib {
    private final Plugin plugin;

    public BaseLib(Plugin plugin) {
        this.plugin = plugin;
    }
}
