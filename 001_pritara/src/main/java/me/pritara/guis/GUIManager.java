package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class GUIManager implements Listener {
    private final JavaPlugin plugin;
    /**
     * One GUI per player; registering again replaces the previous one, and quitting drops it.
     */
    private final Map<Player, GUI> guiMap = new HashMap<>();

    public GUIManager(JavaPlugin plugin) {
        this.plugin = plugin;

        this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
    }

    /**
     * Registers the instance of gui
     * @param gui {@link GUI}
     * @param player {@link Player}
     */
    public void register(GUI gui, Player player) {
        guiMap.put(player, gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks of players with no registered GUI are ignored.
        Player player = (Player) event.getWhoClicked();

        if (!guiMap.containsKey(player)) return;

        guiMap.get(player).onClick(event);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        guiMap.remove(event.getPlayer());
    }
}
