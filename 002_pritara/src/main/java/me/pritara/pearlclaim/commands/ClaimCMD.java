/*
 * Handles /claim for players: it finds the claim at the player's position, or at the block in
 * sight for the storage-link subcommands, checks a permission node plus ownership or role rights,
 * then opens a GUI, changes the claim or replies with a language phrase. onCommand dispatches on
 * args[0]; storeClaim moves a live claim into its owner's saved claims, loading that data off the
 * main thread when it is not held; helpMessage builds localized help lines and getBlockLookingAt
 * serves the link commands. The only state kept between calls is the delete confirmation map, so a
 * deletion takes two delete commands.
 */
package me.pritara.pearlclaim.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.LinkedStorage;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Role;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.gui.ClaimGUI;
import me.pritara.pearlclaim.gui.ConfigurationGUI;
import me.pritara.pearlclaim.gui.DeletionGUI;
import me.pritara.pearlclaim.gui.FlagsGUI;
import me.pritara.pearlclaim.gui.ImportGUI;
import me.pritara.pearlclaim.gui.MembersGUI;
import me.pritara.pearlclaim.gui.RoleEditGUI;
import me.pritara.pearlclaim.gui.SavedClaimsPagedGUI;
import me.pritara.pearlclaim.gui.StorageGUI;
import me.pritara.pearlclaim.gui.StorageView;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class ClaimCMD implements CommandExecutor {
    /**
     * Access point for every collaborator used here: the claim and player-data holders, the
     * language manager, the configuration and the GUI managers.
     */
    private final PearlClaim plugin;
    // A second "/claim delete" on the same claim confirms the deletion
    private final Map<Player, Claim> deleteConfirmation = new HashMap<>();

    /**
     * Only stores the plugin; the confirmation map and the air list are set up by their own field
     * declarations.
     */
    public ClaimCMD(PearlClaim plugin) {
        this.plugin = plugin;
    }

    /**
     * Block types that count as unsafe ground under a new home point in the sethome branch. It is
     * not final and has package access. getBlockLookingAt uses Material.isAir instead of this
     * list.
     */
    List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);
    /**
     * Dispatches on args[0] through a chain of separate ifs rather than else-ifs. A branch that
     * ends without returning falls through the remaining checks, which do not match because
     * args[0] equals only one name, and reaches the final return true. Bukkit shows the command's
     * usage text from the plugin description when this returns false, so most refusals send a
     * phrase and return false.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Guard for an executor reached under another command name; anything other than "claim",
        // in any case, is declined.
        if (!command.getName().equalsIgnoreCase("claim")) {
            return false;
        }

        // Senders that are not players skip everything and reach the final return true with no
        // reply.
        if (sender instanceof Player player) {
            // Bare /claim: inside a claim, with enough rights, it opens the claim menu; otherwise
            // it shows the help phrase.
            if (args.length < 1) {
                // The containing claim is looked up again on the next line instead of being kept
                // from this call; every claim-based branch below does the same two-step lookup.
                if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                    // The permission node is checked first, then the rights inside the claim.
                    // Without the node the reply names pearlclaim.use.
                    if (player.hasPermission("pearlclaim.use") || player.hasPermission("pearlclaim.admin")) {
                        if (claim.getOwner().equals(player.getUniqueId())) {
                            player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                            return true;
                        } else if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings()
                                || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                            player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                            return true;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS,claim, player).replace("%permission%", "pearlclaim.use"));
                        return false;
                    }
                }

                // Reached when the player stands outside every claim, or is a member without the
                // settings right.
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.COMMAND_HELP, null, player));
                return false;
            } else {
                // Opens the same menu as bare /claim, but is gated by pearlclaim.config and gives
                // distinct refusals: LOW_ROLE for members lacking the right, NOT_IN_CLAIM outside
                // claims.
                if (args[0].equalsIgnoreCase("config")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                        if (player.hasPermission("pearlclaim.config") || player.hasPermission("pearlclaim.admin")) {
                            if (claim.getOwner().equals(player.getUniqueId())) {
                                player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                                return false;
                            }

                            // Reached by players who are neither owner nor member and lack the
                            // admin permission; the literal text fills the %permission%
                            // placeholder.
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "not your claim"));
                            return false;
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.config"));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // Same gate structure as config, with pearlclaim.flags and FlagsGUI; for outsiders
                // the placeholder is filled with a single space.
                if (args[0].equalsIgnoreCase("flags")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                        if (player.hasPermission("pearlclaim.flags") || player.hasPermission("pearlclaim.admin")) {
                            if (claim.getOwner().equals(player.getUniqueId())) {
                                player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                                return false;
                            }

                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                            return false;
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.flags"));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // Members need canSeeStorage here rather than canSeeSettings.
                if (args[0].equalsIgnoreCase("storage")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                        if (player.hasPermission("pearlclaim.storage") || player.hasPermission("pearlclaim.admin")) {
                            if (claim.getOwner().equals(player.getUniqueId())) {
                                try {
                                    // The view comes from the configured saved claim whose id
                                    // equals this claim's parent id; giveClaim and storeClaim are
                                    // where parent ids are set. Any exception along the chain,
                                    // including a saved claim that is not found, lands in the
                                    // catch.
                                    StorageView view = plugin
                                            .getConfiguration()
                                            .getSavedClaim(claim.getParentID())
                                            .getStorageView();

                                    player.openInventory(StorageGUI.newInstance(player,view,plugin,claim).getInventory());
                                } catch (Exception e) {
                                    // The failure is reported to the player and printed, yet the
                                    // branch still returns true.
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, player));
                                    player.closeInventory();
                                    e.printStackTrace();
                                }

                                return true;
                            }

                            // Same steps as the owner branch, for members whose role can see
                            // storage or holders of the admin permission.
                            if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeStorage() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                try {
                                    StorageView view = plugin
                                            .getConfiguration()
                                            .getSavedClaim(claim.getParentID())
                                            .getStorageView();

                                    player.openInventory(StorageGUI.newInstance(player,view,plugin,claim).getInventory());
                                } catch (Exception e) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, player));
                                    player.closeInventory();
                                    e.printStackTrace();
                                }
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                                return false;
                            }

                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                            return false;
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.storage"));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // The first delete records the claim and asks for confirmation; a second delete on
                // the same claim removes it.
                if (args[0].equalsIgnoreCase("delete")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        if (player.hasPermission("pearlclaim.delete") || player.hasPermission("pearlclaim.admin")) {
                            Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                            // The confirmation path runs before the owner and role checks, so it
                            // checks the same rights again. The next delete uses up an entry
                            // recorded earlier, whatever its outcome.
                            if (claim.equals(deleteConfirmation.remove(player)) && (claim.getOwner().equals(player.getUniqueId()) || claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value()))) {
                                // The phrase is built before claim.delete runs, so it is filled
                                // from the claim while it still exists. After the deletion this
                                // returns false.
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_DELETED, claim, player));
                                claim.delete();
                                return false;
                            }

                            // Example: the owner runs delete in claim A, so A is recorded and
                            // CONFIRM_DELETE sent. If they walk into claim B and run delete,
                            // remove returns A, which differs from B, so B is recorded and
                            // confirmation is asked again instead of deleting.
                            if (claim.getOwner().equals(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE, claim, player));
                                // put replaces any claim recorded earlier for this player, so each
                                // player has at most one pending confirmation.
                                deleteConfirmation.put(player, claim);
                                return true;
                            }

                            // Members need canDelete; the admin permission is enough on its own.
                            if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE, claim, player));
                                deleteConfirmation.put(player, claim);
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                                return false;
                            }

                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                            return false;
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.delete"));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // Moves the claim back into the owner's saved claims via storeClaim; members need
                // canStore.
                if (args[0].equalsIgnoreCase("store")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        if (player.hasPermission("pearlclaim.store") || player.hasPermission("pearlclaim.admin")) {
                            Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                            if (claim.getOwner().equals(player.getUniqueId())) {
                                // storeClaim writes to the data of claim.getOwner, so the saved
                                // claim goes to the owner even when a member or admin runs this.
                                storeClaim(player, claim);
                                return true;
                            }

                            if (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canStore() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                storeClaim(player, claim);
                                return true;
                            } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                                return false;
                            }

                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                            return false;
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.store"));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // Needs no claim at the player's position; it lists the player's saved claims so
                // one can be placed.
                if (args[0].equalsIgnoreCase("create")) {
                    if (player.hasPermission("pearlclaim.create") || player.hasPermission("pearlclaim.admin")) {

                        // A copy of the player's saved list, or an empty list when no data is
                        // loaded for this player, so the GUI never receives null and does not hold
                        // the player's own list.
                        List<SavedClaim> savedClaims = plugin
                                .getPlayerDataHolder()
                                .getPlayerData(player)
                                .isPresent() ? new ArrayList<>(plugin.getPlayerDataHolder()
                                .getPlayerData(player)
                                .get()
                                .getSavedClaims()) : new ArrayList<>();

                        SavedClaimsPagedGUI gui = SavedClaimsPagedGUI.newInstance(player,plugin, savedClaims);

                        // The GUI is registered with the paged GUI manager before the empty check,
                        // so it stays registered even when nothing opens.
                        plugin.getPagedGUIManager().register(player, gui);

                        // No pages means no saved claims; otherwise page 1 opens and the branch
                        // falls through to the final return true.
                        if (gui.getPages().size() <= 0) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_SAVED_CLAIMS, null, player));
                            return false;
                        }

                        player.openInventory(gui.getPages().get(1).getInventory());
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.create"));
                        return false;
                    }
                }

                // The try covers the whole members branch: a missing argument, such as "/claim
                // members +" with no name where args[2] is out of range, or any other exception
                // ends in the invalid-usage phrase.
                if (args[0].equalsIgnoreCase("members")) {
                    try {
                        if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                            if (player.hasPermission("pearlclaim.modify.members") || player.hasPermission("pearlclaim.admin")) {
                                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                                // With no subcommand the member list opens; this needs only the
                                // permission node above, because the owner-or-admin check below
                                // guards the subcommands alone.
                                if (args.length < 2) {
                                    MembersGUI gui = MembersGUI.newInstance(player,plugin,claim);

                                    // An empty page set sends NO_MEMBERS but does not return, so
                                    // the page 1 check below still runs.
                                    if (gui.getPages().size() == 0) {
                                        player.closeInventory();
                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_MEMBERS, claim, player));
                                    }

                                    if (gui.getPages().get(1) == null) {
                                        player.closeInventory();
                                        return false;
                                    }

                                    player.openInventory(gui.getPages().get(1).getInventory());
                                    return false;
                                }

                                String subCMD = args[1];

                                // clear, + and - are limited to the owner or holders of the admin
                                // permission; others get NOT_YOUR_CLAIM.
                                if (claim.getOwner().equals(player.getUniqueId()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                    if (subCMD.equalsIgnoreCase("clear")) {

                                        // Each member is named to the sender and, if online, told
                                        // they were removed, before the role lists are emptied.
                                        claim.allMembers(false).forEach(user -> {
                                            OfflinePlayer p = Bukkit.getOfflinePlayer(user);

                                           // A member with no known name makes requireNonNull
                                           // throw; the outer catch then sends the usage phrase
                                           // and neither list is cleared, though members handled
                                           // earlier may already have been messaged.
                                           player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED, claim, player).replace("%target%", Objects.requireNonNull(p.getName())));

                                           if (p.isOnline()) {
                                               Player online = Bukkit.getPlayer(p.getUniqueId());
                                               assert online != null;
                                               online.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                                           }
                                        });


                                        // Both role lists are emptied in place through their user
                                        // lists.
                                        claim.getMembers().userList().clear();
                                        claim.getAdmins().userList().clear();

                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBERS_CLEARED, claim, player));

                                        return true;
                                    }

                                    // clear is the only subcommand needing no third argument; for
                                    // the others a missing name throws here and is caught as
                                    // invalid usage.
                                    String targetName = args[2];
                                    // Only online players resolve; null covers offline and unknown
                                    // names alike.
                                    Player target = Bukkit.getPlayer(targetName);

                                    if (target == null) {
                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, claim, player));
                                        return false;
                                    }

                                    // Adding refuses the sender and anyone already in the claim;
                                    // otherwise the target joins, and the target's message carries
                                    // the owner's name and the claim id.
                                    if (subCMD.equalsIgnoreCase( "+")) {
                                        if (target.getUniqueId().equals(player.getUniqueId())) {
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_ADD_MEMBER_SELF, claim, player));
                                            return false;
                                        }

                                        if (claim.allMembers(false).contains(target.getUniqueId())) {
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ALREADY_MEMBER, claim, player).replace("%target%", targetName));
                                            return false;
                                        } else {
                                            claim.addMember(target.getUniqueId());
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_ADDED, claim, player).replace("%target%", targetName));
                                            target.sendMessage(plugin.getLangManager().getPhrase(Phrase.ADDED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                                        }
                                    }

                                    // Removing mirrors adding. A subcommand other than clear, + or
                                    // - does nothing after the target lookup and ends at the final
                                    // return true.
                                    if (subCMD.equalsIgnoreCase("-")) {
                                        if (target.getUniqueId().equals(player.getUniqueId())) {
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_REMOVE_MEMBER_SELF, claim, player));
                                            return false;
                                        }

                                        if (!claim.allMembers(false).contains(target.getUniqueId())) {
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_A_MEMBER, claim, player).replace("%target%", targetName));
                                            return false;
                                        } else {
                                            claim.removeMember(target.getUniqueId());
                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED, claim, player).replace("%target%", targetName));
                                            target.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                                        }
                                    }
                                } else {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                                    return false;
                                }
                            } else {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.modify.members"));
                                return false;
                            }
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                            return false;
                        }
                    } catch (Exception e) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_MEMBERS_CMD_INVALID_USAGE, null, player));
                    }
                }

                // Admin tools, all behind the admin permission: with no second argument the
                // configuration menu opens, otherwise args[1] picks a tool, in any case.
                if (args[0].equalsIgnoreCase("admin")) {
                    if (player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                        if (args.length == 1) {
                            // Unlike the other menus this one is constructed directly and
                            // registered with the plain GUI manager before it opens.
                            ConfigurationGUI gui = new ConfigurationGUI(player,plugin);
                            plugin.getGUIManager().register(gui, player);
                            player.openInventory(gui.getInventory());
                        } else {
                            if (args[1].equalsIgnoreCase("cleanupQueue")) {
                                player.openInventory(DeletionGUI.newInstance(player, plugin).getInventory());
                                return false;
                            }

                            if (args[1].equalsIgnoreCase("reload")) {
                                // reload, import and giveClaim have no return of their own and end
                                // at the final return true.
                                plugin.reload(player);
                            }

                            if (args[1].equalsIgnoreCase("import")) {
                                player.openInventory(ImportGUI.newInstance(player, plugin).getInventory());
                            }

                            // Gives an online player a fresh copy of a configured saved claim:
                            // /claim admin giveClaim <player> <claimID>. Missing arguments throw
                            // out of range and are caught as invalid usage.
                            if (args[1].equalsIgnoreCase("giveClaim")) {
                                try {
                                    Player target = Bukkit.getPlayer(args[2]);

                                    if (target == null) {
                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, null, player));
                                        return false;
                                    }

                                    final String claimID = args[3];

                                    // Linear search of the configured saved claims by unique id;
                                    // the first match is copied and the method returns.
                                    for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                                        if (claim.getUniqueID().equals(claimID)) {
                                            // The copy gets a newly generated id, while the source
                                            // id becomes its parent id, which the storage
                                            // subcommand later uses to find the storage view.
                                            String uid = Generator.randomText("ADDDDD");
                                            SavedClaim newClaim = new SavedClaim(
                                                    claim.getXRadius(),
                                                    claim.getYRadius(),
                                                    claim.getZRadius(),
                                                    claim.isDefaultClaim(),
                                                    uid
                                                    );

                                            // Radii and the default flag go through the
                                            // constructor; upgrade data, upgradability, creation
                                            // material and the parent id are set afterwards.
                                            newClaim.setUpgradeData(claim.getUpgradeData());
                                            newClaim.setUpgradable(claim.isUpgradable());
                                            newClaim.setDefaultClaim(claim.isDefaultClaim());
                                            newClaim.setCreationMaterial(claim.getCreationMaterial());
                                            newClaim.setParentID(claimID);

                                            // Each entry of the source storage is cloned into the
                                            // new claim's storage through cloneTo.
                                            claim.getStorage().getContents().forEach(content -> content.cloneTo(newClaim.getStorage()));

                                            // get() throws when the target's data is not loaded;
                                            // the catch then sends the invalid-usage phrase and
                                            // nothing is added.
                                            plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);

                                            // The sound plays for the sender, not for the target.
                                            player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4F);

                                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER, null, player)
                                                    .replace("%target%", target.getName())
                                                    .replace("%id%", claimID)
                                                    .replace("%newid%", uid));
                                            return true;
                                        }
                                    }

                                    // Reached only when no configured saved claim has the given
                                    // id.
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.SAVEDCLAIM_NOT_FOUND, null, player).replace("%id%",claimID));
                                } catch (Exception e) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_GIVECLAIM_CMD_INVALID_USAGE, null, player));
                                }
                            }
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.admin"));
                        return false;
                    }
                }

                // Links claim storage to the block in sight; the block's own claim is used, not
                // the claim at the player's feet.
                if (args[0].equalsIgnoreCase("linkstorage")) {
                    Block block = getBlockLookingAt(player);
                    if (block == null) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_BLOCK, null, player));
                        return false;
                    }

                    if (!plugin.getClaimHolder().getClaimContaining(block.getLocation()).isPresent()) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLOCK_NOT_IN_CLAIM, null, player));
                        return false;
                    }

                    // Only the owner may link: the admin permission passes the node check but not
                    // the ownership check here. A new link replaces any earlier one.
                    if (player.hasPermission("pearlclaim.linkstorage") || player.hasPermission("pearlclaim.admin")) {
                        Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
                        if (claim.getOwner().equals(player.getUniqueId())) {
                            claim.setLinkedStorage(new LinkedStorage(new Point(block.getLocation()), claim));
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LINKED_STORAGE, claim, player));
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.linkstorage"));
                        return false;
                    }
                }

                // Unlinking uses the same pearlclaim.linkstorage node and the same owner-only rule
                // as linking.
                if (args[0].equalsIgnoreCase("unlinkstorage")) {
                    Block block = getBlockLookingAt(player);
                    if (block == null) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_BLOCK, null, player));
                        return false;
                    }

                    if (!plugin.getClaimHolder().getClaimContaining(block.getLocation()).isPresent()) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLOCK_NOT_IN_CLAIM, null, player));
                        return false;
                    }

                    if (player.hasPermission("pearlclaim.linkstorage") || player.hasPermission("pearlclaim.admin")) {
                        Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
                        if (claim.getOwner().equals(player.getUniqueId())) {
                            // The block in sight must be the exact linked point; having no link
                            // and pointing at another block both give NOT_LINKED_BLOCK.
                            if (claim.getLinkedStorage() == null) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK, claim, player));
                                return false;
                            }

                            if (!claim.getLinkedStorage().getPoint().getLocation().equals(block.getLocation())) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK, claim, player));
                                return false;
                            } else {
                                claim.setLinkedStorage(null);
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNLINKED_BLOCK, claim, player));
                            }
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                            return false;
                        }
                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.linkstorage"));
                        return false;
                    }
                }

                // Opens the role editor for the member or admin role of the claim at the player's
                // position; a missing role name throws out of range and is caught as invalid
                // usage.
                if (args[0].equalsIgnoreCase("role")) {
                    try {
                        if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                            if (player.hasPermission("pearlclaim.modify.roles") || player.hasPermission("pearlclaim.admin")) {
                                // The player is marked as editing this claim before the ownership
                                // check, so refused players are marked as well.
                                plugin.getClaimHolder()
                                        .setPlayerEditing(player,
                                                plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
                                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                                if (claim.getOwner().equals(player.getUniqueId()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                                    String role = args[1];

                                    // isValid screens the name first; "admin" in any case selects
                                    // the admin role and every other valid name selects the member
                                    // role. An invalid name returns false with no phrase.
                                    if (Role.Type.isValid(role)) {
                                        final Role r = role.equalsIgnoreCase("admin") ? claim.getAdmins() : claim.getMembers();

                                        player.openInventory(RoleEditGUI.newInstance(plugin,player,r).getInventory());
                                    } else return false;
                                } else {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, null, player));
                                    return false;
                                }
                            } else {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.modify.roles"));
                                return false;
                            }
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                            return false;
                        }
                    } catch (Exception e) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_ROLE_CMD_INVALID_USAGE, null, player));
                    }
                }

                // Here ownership, or the admin permission, is checked before the
                // pearlclaim.sethome node, the reverse of the other branches, and setPlayerEditing
                // again runs before both.
                if (args[0].equalsIgnoreCase("sethome")) {
                    if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        plugin.getClaimHolder().setPlayerEditing(player, plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
                        Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                        if (claim.getOwner().equals(player.getUniqueId()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                            if (player.hasPermission("pearlclaim.sethome") || player.hasPermission("pearlclaim.admin")) {
                                // The block one below the player's feet must not be one of the air
                                // types. Example: standing at y 64.0 checks the block at y 63.
                                if (airs.contains(player.getLocation().subtract(0, 1, 0).getBlock().getType())) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_SETHOME, claim, player));
                                    return false;
                                }

                                // The stored point is the full player location; the reply shows
                                // its world name and block coordinates.
                                claim.setSpawnLocation(new Point(player.getLocation()));
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_HOME_SET, claim, player)
                                        .replace("%home_world%", claim.getSpawnLocation().getWorld().getName())
                                        .replace("%home_x%", Integer.toString(claim.getSpawnLocation().getBlockX()))
                                        .replace("%home_y%", Integer.toString(claim.getSpawnLocation().getBlockY()))
                                        .replace("%home_z%", Integer.toString(claim.getSpawnLocation().getBlockZ())));
                            } else {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.sethome"));
                                return false;
                            }
                        } else {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                            return false;
                        }

                    } else {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                        return false;
                    }
                }

                // Matched with equals, so only lowercase "help" prints the lines; each line goes
                // through Text.toChatColor before sending.
                if (args[0].equals("help")) {
                    helpMessage(player).forEach((line) -> {
                        player.sendMessage(Text.toChatColor(line));
                    });
                }
            }
        }

        // Reached by non-players, unknown subcommands and branches that finish without returning.
        return true;
    }

    /**
     * Builds a SavedClaim carrying the live claim's unique id and parent id, with radii taken from
     * its selection, hands it to the owner's player data and deletes the claim.
     */
    private void storeClaim(Player player, Claim claim) {
        SavedClaim savedClaim = new SavedClaim(
                claim.getSelection().getXRadius(),
                claim.getSelection().getYRadius(),
                claim.getSelection().getZRadius(),
                claim.isDefaultClaim(),
                claim.getUniqueID()
        );
        savedClaim.setUpgradeData(claim.getUpgradeData());
        savedClaim.setParentID(claim.getParentID());
        savedClaim.setCreationMaterial(claim.getCreationMaterial());

        // Storage contents are cloned while the claim still exists, before either path deletes it.
        claim.getStorage().getContents().forEach(storage -> storage.cloneTo(savedClaim.getStorage()));

        // Owner's data is loaded: store directly, otherwise load it asynchronously and save it
        AtomicBoolean successful = new AtomicBoolean(false);
        // ifPresent runs its lambda at once on this thread, so the flag is already set when read
        // below; an AtomicBoolean is used because a lambda cannot assign a local variable.
        plugin
                .getPlayerDataHolder()
                .getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner()))
                .ifPresent((playerData) -> {
                    playerData.getSavedClaims().add(savedClaim);
                    claim.delete();
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, null, player));
                    successful.set(true);
                });

        // When the owner's data was held, the claim is already deleted and the sender told, so the
        // async path is skipped.
        if (successful.get()) return;

            // Off the main thread: load the owner's data from the configuration, add the saved
            // claim and write it out before anything is deleted.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    PlayerData playerData = plugin.getConfiguration().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner()));
                    playerData.getSavedClaims().add(savedClaim);
                    playerData.save();
                    // Claim deletion and messaging go back to the main thread, like the in-memory
                    // path above.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        claim.delete();
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, null, player));
                    });
                } catch (Exception e) {
                    // On failure the claim is not deleted and the sender gets no phrase; only the
                    // console log shows the stack trace.
                    Console.sendMessage(LogType.ERROR, "Unexpected error in the plugin. Please report this to the developers of this plugin.\n" + ExceptionUtils.getStackTrace(e));
                }
            });
    }

    /**
     * Returns '&'-coded lines for the configured language; English and Spanish each get the full
     * list, and any other language gets an empty list. The codes are turned into chat colors by
     * the help branch, not here.
     */
    public List<String> helpMessage(Player player) {
        List<String> helpMessage = new ArrayList<>();

        if (plugin.getConfiguration().language == Language.ENGLISH) {
            helpMessage.add(" ");
            helpMessage.add(" &6/claim &7- &eMain command for this plugin");
            helpMessage.add(" &6/claim create &7- &eCreate a claim if you have any stored");
            helpMessage.add(" &6/claim config &7- &eEdit the claim you're standing on.");
            helpMessage.add(" &6/claim flags &7- &eEdit the claim's flags");
            helpMessage.add(" &6/claim storage &7- &eOpen your claim's storage if any.");
            helpMessage.add(" &6/claim delete &7- &eDelete the claim you're standing on");
            helpMessage.add(" &6/claim store &7- &ePick up and store the claim you're standing on.");
            helpMessage.add(" &6/claim members &8< + / - > <player> &7- &eAdd/Remove a player from your claim");
            helpMessage.add(" &6/claim role &8<member/admin> &7- &eModify the permissions of the role member/admin of your claim");
            helpMessage.add(" &6/claim linkStorage/unlinkstorage &7- &eLink/Unlink your claim's storage to a block.");
            // Admin tools are listed only for holders of the admin permission.
            if (player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                helpMessage.add(" &6/claim admin cleanupQueue &7- &eSee a list of claims that are on the cleanup queue");
                helpMessage.add(" &6/claim admin &7- &eOpen the configuration menu");
                helpMessage.add(" &6/claim admin giveclaim &8<player> <claimID> &7- &eGive a player a certain claim.");
                helpMessage.add(" &6/claim admin import &7- &eImport Claims from &bEpicProtections/ProtectionStones");
                helpMessage.add(" &6/claim admin reload &7- &eReload this plugin");
            }

            helpMessage.add(" ");
        }

        // A separate check from the English one; since language holds one value, at most one of
        // the two blocks adds lines.
        if (plugin.getConfiguration().language == Language.SPANISH) {
            helpMessage.add(" ");
            helpMessage.add(" &6/claim &7- &eComando principal del Plugin");
            helpMessage.add(" &6/claim create &7- &eReclama un Terreno si tienes alguno guardada");
            helpMessage.add(" &6/claim config &7- &eEdita el Terreno en el que estás parado.");
            helpMessage.add(" &6/claim flags &7- &eEdita las flags del Terreno");
            helpMessage.add(" &6/claim storage &7- &eAbre el almacenamiento de tu Terreno, si tienes alguno.");
            helpMessage.add(" &6/claim delete &7- &eElimina el Terreno en el que estás parado");
            helpMessage.add(" &6/claim store &7- &eRecoge y Guarda, el Terreno en el cual estás parado.");
            helpMessage.add(" &6/claim members &8<+/-> <jugador> &7- &eAgrega/Elimina a usuarios de tu Terreno");
            helpMessage.add(" &6/claim role &8<member/admin> &7- &eModifica los permisos del rol Miembro/Admin de tu Terreno");
            helpMessage.add(" &6/claim linkStorage/unlinkstorage &7- &eConecta/Deconecta el almacenamiento de tu terreno a un bloque.");

            if (player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                helpMessage.add(" &6/claim admin cleanupQueue &7- &eMira una lista de terrenos que estan en la lista para borrar");
                helpMessage.add(" &6/claim admin &7- &eAbrir el Menú de Configuración");
                helpMessage.add(" &6/claim admin giveClaim &8<jugador> <claimID> &7- &eDa a un jugador cierto Terreno.");
                helpMessage.add(" &6/claim admin import &7- &eImporta Terrenos(Protecciones) de &bEpicProtections/ProtectionStones");
                helpMessage.add(" &6/claim admin reload &7- &eRe-Carga el plugin");
            }


            helpMessage.add(" ");
        }

        return helpMessage;
    }

    // First non-air block within 8 blocks along the player's line of sight
    private Block getBlockLookingAt(Player player) {
        // Walks block by block along the player's view, stopping after 8 blocks.
        BlockIterator blockIterator = new BlockIterator(player, 8);

        while (blockIterator.hasNext()) {
            Block block = blockIterator.next();
            if (!block.getType().isAir()) {
                return block;
            }
        }

        // Null when all 8 blocks are air, which the link commands report as NOT_BLOCK.
        return null;
    }
}
