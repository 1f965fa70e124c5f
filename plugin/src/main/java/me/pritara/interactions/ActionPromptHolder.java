/*
 * Routes a player's clicks, sneaks, drops and quits to every held ActionPrompt owned by that
 * player, and drives a repeating timer over the held prompts. Each event handler finds matching
 * prompts in getContents(), records the relevant block on the prompt, then calls its matching
 * callback. Prompts put in toRemove are skipped by every handler until the timer removes them from
 * getContents(), after which it calls onTick on each remaining prompt. create() is the entry point
 * that attaches a prompt to this holder.
 */
package me.pritara.interactions;

import java.util.ArrayList;
import java.util.List;

import me.pritara.storage.Holder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Class that tracks all ActionPrompt instances.
 *
 */

public class ActionPromptHolder extends Holder<ActionPrompt> implements Listener {

    /**
     * JavaPlugin implementation to register event.
     */
    private final JavaPlugin plugin;

    /**
     * Registers the handlers and starts the timer, so one instance serves all prompts for the
     * plugin's lifetime.
     */
    public ActionPromptHolder(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        trackAction();
    }

    /**
     * List of ActionPrompts queued for removal on the next tick.
     */
    final public List<ActionPrompt> toRemove = new ArrayList<>();

    @EventHandler
    public void onClick(PlayerInteractEvent event) {
        // Nothing is held, so the event is left untouched.
        if (getContents().size() == 0) return;

        Player player = event.getPlayer();
        // The interact event can fire once per hand; ignoring the off hand keeps one click from
        // reaching a prompt twice.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;


        //<--------------------For left click-------------------->
        if (event.getAction().equals(Action.LEFT_CLICK_AIR) || event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            for (ActionPrompt actionPrompt : getContents()) {
                if (toRemove.contains(actionPrompt)) continue;

                if (player.equals(actionPrompt.getPlayer())) {
                    event.setCancelled(true);
                    // For LEFT_CLICK_AIR the clicked block is null, so prompts must accept a null
                    // block.
                    actionPrompt.setBlock(event.getClickedBlock());
                    actionPrompt.onLeftClick();
                }
            }
        }

        //<--------------------For right click-------------------->
        if (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            for (ActionPrompt actionPrompt : getContents()) {
                if (toRemove.contains(actionPrompt)) continue;

                if (player.equals(actionPrompt.getPlayer())) {
                    event.setCancelled(true);
                    actionPrompt.setBlock(event.getClickedBlock());
                    actionPrompt.onRightClick();
                }
            }
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        if (getContents().size() == 0) return;

        Player player = event.getPlayer();

        // Only pressing sneak counts; releasing it reaches no prompt.
        if (event.isSneaking()) {
            for (ActionPrompt actionPrompt : getContents()) {
                if (toRemove.contains(actionPrompt)) continue;
                if (player.equals(actionPrompt.getPlayer())) {
                    // A sneak has no clicked block, so the block at the player's location is
                    // recorded instead.
                    actionPrompt.setBlock(player.getLocation().getBlock());
                    actionPrompt.onSneak();
                }
            }
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        if (getContents().size() == 0) return;

        Player player = event.getPlayer();
        for (ActionPrompt actionPrompt : getContents()) {
            if (toRemove.contains(actionPrompt)) continue;

            if (player.equals(actionPrompt.getPlayer())) {
                actionPrompt.setBlock(player.getLocation().getBlock());
                // Cancelling keeps the item in the player's inventory while a prompt handles the
                // drop.
                event.setCancelled(true);
                actionPrompt.onDropItem();
            }
        }
    }

    @EventHandler
    public void playerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        for (ActionPrompt actionPrompt : getContents()) {
            if (toRemove.contains(actionPrompt)) continue;
            if (actionPrompt.getPlayer().equals(player)) {
                actionPrompt.onQuit();
            }
        }
    }

    /**
     * Method create a new ActionPrompt to track.
     *
     * @param actionPrompt ActionPrompt object.
     */
    public void create(ActionPrompt actionPrompt) {
        // The holder is set before initialize() so the prompt already has its holder when
        // initialize() runs.
        actionPrompt.setHolder(this);
        hold(actionPrompt, false);
        actionPrompt.initialize();
    }

    /**
     * Method to remove queued ActionPrompts and tick every remaining one.
     */
    public void trackAction() {
        // Delay 0 and period 5 ticks: the first run is immediate, then at 20 ticks per second it
        // repeats 4 times a second.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A failing removal is swallowed so the remaining removals and the tick still run.
                toRemove.forEach(actionPrompt -> {
                    try {
                        getContents().remove(actionPrompt);
                    } catch (Exception ignored) {

                    }

                });

                toRemove.clear();


                // Ticking after the removals means a prompt queued for removal is never ticked
                // again.
                getContents().forEach(ActionPrompt::onTick);
            }
        }.runTaskTimer(plugin, 0, 5);
    }
}
