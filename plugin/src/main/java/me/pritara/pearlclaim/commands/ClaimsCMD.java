/*
 * Handles the claims command for players. With no argument or with "list", it opens the player's
 * claim list inventory. With "tp <name>", it teleports the player to their claim with that display
 * name. Each branch checks a permission node first and, on failure, sends the localized
 * NO_PERMISSIONS phrase with that node filled in. Teleporting uses the stored spawn unless it is
 * unsafe; otherwise it scans the spawn column for a safe block and reports UNSAFE_TP if none is
 * found.
 */
package me.pritara.pearlclaim.commands;

import java.util.Optional;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.gui.ClaimListGUI;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.world.WorldTools;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClaimsCMD implements CommandExecutor {

    private final PearlClaim plugin;

    public ClaimsCMD(PearlClaim plugin) {
        this.plugin = plugin;
    }


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("claims")) {
            // Console and other non-player senders get false, which makes Bukkit show the
            // command's usage text.
            if (!(sender instanceof Player player)) return false;

            // A bare command behaves exactly like the "list" subcommand.
            if (args.length == 0) {
                if (!player.hasPermission("pearlclaim.claims.list")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.claims.list"));
                    return false;
                }
                player.openInventory(ClaimListGUI.newInstance(player, plugin, player.getUniqueId()).getInventory());
                return true;
            }

            if (args[0].equalsIgnoreCase("list")) {
                if (!player.hasPermission("pearlclaim.claims.list")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.claims.list"));
                    return false;
                }
                player.openInventory(ClaimListGUI.newInstance(player, plugin, player.getUniqueId()).getInventory());
                return true;
            }

            if (args[0].equalsIgnoreCase("tp")) {
                if (!player.hasPermission("pearlclaim.claims.tp")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.claims.tp"));
                    return false;
                }

                // A tp without a name returns false before any lookup is made.
                if (args.length < 2) return false;
                String displayName = args[1];
                // The claim is looked up by the sender's UUID together with the typed display
                // name.
                Claim claim = plugin.getClaimHolder().getPlayerClaim(player.getUniqueId(), displayName);

                if (claim == null) {
                    // The claim passed here is null, so the phrase gets no claim context; only the
                    // display name is substituted.
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_CLAIM_WITH_NAME_EXISTS, claim, player)
                            .replace("%display_name%", displayName));
                    return false;
                }

                // This is a second node after pearlclaim.claims.tp, so teleporting needs both
                // nodes. It is checked only once the claim has been found.
                if (!player.hasPermission("pearlclaim.claims.teleport")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.claims.teleport"));
                    return false;
                }

                // The stored spawn is the feet position; it is used directly unless the block
                // below it is void or it is inside a wall. Adding 0.5, 0, 0.5 puts the player at
                // the centre of the spawn's block.
                if (!WorldTools.isVoidOrWall(claim.getSpawnLocation().getLocation().clone().subtract(0, 1, 0))) {
                    player.teleport(claim.getSpawnLocation().getLocation().getBlock().getLocation().add(0.5, 0, 0.5));
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100, 1.1f);
                    return true;
                }

                // Spawn is unsafe: look for a safe block in the spawn column within the claim's height
                Location highest = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(), claim.getSelection().getHighestCorner().getY(), claim.getSpawnLocation().getZ());
                Location lowest = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(), claim.getSelection().getLowestCorner().getY(), claim.getSpawnLocation().getZ());

                Optional<Block> block = WorldTools.getSafeBlock(lowest, highest);

                if (block.isPresent()) {
                    // The safe block is treated as the floor, so one is added to Y. For example, a
                    // block at y=64 puts the player's feet at y=65, centred in the block.
                    player.teleport(block.get().getLocation().clone().add(0.5, 1, 0.5));
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100, 1.1f);
                    return true;
                }

                // After this message, control falls through to the final return, so the command
                // reports false.
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_TP, claim, player));
            }
        }
        // Also reached for any subcommand other than list or tp, and for a command name other than
        // claims.
        return false;
    }
}
