// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: a set of
// placeholders %<identifier>_<params>% served by one plug-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderHook;

import standin.plugins.PlaceholderRegistry;

public abstract class PlaceholderExpansion extends PlaceholderHook {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** Registers the expansion under its identifier; false if the identifier is empty or taken. */
    public boolean register() {
        return PlaceholderRegistry.register(this);
    }
}
