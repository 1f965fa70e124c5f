// Stand-in for Simple-YAML's org.simpleyaml.configuration.MemorySection:
// values kept in insertion order (LinkedHashMap); a nested map is a nested MemorySection.
package org.simpleyaml.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    public MemorySection() {
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        return keys;
    }

    private static void collectKeys(MemorySection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            String path = prefix + entry.getKey();
            keys.add(path);
            if (deep && entry.getValue() instanceof MemorySection) {
                collectKeys((MemorySection) entry.getValue(), path + ".", true, keys);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) return def;
        if (path.isEmpty()) return this;
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) return def;
            section = (MemorySection) next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection();
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(last);
        } else {
            section.map.put(last, wrap(value));
        }
    }

    /** Replaces this section's values with those of the map; nested maps become sections. */
    protected void replaceWith(Map<?, ?> values) {
        map.clear();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                map.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
        }
    }

    /** Turns a map into a section, so nested values stay reachable by path. */
    private static Object wrap(Object value) {
        if (value instanceof Map) {
            MemorySection section = new MemorySection();
            section.replaceWith((Map<?, ?>) value);
            return section;
        }
        return value;
    }

    /** The values as plain maps and lists, for writing out. */
    protected static Object unwrap(Object value) {
        if (value instanceof MemorySection) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((MemorySection) value).map.entrySet()) {
                out.put(entry.getKey(), unwrap(entry.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(unwrap(item));
            return out;
        }
        return value;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        // Gives def for a section or a list; Simple-YAML's getString returns toString() of any
        // non-null value.
        if (value == null || value instanceof MemorySection || value instanceof List) return def;
        return value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).intValue();
        // Strings are parsed here, "12" giving 12 and "12.7" giving 12 through the double
        // fallback; Simple-YAML's getInt gives def for any value that is not a Number.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException ignored) {
                    return def;
                }
            }
        }
        return def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        if (value instanceof Boolean) return (Boolean) value;
        // Also reads the strings true and false in any case; Simple-YAML's getBoolean gives def
        // for anything but a Boolean.
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) return true;
            if (s.equalsIgnoreCase("false")) return false;
        }
        return def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0D);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).doubleValue();
        // Parses strings too, while Simple-YAML's getDouble gives def for any value that is not a
        // Number.
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    @Override
    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    /** The scalar items of the list as strings; an absent path gives an empty list. */
    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        if (list == null) return new ArrayList<>();
        List<String> out = new ArrayList<>();
        for (Object item : list) {
            if (item == null || item instanceof Map || item instanceof List || item instanceof MemorySection) continue;
            out.add(item.toString());
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof MemorySection ? (MemorySection) value : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, Collections.emptyMap());
        return getConfigurationSection(path);
    }

    @Override
    public String toString() {
        return "MemorySection" + unwrap(this);
    }
}
