package me.pritara.dialog;

import java.util.ArrayList;
import java.util.List;

import me.pritara.storage.Holder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holder for handling and interacting with inputs
 */
public class UserInputHolder extends Holder<UserInput> implements Listener {
    /**
     * Inputs are removed here on the next tick instead of straight away, so event handlers never
     * change the contents while they are being iterated.
     */
    private final List<UserInput> queueForRemoval = new ArrayList<>();
    private final JavaPlugin plugin;

    /**
     * Basic constructor
     * @param plugin your main plugin class
     */
    public UserInputHolder(JavaPlugin plugin) {
        this.plugin = plugin;

        // Registers chat and quit handling as soon as the holder exists.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Starts the repeating task from the constructor, so every holder runs its own timer for
        // as long as the plugin is enabled.
        onTick();
    }

    /**
     * Queues a user input for removal
     * @param input input object to be removed
     */
    public void queueRemoval(UserInput input) {
        queueForRemoval.add(input);
    }

    /**
     * Called on player chat
     * @param event {@link AsyncPlayerChatEvent}
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Every pending input of the chatting player is completed with the same message, not only
        // the first one.
        getContents().forEach(input -> {
            if (input.getPlayer().equals(event.getPlayer())) {
                input.setMessage(event.getMessage());

                input.complete();

                // Cancelling keeps the answer out of public chat.
                event.setCancelled(true);
            }
        });
    }

    /**
     * Called on player quit
     * @param event {@link PlayerQuitEvent}
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        getContents().forEach(input -> {
            // Only queued here; the tick task does the actual removal.
            if (input.getPlayer().equals(event.getPlayer()))
                queueForRemoval.add(input);
        });
    }

    /**
     * Starts a task that repeats every 5 ticks
     */
    private void onTick() {
        // Each run first drains the removal queue, then ticks whatever inputs remain, so removed
        // inputs never get another tick.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Iterate through the queueForRemoval list and remove each UserInput from the getContents().
                // Use a try-catch block to ignore any exceptions that may occur during the removal process.
                for (UserInput userInput : queueForRemoval) {
                    try {
                        getContents().remove(userInput);
                    } catch (Exception ignored) {
                    }
                }

                // Clear the queueForRemoval list to prepare it for the next iteration.
                queueForRemoval.clear();

                // Iterate through the getContents() list and call the onTick() method for each UserInput in the list.
                // The onTick() method is a method reference to the onTick() method of the UserInput class.
                getContents().forEach(UserInput::onTick);
            }
        }.runTaskTimer(plugin, 0, 5L);
    }

    /**
     * Handles submissions
     * @param player player to submit for
     * @param input input to get
     */
    public void submit(Player player, UserInput input) {
        // Stored first, then bound to the player and this holder, so chat and quit handlers can
        // match it by player.
        hold(input, false);

        input.setPlayer(player);
        input.setHolder(this);
    }
}
