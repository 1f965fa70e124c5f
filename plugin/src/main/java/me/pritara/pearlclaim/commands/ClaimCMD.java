/*
 * Handles the claim command for players and for the console. The first argument picks a branch.
 * Most branches find the claim at the player's position, or at the block being looked at, check a
 * permission node and then ownership, role rights or the admin permission, and finally open a GUI,
 * change the claim or send a language phrase. Console senders go to passToConsole, which handles
 * reload, giveClaim and playersLog. Deleting takes two calls on the same claim, tracked in
 * deleteConfirmation, and deleting or storing starts a per-player cooldown kept by the plugin.
 * storeClaim turns a placed claim into a SavedClaim in the owner's player data, loading that data
 * from disk off the main thread when it is not in memory.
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
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

/**
 * The pending delete confirmations are instance state, so one instance has to serve every player
 * for a second delete call to find the first one.
 */
public class ClaimCMD implements CommandExecutor {
     private final PearlClaim plugin;
     // A second "delete" on the same claim by the same player confirms the deletion.
     private final Map<Player, Claim> deleteConfirmation = new HashMap<>();
     /**
      * The plugin gives every branch its claim holder, player data, language phrases, cooldowns
      * and GUI managers.
      */
     public ClaimCMD(PearlClaim plugin) {
          this.plugin = plugin;
     }
     /**
      * Block types under the player's feet that make sethome refuse the spot; the list is only
      * read through contains.
      */
     List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);
     /**
      * Returns true when an action went through and false on most refusals; with a false return
      * Bukkit shows the command's usage text. The branches after create are plain if statements,
      * so an argument that matches none of them reaches the final return true without any message.
      */
     @Override
     public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
          // Only the command named claim is handled; any other name returns false before any
          // check.
          if (!command.getName().equalsIgnoreCase("claim")) return false;
          // Console senders are served by passToConsole and always get false back, whatever the
          // subcommand did.
          if (sender instanceof ConsoleCommandSender) {
               passToConsole(sender, command, label, args);
               return false;
          }
          // Other non-player senders, such as command blocks, stop here with true and get no
          // output; from here on player is the bound Player.
          if (!(sender instanceof Player player)) return true;
          // With no arguments, a player in a claim who holds pearlclaim.use or pearlclaim.admin
          // gets the claim GUI if they are the owner, a member whose role can see settings, or a
          // holder of the admin permission. Anyone else who holds the node, and any player outside
          // a claim, falls through to the help phrase.
          if (args.length < 1) {
               if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    // The lookup is repeated with the same location, so it matches the Optional
                    // that was just checked.
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                    if (player.hasPermission("pearlclaim.use") || player.hasPermission("pearlclaim.admin")) {
                         if (claim.getOwner().equals(player.getUniqueId())) {
                              player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                              return true;
                         } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                              player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                              return true;
                         }
                    } else {
                         // Without either node the phrase names pearlclaim.use and the method
                         // stops before the help text.
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.use"));
                         return false;
                    }
               }
               player.sendMessage(plugin.getLangManager().getPhrase(Phrase.COMMAND_HELP, null, player));
               return false;
          }
          // config opens the same ClaimGUI as the bare command but needs pearlclaim.config, and
          // unlike the bare command it tells the player why access failed.
          if (args[0].equalsIgnoreCase("config")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               // The claim can be fetched with get because the presence check above has already
               // returned for a player outside any claim.
               Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               if (player.hasPermission("pearlclaim.config") || player.hasPermission("pearlclaim.admin")) {
                    if (claim.getOwner().equals(player.getUniqueId())) {
                         player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                         return true;
                    } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                         player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                         return true;
                    } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                         return false;
                    } else {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "not your claim"));
                         return false;
                    }
               } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.config"));
                    return false;
               }
          } else if (args[0].equalsIgnoreCase("flags")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               if (player.hasPermission("pearlclaim.flags") || player.hasPermission("pearlclaim.admin")) {
                    if (claim.getOwner().equals(player.getUniqueId())) {
                         player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                         return true;
                    } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeFlags()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                         player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                         return true;
                    } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                         return false;
                    } else {
                         // For non-members the placeholder becomes a single space, so the phrase
                         // names no node.
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                         return false;
                    }
               } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.flags"));
                    return false;
               }
          } else if (args[0].equalsIgnoreCase("storage")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               if (player.hasPermission("pearlclaim.storage") || player.hasPermission("pearlclaim.admin")) {
                    if (claim.getOwner().equals(player.getUniqueId())) {
                         // Any exception while finding the template or building the GUI is
                         // reported as STORAGE_DATA_NOT_FOUND, closes the inventory and prints the
                         // stack trace; the branch still returns true.
                         try {
                              // The view belongs to the saved claim template whose ID is this
                              // claim's parent ID, looked up in the plugin configuration rather
                              // than in the claim itself.
                              StorageView view = plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView();
                              player.openInventory(StorageGUI.newInstance(player, view, plugin, claim).getInventory());
                         } catch (Exception e) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, player));
                              player.closeInventory();
                              e.printStackTrace();
                         }
                         return true;
                    } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeStorage()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                         try {
                              StorageView view = plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView();
                              player.openInventory(StorageGUI.newInstance(player, view, plugin, claim).getInventory());
                         } catch (Exception e) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, player));
                              player.closeInventory();
                              e.printStackTrace();
                         }
                         return true;
                    } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                         return false;
                    } else {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                         return false;
                    }
               } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.storage"));
                    return false;
               }
          } else if (args[0].equalsIgnoreCase("delete")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               if (!(player.hasPermission("pearlclaim.delete") || player.hasPermission("pearlclaim.admin"))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.delete"));
                    return false;
               }
               if (plugin.getDeletePickUpCoolDown().hasCooldown(player.getUniqueId())) {
                    // getCooldown's value is appended as is into the %time% placeholder.
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, player).replace("%time%", plugin.getDeletePickUpCoolDown().getCooldown(player.getUniqueId()) + ""));
                    return false;
               }
               Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               // mayDelete is true for the owner, for a member whose role allows deletion and for
               // holders of the admin permission. It decides whether this call may confirm a
               // pending delete.
               boolean mayDelete = claim.getOwner().equals(player.getUniqueId())
                       || (claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete())
                       || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value());
               // A refused player loses any pending confirmation, so after regaining the right
               // they must start over with a fresh first call.
               if (!mayDelete) {
                    deleteConfirmation.remove(player);
               } else if (deleteConfirmation.containsKey(player) && deleteConfirmation.get(player).equals(claim)) {
                    deleteConfirmation.remove(player);
                    // Confirming starts the shared delete and store cooldown before claim.delete
                    // runs, using the same bypass rule as the refused non-member branch below.
                    plugin.getDeletePickUpCoolDown().setCooldown(player.getUniqueId(), (player.hasPermission("*") || player.isOp() || player.hasPermission("pearlclaim.remove.cooldown.*")) ? 0 : plugin.getPlayerDataHolder().getRemoveCoolDown(player));
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_DELETED, claim, player));
                    claim.delete();
                    return false;
               }
               // On a first call the owner, members whose role allows deletion and admins are
               // asked to confirm, and the claim is remembered for them.
               if (claim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE, claim, player));
                    deleteConfirmation.put(player, claim);
                    return true;
               } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE, claim, player));
                    deleteConfirmation.put(player, claim);
                    return true;
               } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                    return false;
               } else {
                    // A failed attempt by a non-member starts the cooldown too. Players
                    // holding "*", ops and holders of the cooldown-bypass node get a cooldown of
                    // 0.
                    int cooldown = (player.hasPermission("*") || player.isOp() || player.hasPermission("pearlclaim.remove.cooldown.*")) ? 0 : plugin.getPlayerDataHolder().getRemoveCoolDown(player);
                    plugin.getDeletePickUpCoolDown().setCooldown(player.getUniqueId(), cooldown);
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                    return false;
               }
          } else if (args[0].equalsIgnoreCase("store")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               Claim claim;
               if (!(player.hasPermission("pearlclaim.store") || player.hasPermission("pearlclaim.admin"))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.store"));
                    return false;
               } else if (plugin.getDeletePickUpCoolDown().hasCooldown(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, player).replace("%time%", plugin.getDeletePickUpCoolDown().getCooldown(player.getUniqueId()) + ""));
                    return false;
               } else {
                    int cooldown = (player.hasPermission("*") || player.isOp() || player.hasPermission("pearlclaim.remove.cooldown.*")) ? 0 : plugin.getPlayerDataHolder().getRemoveCoolDown(player);
                    plugin.getDeletePickUpCoolDown().setCooldown(player.getUniqueId(), cooldown);
               }
               claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               // The owner, members whose role can store and admins reach storeClaim. It may
               // finish on a later tick, but true is returned at once.
               if (claim.getOwner().equals(player.getUniqueId())) {
                    storeClaim(player, claim);
                    return true;
               } else if ((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canStore()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                    storeClaim(player, claim);
                    return true;
               } else if (claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
                    return false;
               } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", " "));
                    return false;
               }
          } else if (args[0].equalsIgnoreCase("create")) {

               if (!(player.hasPermission("pearlclaim.create") || player.hasPermission("pearlclaim.admin"))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.create"));
                    return false;
               }

               // The saved claims are copied into a new list before they are handed to the GUI.
               List<SavedClaim> savedClaims = plugin.getPlayerDataHolder().getPlayerData(player).isPresent() ? new ArrayList<>(plugin.getPlayerDataHolder().getPlayerData(player).get().getSavedClaims()) : new ArrayList<>();

               SavedClaimsPagedGUI gui = SavedClaimsPagedGUI.newInstance(player, plugin, savedClaims);
               // The paged GUI is registered with the manager before the empty check, so it stays
               // registered even when the NO_SAVED_CLAIMS phrase is sent instead.
               plugin.getPagedGUIManager().register(player, gui);
               if (gui.getPages().size() <= 0) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_SAVED_CLAIMS, null, player));
                    return false;
               }
               // The first page is fetched with key 1. This branch has no return of its own, so it
               // ends at the final return true.
               player.openInventory(gui.getPages().get(1).getInventory());

          }
          // members with no further argument opens MembersGUI for anyone holding the node; the
          // clear, + and - forms also need ownership or the admin permission. A missing argument
          // throws an index exception, and the catch below turns any exception into the usage
          // phrase.
          if (args[0].equalsIgnoreCase("members")) {
               try {
                    if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                         return false;
                    }
                    if (!(player.hasPermission("pearlclaim.modify.members") || player.hasPermission("pearlclaim.admin"))) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.modify.members"));
                         return false;
                    }
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                    // For the bare form, an empty GUI closes the inventory and sends NO_MEMBERS,
                    // and when there is no first page the method then stops without opening
                    // anything.
                    if (args.length < 2) {
                         MembersGUI gui = MembersGUI.newInstance(player, plugin, claim);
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
                    // From here on only the owner or a holder of the admin permission may change
                    // members.
                    if (!claim.getOwner().equals(player.getUniqueId()) && !player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                         return false;
                    }
                    // clear tells the executing player about each user in either role and messages
                    // the ones who are online, then empties the user lists of both the members
                    // role and the admins role.
                    if (subCMD.equalsIgnoreCase("clear")) {
                         claim.allMembers(false).forEach(user -> {
                              OfflinePlayer p = Bukkit.getOfflinePlayer(user);
                              // The name of each removed user comes from Bukkit.getOfflinePlayer
                              // and must not be null, or requireNonNull throws into the catch
                              // below.
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED, claim, player).replace("%target%", Objects.requireNonNull(p.getName())));
                              if (p.isOnline()) {
                                   Player online = Bukkit.getPlayer(p.getUniqueId());
                                   assert online != null;
                                   online.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                              }
                         });
                         claim.getMembers().userList().clear();
                         claim.getAdmins().userList().clear();
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBERS_CLEARED, claim, player));
                         return true;
                    }
                    // For + and - the third argument is a player name. Bukkit.getPlayer returns
                    // null when no online player matches, so offline players cannot be added or
                    // removed here.
                    String targetName = args[2];
                    Player target = Bukkit.getPlayer(targetName);
                    if (target == null) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, claim, player));
                         return false;
                    }
                    // + refuses the executor themself and anyone already in either role, then adds
                    // the target through addMember and sends a phrase to both sides.
                    if (subCMD.equalsIgnoreCase("+")) {
                         if (target.getUniqueId().equals(player.getUniqueId())) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_ADD_MEMBER_SELF, claim, player));
                              return false;
                         }
                         if (claim.allMembers(false).contains(target.getUniqueId())) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ALREADY_MEMBER, claim, player).replace("%target%", targetName));
                              return false;
                         }
                         claim.addMember(target.getUniqueId());
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_ADDED, claim, player).replace("%target%", targetName));
                         target.sendMessage(plugin.getLangManager().getPhrase(Phrase.ADDED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                    }
                    // - refuses the executor and anyone who is in neither role.
                    if (subCMD.equalsIgnoreCase("-")) {
                         if (target.getUniqueId().equals(player.getUniqueId())) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_REMOVE_MEMBER_SELF, claim, player));
                              return false;
                         }
                         if (!claim.allMembers(false).contains(target.getUniqueId())) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_A_MEMBER, claim, player).replace("%target%", targetName));
                              return false;
                         }
                         // The target may hold either role, so it leaves both.
                         claim.removeMember(target.getUniqueId());
                         claim.removeAdmin(target.getUniqueId());
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED, claim, player).replace("%target%", targetName));
                         target.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER, claim, player).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                    }
               } catch (Exception e) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_MEMBERS_CMD_INVALID_USAGE, null, player));
               }
          }
          // admin needs the admin permission. With no further argument it opens ConfigurationGUI,
          // which is registered with the GUI manager before it is shown.
          if (args[0].equalsIgnoreCase("admin")) {
               if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.admin"));
                    return false;
               }
               if (args.length == 1) {
                    ConfigurationGUI gui = new ConfigurationGUI(player, plugin);
                    plugin.getGUIManager().register(gui, player);
                    player.openInventory(gui.getInventory());
               } else {
                    // cleanupQueue returns false after opening its GUI, while reload and import
                    // fall through to the final return true.
                    if (args[1].equalsIgnoreCase("cleanupQueue")) {
                         player.openInventory(DeletionGUI.newInstance(player, plugin).getInventory());
                         return false;
                    }
                    if (args[1].equalsIgnoreCase("reload")) {
                         // reload gets the player as the sender to report to.
                         plugin.reload(player);
                    }
                    if (args[1].equalsIgnoreCase("import")) {
                         player.openInventory(ImportGUI.newInstance(player, plugin).getInventory());
                    }
                    // Usage is admin giveClaim <player> <claimID> [virtual|physical], and the
                    // state defaults to virtual. Example: with four arguments args.length is 4,
                    // which is less than 5, so state is virtual. The target must be online. A
                    // missing argument or absent player data raises an exception, which ends in
                    // the usage phrase.
                    if (args[1].equalsIgnoreCase("giveClaim")) {
                         try {
                              Player target = Bukkit.getPlayer(args[2]);
                              if (target == null) {
                                   player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, null, player));
                                   return false;
                              }
                              String claimID = args[3];
                              String state = (args.length < 5) ? "virtual" : args[4];
                              // The ID is compared with equals, case included, against each saved
                              // claim template in the configuration, and the first match ends the
                              // command.
                              for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                                   if (claim.getUniqueID().equals(claimID)) {
                                        // For a physical give, getPhysicalBlock is called with
                                        // false for the null check and with true for the item
                                        // handed over. The item is dropped at the target's feet
                                        // when firstEmpty returns -1, which means the inventory
                                        // has no free slot.
                                        if (state.equalsIgnoreCase("physical")) {
                                             if (claim.getPhysicalBlock(false, claim, plugin) != null) {
                                                  if (target.getInventory().firstEmpty() == -1) {
                                                       target.getWorld().dropItem(target.getLocation(), claim.getPhysicalBlock(true, claim, plugin));
                                                  } else target.getInventory().addItem(claim.getPhysicalBlock(true, claim, plugin));
                                                  player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                                                  player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.4f);
                                                  return true;
                                             }
                                             // Without a configured claim block a virtual claim is given instead.
                                             Console.sendMessage(LogType.ERROR, "You tried to give a physical claim to a player but the claim block hasn't been configured yet. Place configure it before giving it to a player. A virtual claim has been given instead.");
                                        }
                                        // For a virtual give, a new SavedClaim gets a random ID
                                        // from Generator.randomText and copies the template's
                                        // radii, upgrade data, upgradability, default flag and
                                        // creation material. Its parent is the template's ID,
                                        // which is the key the storage branch later uses to find
                                        // the template.
                                        String uid = Generator.randomText("ADDDDD");
                                        SavedClaim newClaim = new SavedClaim(claim.getXRadius(), claim.getYRadius(), claim.getZRadius(), claim.isDefaultClaim(), uid);
                                        newClaim.setUpgradeData(claim.getUpgradeData());
                                        newClaim.setUpgradable(claim.isUpgradable());
                                        newClaim.setDefaultClaim(claim.isDefaultClaim());
                                        newClaim.setCreationMaterial(claim.getCreationMaterial());
                                        newClaim.setParentID(claimID);

                                        // Each storage entry copies itself into the new claim's
                                        // storage through cloneTo.
                                        claim.getStorage().getContents().forEach(s -> s.cloneTo(newClaim.getStorage()));
                                        // Optional.get throws when the target's player data is not
                                        // loaded, and the catch turns that into the usage phrase.
                                        plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);
                                        player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                                        // The phrase reports both the template ID and the newly
                                        // generated ID.
                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER, null, player).replace("%target%", target.getName()).replace("%id%", claimID).replace("%newid%", uid));
                                        return true;
                                   }
                              }
                              // Reached only when no template has the given ID.
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.SAVEDCLAIM_NOT_FOUND, null, player).replace("%id%", claimID));
                         } catch (Exception e) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_GIVECLAIM_CMD_INVALID_USAGE, null, player));
                         }
                    }
               }
          }
          // linkstorage acts on the block the player looks at within 8 blocks and on the claim
          // that contains that block, not the player. Only the owner may link, and the admin
          // permission gives no bypass here.
          if (args[0].equalsIgnoreCase("linkstorage")) {
               Block block = getBlockLookingAt(player);
               if (block == null) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_BLOCK, null, player));
                    return false;
               }
               // The block's location, not the player's, decides which claim is checked.
               if (!plugin.getClaimHolder().getClaimContaining(block.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLOCK_NOT_IN_CLAIM, null, player));
                    return false;
               }
               if (!(player.hasPermission("pearlclaim.linkstorage") || player.hasPermission("pearlclaim.admin"))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.linkstorage"));
                    return false;
               }
               Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
               if (!claim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                    return false;
               }
               // Linking replaces any earlier linked storage. The new link keeps the block
               // position as a Point together with a reference to the claim.
               claim.setLinkedStorage(new LinkedStorage(new Point(block.getLocation()), claim));
               player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LINKED_STORAGE, claim, player));
          }
          // unlinkstorage needs the same node and ownership, and the looked-at block must be the
          // block that is linked now.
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
               if (!(player.hasPermission("pearlclaim.linkstorage") || player.hasPermission("pearlclaim.admin"))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.linkstorage"));
                    return false;
               }
               Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
               if (!claim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                    return false;
               }
               // A claim with no link and a block that is not the linked one both get
               // NOT_LINKED_BLOCK.
               if (claim.getLinkedStorage() == null) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK, claim, player));
                    return false;
               }
               // The stored Point is turned back into a Location and compared with equals against
               // the block's location.
               if (!claim.getLinkedStorage().getPoint().getLocation().equals(block.getLocation())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK, claim, player));
                    return false;
               }
               claim.setLinkedStorage(null);
               player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNLINKED_BLOCK, claim, player));
          }
          // role opens RoleEditGUI for the claim's admins role when the argument is admin, case
          // ignored, and for the members role for any other valid type.
          if (args[0].equalsIgnoreCase("role")) {
               try {
                    if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                         return false;
                    }
                    if (!(player.hasPermission("pearlclaim.modify.roles") || player.hasPermission("pearlclaim.admin"))) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, null, player).replace("%permission%", "pearlclaim.modify.roles"));
                         return false;
                    }
                    // The player is marked as editing this claim before the ownership check, so
                    // the mark is set even when that check then refuses.
                    plugin.getClaimHolder().setPlayerEditing(player, plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                    if (!claim.getOwner().equals(player.getUniqueId()) && !player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, null, player));
                         return false;
                    }
                    String role = args[1];
                    // An invalid role name returns false with no message; a missing one throws and
                    // becomes the usage phrase.
                    if (!Role.Type.isValid(role)) return false;
                    Role r = role.equalsIgnoreCase("admin") ? claim.getAdmins() : claim.getMembers();
                    player.openInventory(RoleEditGUI.newInstance(plugin, player, r).getInventory());
               } catch (Exception e) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_ROLE_CMD_INVALID_USAGE, null, player));
               }
          }
          // sethome also marks the player as editing the claim, and it checks ownership or the
          // admin permission before the sethome node.
          if (args[0].equalsIgnoreCase("sethome")) {
               if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM, null, player));
                    return false;
               }
               plugin.getClaimHolder().setPlayerEditing(player, plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
               Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
               if (claim.getOwner().equals(player.getUniqueId()) || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                    if (player.hasPermission("pearlclaim.sethome") || player.hasPermission("pearlclaim.admin")) {
                         // The block one below the player's feet must not be one of the three air
                         // types in airs. Example: a player standing at y 64 tests the block at y
                         // 63.
                         if (airs.contains(player.getLocation().subtract(0, 1, 0).getBlock().getType())) {
                              player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_SETHOME, claim, player));
                              return false;
                         }
                         // The home is stored as a Point of the player's full location, and the
                         // message fills the world name and block coordinates from the stored
                         // value.
                         claim.setSpawnLocation(new Point(player.getLocation()));
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_HOME_SET, claim, player).replace("%home_world%", claim.getSpawnLocation().getWorld().getName())
                                 .replace("%home_x%", Integer.toString(claim.getSpawnLocation().getBlockX())).replace("%home_y%", Integer.toString(claim.getSpawnLocation().getBlockY())).replace("%home_z%", Integer.toString(claim.getSpawnLocation().getBlockZ())));
                    } else {
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, player).replace("%permission%", "pearlclaim.sethome"));
                         return false;
                    }
               } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM, claim, player));
                    return false;
               }
          }
          // help is matched case-sensitively, unlike the other subcommands. It sends each
          // configured help line after converting its colour codes with Text.toChatColor.
          if (args[0].equals("help")) {
               helpMessage(player).forEach(l -> {
                    player.sendMessage(Text.toChatColor(l));
               });

          }

          // Branches that succeed without a return of their own, and any argument that matches no
          // branch, end here.
          return true;
     }

     /**
      * Serves console senders. With no argument a fixed help text is printed through Console;
      * reload, giveClaim and playersLog are handled; any other argument does nothing.
      */
     private void passToConsole(CommandSender sender, Command command, String label, String[] args) {
          if (!command.getName().equalsIgnoreCase("claim")) return;
          if (args.length < 1) {
               String helpMessage = "\n&aclaim reload &b- &7reload the plugin and all of its files.\n" +
                       "&aclaim giveclaim admin <player> <claimID> <virtual/physical> &b- &7Give a claim with the given ID to a player.\n" +
                       "&aclaim playersLog &b- &7Logs every player on the server, the claim they're in, and the claim's info.";
               // The blank lines around the text set it apart in the console log.
               Console.sendMessage(LogType.ANNOUNCE, "\n\n" + helpMessage + "\n\n");
               return;
          }
          if (args[0].equalsIgnoreCase("reload")) {
               plugin.reload(sender);
               return;
          }
          // giveClaim follows the same steps as the admin form. The target comes from args[2] and
          // the ID from args[3], and args[1] is not read. Success sounds and the
          // GAVE_CLAIM_TO_PLAYER phrase go to the target, while failure phrases go to the sender
          // and are built with a null player.
          if (args[0].equalsIgnoreCase("giveClaim")) {
               try {
                    Player target = Bukkit.getPlayer(args[2]);
                    if (target == null) {
                         sender.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE, null, null));
                         return;
                    }
                    String claimID = args[3];
                    String state = (args.length < 5) ? "virtual" : args[4];
                    for (SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                         if (claim.getUniqueID().equals(claimID)) {
                              if (state.equalsIgnoreCase("physical")) {
                                   if (claim.getPhysicalBlock(false, claim, plugin) != null) {
                                        if (target.getInventory().firstEmpty() == -1) {
                                             target.getWorld().dropItem(target.getLocation(), claim.getPhysicalBlock(true, claim, plugin));
                                        } else target.getInventory().addItem(claim.getPhysicalBlock(true, claim, plugin));
                                        target.playSound(target.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                                        target.playSound(target.getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.4f);
                                        return;
                                   }
                                   // Without a configured claim block a virtual claim is given instead.
                                   Console.sendMessage(LogType.ERROR, "You tried to give a physical claim to a player but the claim block hasn't been configured yet. Place configure it before giving it to a player. A virtual claim has been given instead.");
                              }
                              String uid = Generator.randomText("ADDDDD");
                              SavedClaim newClaim = new SavedClaim(claim.getXRadius(), claim.getYRadius(), claim.getZRadius(), claim.isDefaultClaim(), uid);
                              newClaim.setUpgradeData(claim.getUpgradeData());
                              newClaim.setUpgradable(claim.isUpgradable());
                              newClaim.setDefaultClaim(claim.isDefaultClaim());
                              newClaim.setCreationMaterial(claim.getCreationMaterial());
                              newClaim.setParentID(claimID);

                              claim.getStorage().getContents().forEach(s -> s.cloneTo(newClaim.getStorage()));
                              plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);
                              target.playSound(target.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100, 1.4f);
                              target.sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER, null, target).replace("%target%", target.getName()).replace("%id%", claimID).replace("%newid%", uid));
                              return;
                         }
                    }
                    // Reached only when no template in the configuration has the given ID.
                    sender.sendMessage(plugin.getLangManager().getPhrase(Phrase.SAVEDCLAIM_NOT_FOUND, null, null).replace("%id%", claimID));
               } catch (Exception e) {
                    sender.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_GIVECLAIM_CMD_INVALID_USAGE, null, null));
               }
               return;
          }
          // playersLog lists each online player with the claim they stand in: its unique ID, the
          // world, the block coordinates and the display name when one is set. Players in no claim
          // are listed after them.
          if (args[0].equalsIgnoreCase("playersLog")) {
               // An empty server gets a single notice and no scheduled task.
               if (Bukkit.getOnlinePlayers().isEmpty()) {
                    Console.sendMessage(LogType.ANNOUNCE, "&cIt looks like there is no players online");
                    return;
               }
               // Runs on the main thread at the next tick, where player locations and claims are
               // read safely.
               Bukkit.getScheduler().runTask(plugin, () -> {
                    Console.sendMessage(LogType.ANNOUNCE, "");
                    // The first pass collects the players inside a claim, the second prints them,
                    // and the third prints everyone else, so players in claims come first.
                    List<Player> inClaim = new ArrayList<>();
                    Bukkit.getOnlinePlayers().forEach(player -> {
                         if (plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                              inClaim.add(player);
                         }
                    });
                    inClaim.forEach(player -> {
                         // The claim is looked up a second time, in the same tick as the first
                         // pass, so it is still there.
                         Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                         // The display name part is added only when getDisplayName is not empty.
                         Console.sendMessage(LogType.NONE, "&a" + player.getName() + "&c: &e" + claim.getUniqueID() + " &7" + player.getLocation().getWorld().getName() + " " + player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ() + (claim.getDisplayName().isEmpty() ? "" : " &8|&d" + claim.getDisplayName()));
                    });
                    Bukkit.getOnlinePlayers().forEach(player -> {
                         if (!inClaim.contains(player)) Console.sendMessage(LogType.NONE, "&a" + player.getName() + "&c: &7Not in claim.");
                    });
               });

          }
     }

     /**
      * Turns a placed claim into a SavedClaim that keeps the claim's unique ID and default flag,
      * takes its radii from the selection, and copies its upgrade data, parent ID, creation
      * material and storage contents. The claim is deleted only once the saved copy has been added
      * to the owner's data.
      */
     private void storeClaim(Player player, Claim claim) {
          SavedClaim savedClaim = new SavedClaim(claim.getSelection().getXRadius(), claim.getSelection().getYRadius(), claim.getSelection().getZRadius(), claim.isDefaultClaim(), claim.getUniqueID());
          savedClaim.setUpgradeData(claim.getUpgradeData());
          savedClaim.setParentID(claim.getParentID());
          savedClaim.setCreationMaterial(claim.getCreationMaterial());
          claim.getStorage().getContents().forEach(storage -> storage.cloneTo(savedClaim.getStorage()));

          // The lambda needs a mutable holder to report success, since locals it captures must be
          // effectively final.
          AtomicBoolean successful = new AtomicBoolean(false);
          // When the owner's player data is in memory, the saved claim is added and the claim is
          // deleted at once on the calling thread.
          plugin.getPlayerDataHolder().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner())).ifPresent(playerData -> {
               playerData.getSavedClaims().add(savedClaim);
               claim.delete();
               player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, null, player));
               successful.set(true);
          });

          // Returns here after the in-memory path so the claim is not stored a second time.
          if (successful.get()) return;
          // Owner's data isn't loaded: load it from disk, add the claim and save it again.
          Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
               // Loading and saving run off the main thread. Deleting the claim and messaging
               // happen back on the main thread through runTask, and only once save returns
               // without an exception. On failure the claim stays in place and the stack trace
               // goes to the console.
               try {
                    // The owner's data is read from the configuration by their offline player, so
                    // this path also works while the owner is offline.
                    PlayerData playerData = plugin.getConfiguration().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner()));
                    playerData.getSavedClaims().add(savedClaim);
                    playerData.save();
                    Bukkit.getScheduler().runTask(plugin, () -> {
                         claim.delete();
                         player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, null, player));
                    });
               } catch (Exception e) {
                    Console.sendMessage(LogType.ERROR, "Unexpected error in the plugin. Please report this to the developers of this plugin.\n" + ExceptionUtils.getStackTrace(e));
               }
          });
     }

     /**
      * Copies the help-message string list from the language file into a new list. When that list
      * is empty a single fallback line is returned, so callers always get at least one line.
      */
     public List<String> helpMessage(Player player) {
          List<String> helpMessage = new ArrayList<>();
          helpMessage.addAll(plugin.getLangManager().getLanguageFile().getStringList("help-message"));
          if (helpMessage.size() == 0)
               helpMessage.add("&cNo help message has been configured yet. &7(&8&ohttps://docs.example/wiki/Commands-and-Permissions&7)");
          return helpMessage;
     }

     // First non-air block within 8 blocks along the player's line of sight.
     private Block getBlockLookingAt(Player player) {
          BlockIterator blockIterator = new BlockIterator(player, 8);
          while (blockIterator.hasNext()) {
               Block block = blockIterator.next();
               // isAir is true for every air variant, so a liquid block such as water counts as
               // the block looked at.
               if (!block.getType().isAir()) return block;
          }
          // null when every block within the 8-block range of sight is air; both callers turn that
          // into NOT_BLOCK.
          return null;
     }

}
