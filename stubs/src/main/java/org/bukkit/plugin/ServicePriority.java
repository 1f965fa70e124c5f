// Stand-in of the Bukkit API, written for this project: how much a registered service provider is preferred.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
