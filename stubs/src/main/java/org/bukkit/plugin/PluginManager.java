// Stand-in of the Bukkit API, written for this project: plug-ins and event dispatch, implemented by the stand-in host.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method of the listener for the plug-in. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls every registered handler whose parameter accepts the event, by priority. */
    void callEvent(Event event);

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
