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
 * Class manages all GUI of the plugin.
 *
 */
public class GUIManager implements Listener {

    /**
     * Interface of plugin to listen for events.
     */
    private final JavaPlugin plugin;

    /**
     * Map storage of all GUI entities.
     */
    private final Map<Player, GUI> guiMap = new HashMap<>();

    /**
     * Simple constructor to initialize GUIManager.
     *
     * @param plugin Interface of plugin inherited.
     */
    public GUIManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // Registering in the constructor means every new GUIManager becomes a listener, so
        // construct it once per plugin.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Checks for clicking events on storage GUI object.
     *
     * @param event Event of inventory clikc.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The cast assumes only players click inventories; any other HumanEntity would throw here.
        Player player = (Player) event.getWhoClicked();

        // Clicks from players without a registered GUI are ignored, even if the clicked inventory
        // belongs to one.
        if (!guiMap.containsKey(player)) return;
        guiMap.get(player).onClick(event);
    }

    /**
     * Drops the GUI of a player who leaves, so neither stays referenced.
     *
     * @param event Event of player quit.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        guiMap.remove(event.getPlayer());
    }

    /**
     * Methods register a GUI object to player map storage
     *
     * @param gui    GUI object.
     * @param player player.
     */
    public void register(GUI gui, Player player) {
        // A player holds at most one GUI; registering again replaces the previous one, and quitting
        // drops it.
        guiMap.put(player, gui);
    }


    /**
     * Method checks whether a player has an GUI open.
     *
     * @param player Player to be checked.
     * @return True or false.
     */
    public boolean hasGUIOpen(Player player) {
        if (!guiMap.containsKey(player)) return false;
        // CRAFTING is the open view type when no container is shown, so the player's own inventory
        // never counts as a GUI.
        if (player.getOpenInventory().getType() == InventoryType.CRAFTING) return false;
        Inventory top = player.getOpenInventory().getTopInventory();
        // A registered GUI only counts as open while its inventory is the current top inventory.
        return top.equals(guiMap.get(player).getInventory());
    }
}
