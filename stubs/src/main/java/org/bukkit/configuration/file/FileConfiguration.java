// Stand-in of the Bukkit API, written for this project: a configuration of dotted paths kept in nested maps,
// with defaults, that is saved to and loaded from a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    /** The values, as nested maps by path part. */
    protected final Map<String, Object> root = new LinkedHashMap<>();
    /** The defaults, as nested maps by path part. */
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    /** Whether a value (not a default) is stored at the path. */
    public boolean isSet(String path) {
        // Only stored values count in this stub, whereas Bukkit also counts defaults when its
        // copyDefaults option is on.
        return find(root, path) != null;
    }

    /** Whether a value or a default exists at the path. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** The value at the path, else the default, else null. */
    public Object get(String path) {
        Object value = find(root, path);
        return value != null ? value : find(defaults, path);
    }

    public Object get(String path, Object def) {
        Object value = find(root, path);
        return value != null ? value : def;
    }

    /** Stores the value (null removes it). */
    public void set(String path, Object value) {
        put(root, path, value);
    }

    public void addDefault(String path, Object value) {
        put(defaults, path, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, null);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public int getInt(String path, int def) {
        Object value = get(path, null);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // Every element becomes text in this stub, null and maps included, whereas Bukkit
                // keeps only strings and boxed primitives.
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    /** Writes saveToString() to the file, making its folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static Object find(Map<String, Object> map, String path) {
        Object current = map;
        // The separator here is fixed to a dot, whereas Bukkit takes it from the configuration's
        // options, where it can be changed.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> current = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (Map<String, Object>) next;
        }
        if (value == null) {
            current.remove(parts[parts.length - 1]);
        } else {
            current.put(parts[parts.length - 1], value);
        }
    }

    /** Puts the defaults that have no value into the values. */
    protected void copyDefaultsInto() {
        mergeMissing(root, defaults);
    }

    @SuppressWarnings("unchecked")
    private static void mergeMissing(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object existing = target.get(entry.getKey());
            if (existing == null) {
                target.put(entry.getKey(), deepCopy(entry.getValue()));
            } else if (existing instanceof Map && entry.getValue() instanceof Map) {
                mergeMissing((Map<String, Object>) existing, (Map<String, Object>) entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object deepCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }
}
