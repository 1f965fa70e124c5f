// Stand-in of the Bukkit API, written for this project: a FileConfiguration stored as YAML (via snakeyaml).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** Loads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file gives an empty configuration with nothing logged; Bukkit logs the
        // FileNotFoundException at SEVERE.
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException e) {
                Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** The YAML text: the header as comment lines, then the values (and the defaults when copyDefaults is on). */
    @Override
    public String saveToString() {
        if (options.copyDefaults()) {
            copyDefaultsInto();
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        StringBuilder text = new StringBuilder();
        if (options.header() != null && !options.header().isEmpty()) {
            for (String line : options.header().split("\n", -1)) {
                text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            text.append('\n');
        }
        if (!root.isEmpty()) {
            text.append(new Yaml(dumper).dump(root));
        }
        return text.toString();
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        root.clear();
        if (loaded instanceof Map) {
            // Nested maps stay plain maps with string keys here, where Bukkit turns them into
            // configuration sections; the header is not read back from the comment lines either,
            // unlike Bukkit.
            root.putAll(stringKeys((Map<?, ?>) loaded));
        } else if (loaded != null) {
            throw new IllegalArgumentException("Top level is not a map");
        }
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(String.valueOf(entry.getKey()), value instanceof Map ? stringKeys((Map<?, ?>) value) : value);
        }
        return result;
    }
}
