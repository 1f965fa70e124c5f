// Stand-in control (not part of any plug-in's API): the expansions registered with the stand-in
// PlaceholderAPI, by lower-case identifier.
package standin.plugins;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

public final class PlaceholderRegistry {

    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new LinkedHashMap<>();

    private PlaceholderRegistry() {
    }

    public static void reset() {
        EXPANSIONS.clear();
    }

    /** Adds the expansion; false if its identifier is empty or already taken. */
    public static boolean register(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        if (id == null || id.isEmpty()) return false;
        return EXPANSIONS.putIfAbsent(id.toLowerCase(Locale.ROOT), expansion) == null;
    }

    public static PlaceholderExpansion get(String identifier) {
        return EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT));
    }
}
