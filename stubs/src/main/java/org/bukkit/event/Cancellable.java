// Stand-in of the Bukkit API, written for this project: an event whose action can be called off.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
