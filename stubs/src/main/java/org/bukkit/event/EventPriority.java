// Stand-in of the Bukkit API, written for this project: the order listeners are called in (LOWEST first).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
