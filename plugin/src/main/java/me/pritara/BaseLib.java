package me.pritara;

import org.bukkit.plugin.Plugin;

/**
 * BaseLib class stands as the main class of the library.
 *
 */
public class BaseLib {

    /**
     * Interface of plugin inherited from library to be accessed anywhere.
     */
    private final Plugin plugin;

    /**
     * The plugin reference is stored as given and never replaced after construction.
     */
    public BaseLib(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
