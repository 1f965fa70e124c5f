// Stand-in of the Bukkit API, written for this project: the facts from a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private List<String> depend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /** Reads plugin.yml; name, version and main are required. */
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            if (!(loaded instanceof Map)) {
                throw new InvalidDescriptionException("plugin.yml is not a map");
            }
            map = (Map<?, ?>) loaded;
        } catch (InvalidDescriptionException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidDescriptionException("Cannot read plugin.yml: " + e.getMessage(), e);
        }
        // This stub accepts any name exactly as written. Bukkit rejects a name containing
        // characters other than letters, digits, spaces, underscores, dots and hyphens, and it
        // turns spaces into underscores.
        this.name = required(map, "name");
        this.version = required(map, "version");
        // This stub takes any main class name. Bukkit refuses a main class inside the org.bukkit
        // package.
        this.main = required(map, "main");
        depend = stringList(map.get("depend"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> property : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        properties.put(String.valueOf(property.getKey()), property.getValue());
                    }
                }
                commands.put(String.valueOf(entry.getKey()), properties);
            }
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined in plugin.yml");
        }
        return String.valueOf(value);
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                list.add(String.valueOf(o));
            }
        } else if (value != null) {
            list.add(String.valueOf(value));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /** The fully qualified name of the plug-in's main class. */
    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    /**
     * The commands by name; each maps property names (description, usage, aliases, permission,
     * permission-message) to their yml values.
     */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }
}
