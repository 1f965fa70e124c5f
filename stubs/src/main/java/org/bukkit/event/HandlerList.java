// Stand-in of the Bukkit API, written for this project: the per-event-class handler list.
// Listeners are found and called by the server's plug-in manager from their @EventHandler methods,
// so each event class only needs to hold one of these and hand it out.
package org.bukkit.event;

public class HandlerList {
    /**
     * This holds no listeners, unlike Bukkit's HandlerList, which registers them.
     */
    public HandlerList() {
    }
}
