// Stand-in for Simple-YAML's org.simpleyaml.configuration.ConfigurationSection:
// a tree of values addressed by '.'-separated paths.
package org.simpleyaml.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** Keys in file order; with deep, also the full paths of keys in sub-sections. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path);

    double getDouble(String path, double def);

    List<?> getList(String path);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);
}
