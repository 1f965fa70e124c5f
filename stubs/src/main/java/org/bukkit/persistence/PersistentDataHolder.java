// Stand-in of the Bukkit API, written for this project: something that carries tagged plug-in data.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
