/*
 * Handles player lifecycle, inventory and command events for the claim plugin. On join it warns
 * admins when the version strings differ, loads the player's data if none is held yet, and resets
 * the remaining minutes of each owned claim from its saved preset. On quit it saves and releases
 * that data. Two close handlers send admins back to configuration screens through maps the plugin
 * keeps for edits in progress. A command handler blocks commands while a player has a pending text
 * input or action prompt.
 */
package me.pritara.pearlclaim.listeners;

import java.util.List;
import java.util.Map;

import me.pritara.dialog.UserInput;
import me.pritara.interactions.ActionPrompt;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.commands.Permission;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.gui.ConfigClaimGUI;
import me.pritara.pearlclaim.gui.ConfigStorageGUI;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class JoinQuitEvent implements Listener {

    private final PearlClaim plugin;

    public JoinQuitEvent(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Check if the pearlclaim version is up-to-date
        if (event.getPlayer().hasPermission("pearlclaim.admin") && !plugin.getDescription().getVersion().equals(plugin.getOnlineVersion())) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                event.getPlayer().sendMessage(Text.toChatColor("&8&l[&b&lPearl&e&lClaim&8&l] &cYour version of pearlclaim &f" + plugin.getDescription().getVersion() + " &cis outdated. Please update to the latest version &f" + plugin.getOnlineVersion()));
            }, 20L);
        }
        OfflinePlayer player = event.getPlayer();
        // Data is loaded from configuration only when no entry is held, so an entry already in the
        // holder is kept rather than replaced.
        if (!plugin.getPlayerDataHolder().getPlayerData(player).isPresent())
            plugin.getPlayerDataHolder().hold(plugin.getConfiguration().getPlayerData(player), true);

        // Expiration time
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Ensure that we won't be looping through 0 claim
            List<Claim> playerClaims = plugin.getClaimHolder().getPlayerClaims(player.getUniqueId());
            if (playerClaims.size() == 0) return;
            for (Claim claim : plugin.getClaimHolder().getPlayerClaims(player.getUniqueId())) {
                // Each claim's timer is reset from its parent preset on every join. A missing
                // preset and a preset with no expiration time both give -1, which the warning
                // treats as never expiring. Example: a preset of 1440 minutes sets the claim back
                // to 1440.
                if (plugin.getConfiguration().getSavedClaim(claim.getParentID()) == null) {
                    Console.sendMessage(LogType.WARNING, "The configuration for the claim with the ID " + claim.getParentID() + " wasn't found. The expiration time for " + player.getName() + "'s claim (" + claim.getUniqueID() + ") was not found. Setting the claim to never expire.");
                    claim.setMinutesLeft(-1);
                } else {
                    SavedClaim savedClaim = plugin.getConfiguration().getSavedClaim(claim.getParentID());
                    claim.setMinutesLeft(savedClaim.getExpirationTime() == null ? -1 : savedClaim.getExpirationTime().getMinutes());
                }
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        OfflinePlayer player = event.getPlayer();
        // Nothing is saved when the player has no held data.
        if (!plugin.getPlayerDataHolder().getPlayerData(player).isPresent()) return;
        PlayerData playerData = plugin.getPlayerDataHolder().getPlayerData(player).get();
        // Save runs before release so the held entry is written before it is dropped from the
        // holder.
        playerData.save();
        plugin.getPlayerDataHolder().release(playerData);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) return;
        // The map links a saved claim preset under edit to the inventory opened for its storage;
        // the closed inventory is matched through equals.
        for (Map.Entry<SavedClaim, Inventory> entry : plugin.getModifyingSavedClaimStorage().entrySet()) {
            if (entry.getValue().equals(event.getInventory())) {
                // The reopen waits 2 ticks so the new GUI opens after the current close has
                // completed.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    ConfigStorageGUI gui = new ConfigStorageGUI(player, plugin, entry.getKey());
                    plugin.getGUIManager().register(gui, player);
                    player.openInventory(gui.getInventory());
                }, 2L);
                // The entry is removed right away rather than in the delayed task, and the loop
                // breaks at once because the map was just changed during iteration.
                plugin.getModifyingSavedClaimStorage().remove(entry.getKey());
                break;
            }
        }
    }

    @EventHandler
    public void onCloseStorage(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) return;
        // Both close handlers run for the same close event. This one keys on the player rather
        // than the inventory, and it removes the entry only inside the delayed task, after the
        // claim GUI has been built from it.
        if (plugin.getModifyingStorageGUI().containsKey(player)) {
            Bukkit.getScheduler().runTaskLater(plugin, () ->{
                player.openInventory(ConfigClaimGUI.newInstance(player, plugin, plugin.getModifyingStorageGUI().get(player)).getInventory());
                plugin.getModifyingStorageGUI().remove(player);
            }, 2L);
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // The phrase is resolved once up front, even when no input or prompt matches.
        String message = plugin.getLangManager().getPhrase(Phrase.CANNOT_USE_COMMAND, null, event.getPlayer());
        // The command is cancelled with the same message whether the player waits on a text input
        // or an action prompt; the first match ends the handler.
        for (UserInput input : plugin.getUserInputHolder().getContents()) {
            if (input.getPlayer().equals(event.getPlayer())) {
                event.getPlayer().sendMessage(Text.toChatColor(message));
                event.setCancelled(true);
                return;
            }
        }

        for (ActionPrompt prompt : plugin.getActionPromptHolder().getContents()) {
            if (prompt.getPlayer().equals(event.getPlayer())) {
                event.getPlayer().sendMessage(Text.toChatColor(message));
                event.setCancelled(true);
                return;
            }
        }
    }
}
