// Stand-in of the Bukkit API, written for this project: base class of a plug-in's main class.
// The host makes the instance with the no-argument constructor, then calls init(...) before enabling it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /**
     * This constructor does nothing. Bukkit's throws unless the class was loaded by its plug-in
     * class loader.
     */
    public JavaPlugin() {
    }

    /**
     * Set up by the host once, right after construction: the server, the parsed plugin.yml and the data
     * folder (plugins/&lt;name&gt; under the working folder when null).
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder != null ? dataFolder : new File("plugins", description.getName());
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description == null ? getClass().getSimpleName() : description.getName();
    }

    @Override
    public final File getDataFolder() {
        return dataFolder != null ? dataFolder : new File("plugins", getName());
    }

    @Override
    public Logger getLogger() {
        if (logger == null) {
            logger = Logger.getLogger(getName());
        }
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Enables (marks enabled, then onEnable) or disables (marks disabled, then onDisable); no-op when unchanged. */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) {
            return;
        }
        enabled = enable;
        if (enable) {
            onEnable();
        } else {
            onDisable();
        }
    }

    /** The command of that name from this plug-in's plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // Only the bare lower-cased name is looked up. When that fails, Bukkit also tries the name
        // prefixed with the plug-in name and a colon.
        PluginCommand command = server == null ? null : server.getPluginCommand(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        return getClass().getClassLoader().getResourceAsStream(filename.replace('\\', '/'));
    }

    /**
     * Copies the resource from the plug-in jar to the same path under the data folder; an existing file is
     * kept unless replace is true.
     */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        File outFile = new File(getDataFolder(), resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            if (outFile.exists() && !replace) {
                getLogger().warning("Could not save " + outFile.getName() + " to " + outFile
                        + " because " + outFile.getName() + " already exists.");
                return;
            }
            File parent = outFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Could not save " + outFile.getName() + " to " + outFile + ": " + e);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description == null ? getClass().getName() : description.getFullName();
    }
}
