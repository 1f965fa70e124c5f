/*
 * Handles the /claims command for players. With no argument or with "list" it opens a claim list
 * menu built for the sender's own UUID. With "tp <name>" it looks up the sender's claim of that
 * display name and teleports them to it. Each action first checks a permission and, if it is
 * missing, sends the NO_PERMISSIONS phrase with the node filled in. If WorldTools reports the
 * stored spawn as void or wall, a safe block is searched in the claim's vertical column instead,
 * and UNSAFE_TP is sent when none exists.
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

    /**
     * Supplies the language manager for messages and the claim holder for the teleport lookup.
     */
    private final PearlClaim plugin;

    public ClaimsCMD(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A successful list or teleport returns true; every other path returns false, so Bukkit
        // also sends the usage text from plugin.yml.
        if (command.getName().equalsIgnoreCase("claims")) {
            // Console and other non-player senders get no message at all.
            if (!(sender instanceof Player)) {
                return false;
            }
            Player player = (Player) sender;
            if (args.length == 0) {
                if (!player.hasPermission("pearlclaim.claims.list")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.claims.list"));
                    return false;
                }

                // The menu is built for the sender's own UUID, so this path shows no other
                // player's claims.
                player.openInventory(ClaimListGUI.newInstance(player, plugin, player.getUniqueId()).getInventory());
                return true;
            }

            // This branch behaves the same as the no-argument case above, including the permission
            // node it checks.
            if (args[0].equalsIgnoreCase("list")) {
                if (!player.hasPermission("pearlclaim.claims.list")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.claims.list"));
                    return false;
                }
                player.openInventory(ClaimListGUI.newInstance(player, plugin, player.getUniqueId()).getInventory());
                return true;
            }


            if (args[0].equalsIgnoreCase("tp")) {
                if (!player.hasPermission("pearlclaim.claims.tp")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.claims.tp"));
                    return false;
                }
                // "tp" without a name sends no message of its own.
                if (args.length < 2) {
                    return false;
                }
                String displayName = args[1];

                // The lookup takes the sender's UUID together with the typed name, and a null
                // result is reported back with that name.
                Claim claim = plugin.getClaimHolder().getPlayerClaim(player.getUniqueId(), displayName);

                if (claim == null) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_CLAIM_WITH_NAME_EXISTS).replace("%display_name%", displayName));
                    return false;
                }

                // The teleport needs "pearlclaim.claims.teleport" as well as
                // "pearlclaim.claims.tp".
                if (!player.hasPermission("pearlclaim.claims.teleport")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.claims.teleport"));
                    return false;
                }

                // The claim's stored spawn point is used only when WorldTools does not flag it.
                // Otherwise the column below and above it is searched.
                if (WorldTools.isVoidOrWall(claim.getSpawnLocation().getLocation())) {

                    // The search column keeps the spawn's X and Z and spans the selection's
                    // height. For example, a spawn at (10, 70, -4) in a claim whose corners sit at
                    // Y 0 and Y 120 gives min (10, 0, -4) and max (10, 120, -4).
                    Location max = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(),
                            claim.getSelection().getHighestCorner().getY(),claim.getSpawnLocation().getZ() );
                    Location min = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(),
                            claim.getSelection().getLowestCorner().getY(),claim.getSpawnLocation().getZ() );
                    
                    Optional<Block> block = WorldTools.getSafeBlock(min, max);
                    if (block.isPresent()) {
                        // Cloning keeps the block's own location untouched. Adding (0.5, 1, 0.5)
                        // centres the player on the block and stands them on top of it.
                        player.teleport(block.get().getLocation().clone().add(0.5,1,0.5));
                        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100F, 1.1F);
                        return true;
                    }
                    // After this message control falls through to the final return false.
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_TP));
                } else {
                    // The stored spawn gets the same offset as a found safe block, so it is
                    // treated as the block the player stands on.
                    player.teleport(claim.getSpawnLocation().getLocation().clone().add(0.5,1,0.5));
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100F, 1.1F);
                    return true;
                }
            }
        }
        return false;
    }
}
