// Stand-in of the Bukkit API, written for this project: a "namespace:key" identifier.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace: " + namespace);
        }
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key: " + key);
        }
        // This stub has no length limit, whereas Bukkit also rejects keys whose full
        // "namespace:key" text exceeds 255 characters.
        this.namespace = namespace;
        this.key = key;
    }

    /** A key in the namespace of the plug-in (its name in lower case). */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses "namespace:key" or "key" (minecraft namespace); null if invalid. */
    public static NamespacedKey fromString(String text) {
        // Null or empty text gives null in this stub, whereas Bukkit throws
        // IllegalArgumentException.
        if (text == null || text.isEmpty()) {
            return null;
        }
        int colon = text.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : (colon == 0 ? MINECRAFT : text.substring(0, colon));
        String k = colon < 0 ? text : text.substring(colon + 1);
        if (!NAMESPACE.matcher(ns).matches() || !KEY.matcher(k).matches()) {
            return null;
        }
        return new NamespacedKey(ns, k);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace)
                && ((NamespacedKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
