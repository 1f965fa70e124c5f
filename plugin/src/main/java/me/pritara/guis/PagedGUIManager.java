package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Class manages the paged GUI system.
 *
 */
public class PagedGUIManager implements Listener {

    /**
     * Map storage to hold PageGUI instances.
     */
    private final Map<Player, PagedGUI> pagedGUIMap = new HashMap<>();

    /**
     * Interface of plugin.
     */
    private final JavaPlugin plugin;

    /**
     * Class constructor to initialize PageGUIManager system.
     *
     * @param plugin Interface of plugin.
     */
    public PagedGUIManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // Like GUIManager, each instance registers itself as a listener on construction.
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Handles InventoryClickEvent.
     *
     * @param event InventoryCLickEvent.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Only players with a registered paged GUI are handled; the cast assumes the clicker is a
        // Player.
        if (!pagedGUIMap.containsKey(player)) return;
        for (Map.Entry<Integer, GUI> entry : pagedGUIMap.get(player).getPages().entrySet()) {
            // The click goes only to the page whose inventory matches the clicked view; at most
            // one page receives it.
            if (event.getInventory().equals(entry.getValue().getInventory())) {
                entry.getValue().onClick(event);
                return;
            }
        }
    }

    /**
     * Drops the paged GUI of a player who leaves, so neither stays referenced.
     *
     * @param event PlayerQuitEvent.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pagedGUIMap.remove(event.getPlayer());
    }


    /**
     * Registers PagedGUI to player map storage.
     *
     * @param player   Player.
     * @param pagedGUI Page GUI instance.
     */
    public void register(Player player, PagedGUI pagedGUI) {
        // One paged GUI per player; a later registration replaces the earlier one, and quitting
        // drops it.
        pagedGUIMap.put(player, pagedGUI);
    }

    /**
     * Checks whether the player has a GUI open.
     *
     * @param player Player to be checked.
     * @return True or false.
     */
    public boolean hasGUIOpen(Player player) {
        if (!pagedGUIMap.containsKey(player)) return false;
        // CRAFTING means only the player's own inventory is showing, which is never a paged GUI.
        if (player.getOpenInventory().getType() == InventoryType.CRAFTING) return false;

        // Every page is compared, so any page of the paged GUI counts as open.
        for (GUI gui : pagedGUIMap.get(player).getPages().values()) {
            Inventory top = player.getOpenInventory().getTopInventory();
            if (top.equals(gui.getInventory())) return true;
        }

        // Reached when no page is the top inventory, or the paged GUI has no pages.
        return false;
    }
}
