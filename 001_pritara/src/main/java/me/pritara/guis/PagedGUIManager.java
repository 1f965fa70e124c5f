package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PagedGUIManager implements Listener {
    private final Map<Player, PagedGUI> pagedGUIMap = new HashMap<>();
    private final JavaPlugin plugin;

    public PagedGUIManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Registers gui for player
     * @param player who for
     * @param pagedGUI gui
     */
    public void register(Player player, PagedGUI pagedGUI) {
        pagedGUIMap.put(player, pagedGUI);
    }

    /**
     * Handles click event
     * @param event event
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        // Only the page whose inventory matches the clicked one handles the click; the others are
        // never called.
        if (!pagedGUIMap.containsKey(player)) return;

        for (Map.Entry<Integer, GUI> entry : pagedGUIMap.get(player).getPages().entrySet()) {
            if (event.getInventory().equals(entry.getValue().getInventory())) {
                entry.getValue().onClick(event);
                return;
            }
        }
    }

    /**
     * Drops the paged gui of a player who quits
     * @param event event
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pagedGUIMap.remove(event.getPlayer());
    }
}
