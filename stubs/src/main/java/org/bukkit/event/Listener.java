// Stand-in of the Bukkit API, written for this project: marker of a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
