// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderHook: answers placeholder requests.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderHook {

    /** The value of the placeholder with these params for the player; null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        // Always null here; PlaceholderAPI's default calls onPlaceholderRequest instead.
        return null;
    }
}
