// Stand-in of the Bukkit API, written for this project: something that can carry a custom name.
package org.bukkit;

public interface Nameable {
    String getCustomName();

    void setCustomName(String name);
}
