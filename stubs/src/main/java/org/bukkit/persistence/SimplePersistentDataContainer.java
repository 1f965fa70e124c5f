// Stand-in of the Bukkit API, written for this project: a PersistentDataContainer over a plain map.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class SimplePersistentDataContainer implements PersistentDataContainer, Serializable {
    private static final long serialVersionUID = 1L;

    /** Stored values by "namespace:key". */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("key, type and value must not be null");
        }
        values.put(key.toString(), type.toPrimitive(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key.toString());
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // A null key or type fails here with NullPointerException. Bukkit checks both and throws
        // IllegalArgumentException.
        Object value = values.get(key.toString());
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The value under " + key + " is a "
                    + value.getClass().getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value));
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = has(key, type) ? get(key, type) : null;
        return value == null ? defaultValue : value;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key.toString());
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        Set<NamespacedKey> keys = new LinkedHashSet<>();
        for (String key : values.keySet()) {
            keys.add(NamespacedKey.fromString(key));
        }
        return Collections.unmodifiableSet(keys);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** An independent copy. */
    public SimplePersistentDataContainer copy() {
        SimplePersistentDataContainer copy = new SimplePersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimplePersistentDataContainer && ((SimplePersistentDataContainer) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
