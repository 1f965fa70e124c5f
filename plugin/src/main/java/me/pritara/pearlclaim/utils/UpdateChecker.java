package me.pritara.pearlclaim.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the plugin page for the latest version of a resource. The address is the system property
 * "pearlclaim.updateUrl" followed by the resource id; without the property the public page is
 * asked.
 */
public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=";
    /**
     * Milliseconds to wait for the connection and for the answer.
     */
    private static final int TIMEOUT = 5000;

    private final JavaPlugin plugin;
    private final int resourceId;

    /**
     * @param plugin     the plugin whose scheduler runs the check.
     * @param resourceId the id of the resource on the plugin page.
     */
    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * Fetches the latest version off the main thread and hands it to the consumer, on that same
     * thread. On failure a warning is logged and the consumer is not called.
     *
     * @param consumer receives the version text.
     */
    public void getVersion(final Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The property is read on every check, and the resource id is appended to it directly.
            String address = System.getProperty("pearlclaim.updateUrl", DEFAULT_URL) + resourceId;
            String version;
            try {
                // A malformed address from the property throws here and ends in the warning below.
                URLConnection connection = new URL(address).openConnection();
                // Without these timeouts the default is to wait forever, which would tie up the
                // async worker indefinitely.
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line of the reply is used.
                    version = reader.readLine();
                }
            } catch (Exception e) {
                Console.sendMessage(LogType.WARNING, "Unable to check for updates at " + address + ": " + e);
                return;
            }
            if (version == null || version.isBlank()) {
                Console.sendMessage(LogType.WARNING, "The update check at " + address + " gave no version.");
                return;
            }
            // This runs on the async thread, so a consumer that needs the main thread has to
            // schedule its own work there.
            consumer.accept(version.trim());
        });
    }
}
