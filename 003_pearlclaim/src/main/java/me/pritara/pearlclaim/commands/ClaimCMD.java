/*
 * Handles the /claim command for players. It picks a branch by the first argument and resolves the
 * claim from where the player stands, or for the storage link commands from the block in view. It
 * then checks a permission node and the player's standing in that claim (owner, member whose role
 * allows the action, or admin) before opening a GUI or changing the claim. Deletion takes two
 * calls, matched through the shared deleteConfirmation map. Storing a claim saves a copy into the
 * owner's player data before the live claim is deleted, loading that data off the main thread when
 * it is not held in memory.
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

/**
 * One instance serves every sender, so the two fields below are shared by all players running the
 * command.
 */
public class ClaimCMD implements CommandExecutor {
    private final PearlClaim plugin;

    /**
     * The plugin reference is the single entry point for claims, player data, configuration,
     * language phrases and the GUI managers used by every branch.
     */
    public ClaimCMD(PearlClaim plugin) {
        this.plugin = plugin;
    }

    /**
     * Records a pending delete per Player. An entry is written when a player with delete rights
     * first runs /claim delete, replaced by a later request, and removed by that player's next
     * delete attempt, whatever the outcome.
     */
    private final Map<Player, Claim> deleteConfirmation = new HashMap<>();

    /**
     * The three air materials that count as empty footing under the player's feet when a claim
     * home is set.
     */
    List<Material> airs = Arrays.asList(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);

    /**
     * Returning false lets Bukkit send the command's usage text as well as the message already
     * sent. Branches are separate if statements rather than else-if, so a branch without its own
     * return falls through to the final return true.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Guards against this executor being bound to another command name. The compare ignores
        // case.
        if (!command.getName().equalsIgnoreCase("claim")) {return false;}



        // Senders that are not players, such as the console, skip every branch and get true with
        // no message.
        if (sender instanceof Player player ) {

            // With no arguments the command acts as a shortcut to the claim settings GUI. It is
            // the only branch that shows COMMAND_HELP as its fallback.
            if (args.length < 1) {
                // Checking if the location that the player is standing on, is in a claim...
                if(plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    // The lookup is repeated rather than cached. It assumes the player has not
                    // moved since the isPresent check in the same call.
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                    // Player needs the use permission or the admin permission...
                    if(!player.hasPermission("pearlclaim.use") && !player.hasPermission("pearlclaim.admin")) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.use"));
                        return false;
                    }
                    //If the claim is owned by the player to manage his claim...
                    if(claim.getOwner().equals(player.getUniqueId())) {
                        player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                        return true;
                    }
                    //If the player is a member whose role can see the settings, or an admin
                    if((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings())
                            ||
                            player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                    )
                    { player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory()); return true;}
                }
                // Reached when the player is outside any claim, or inside one without ownership, a
                // settings-capable role or admin rights.
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.COMMAND_HELP));
                return false;
            }

            // The claim check runs before the permission check, so a player outside any claim gets
            // NOT_IN_CLAIM even without pearlclaim.config.
            if (args[0].equalsIgnoreCase("config")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                if (!player.hasPermission("pearlclaim.config") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.config"));
                    return false;
                }
                if(claim.getOwner().equals(player.getUniqueId())) {
                    player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                    return true;
                }
                if((claim.allMembers(false).contains(player.getUniqueId()) &&claim.getRole(player.getUniqueId()).canSeeSettings())
                        ||
                        player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                ) { player.openInventory(ClaimGUI.newInstance(player, plugin, claim).getInventory());
                    return true;}

                // Members whose role lacks canSeeSettings get LOW_ROLE. Outsiders get the
                // no-permission phrase with the fixed text "not your claim" in place of the node.
                if(claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE));
                } else {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "not your claim"));
                }
                return false;
            }

            // Same rights checks as config, but FlagsGUI is opened. Outsiders get the
            // no-permission phrase with a single space as the permission text.
            if (args[0].equalsIgnoreCase("flags")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                if (!player.hasPermission("pearlclaim.flags") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.flags"));
                    return false;
                }
                if(claim.getOwner().equals(player.getUniqueId())) {
                    player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                    return true;
                }
                if((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeSettings())
                        ||
                        player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                ) { player.openInventory(FlagsGUI.newInstance(player, plugin, claim).getInventory());
                    return true;}

                if(claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE));
                    return false;
                }
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", " "));
                return false;
            }

            // Access is decided by canSeeStorage rather than canSeeSettings. The storage view
            // comes from the saved-claim template that the live claim's parent ID points to.
            if (args[0].equalsIgnoreCase("storage")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                if (!player.hasPermission("pearlclaim.storage") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.storage"));
                    return false;
                }
                if(claim.getOwner().equals(player.getUniqueId())) {
                    try {
                        // Any exception here, including the template lookup failing for this
                        // parent ID, is turned into STORAGE_DATA_NOT_FOUND. The stack trace is
                        // printed and any open inventory is closed.
                        StorageView view = plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView();
                        player.openInventory(StorageGUI.newInstance(player, view, plugin, claim).getInventory());
                    } catch (Exception e) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                    // Returns true even after the storage failure message, so Bukkit adds no usage
                    // text.
                    return true;
                }

                // Repeats the owner path's try/catch for members whose role allows storage, and
                // for admins.
                if((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canSeeStorage())
                        ||
                        player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                ) {
                    try {
                        StorageView view = plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView();
                        player.openInventory(StorageGUI.newInstance(player, view, plugin, claim).getInventory());
                    } catch (Exception e) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND));
                        player.closeInventory();
                        e.printStackTrace();
                    }
                    return true;}
                if(claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE));
                    return false;
                }
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", " "));
                return false;
            }

            // Deleting takes two runs of /claim delete while standing in the same claim. The first
            // records the claim in deleteConfirmation and the second matches it and deletes.
            if (args[0].equalsIgnoreCase("delete")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                if (!player.hasPermission("pearlclaim.delete") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.delete"));
                    return false;
                }
                // Permission is checked before the claim is read here, the reverse of the config,
                // flags and storage branches, but both happen after the in-claim check.
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                // This check runs before the ownership checks, so it checks the same rights again.
                // The next delete uses up a confirmation recorded earlier, whatever its outcome.
                if(claim.equals(deleteConfirmation.remove(player)) && (claim.getOwner().equals(player.getUniqueId()) || claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete() || player.hasPermission(Permission.PEARLCLAIM_ADMIN.value()))) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_DELETED));
                    claim.delete();
                    return false;
                }
                // First run by the owner. The claim is remembered and the player is asked to
                // confirm, for example by running /claim delete again while standing in the same
                // claim.
                if(claim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE));
                    deleteConfirmation.put(player, claim);
                    return true;
                }
                if((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canDelete())
                        ||
                        player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                ) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CONFIRM_DELETE));
                    deleteConfirmation.put(player, claim);
                    return true;}
                if(claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE));
                    return false;
                }
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", " "));
                return false;
            }

            // Stores the claim as a saved claim in the owner's data, even when a member or admin
            // runs it. Role rights come from canStore.
            if (args[0].equalsIgnoreCase("store")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                if (!player.hasPermission("pearlclaim.store") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.store"));
                    return false;
                }
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                // The owner needs no role check. storeClaim does the copy and removal.
                if(claim.getOwner().equals(player.getUniqueId())) {
                    storeClaim(player, claim); return true;
                }
                if((claim.allMembers(false).contains(player.getUniqueId()) && claim.getRole(player.getUniqueId()).canStore())
                        ||
                        player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())
                ) {
                    storeClaim(player, claim);
                    return true;
                } if(claim.allMembers(false).contains(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE));
                    return false;
                }
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", " "));
                return false;
            }

            // Opens a paged list of the player's saved claims so one can be placed. Only the
            // create permission or the admin node is needed, not a claim location.
            if (args[0].equalsIgnoreCase("create")) {
                if (!player.hasPermission("pearlclaim.create") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.create"));
                    return false;
                }
                // Copies the saved-claim list into a new ArrayList so the GUI holds its own list
                // object. A player with no loaded data gets an empty list.
                List<SavedClaim> savedClaims = plugin.getPlayerDataHolder().getPlayerData(player).isPresent() ? new ArrayList<>(plugin.getPlayerDataHolder().getPlayerData(player).get().getSavedClaims()) : new ArrayList<>();
                SavedClaimsPagedGUI gui = SavedClaimsPagedGUI.newInstance(player, plugin, savedClaims);
                // The GUI is registered with the paged manager before the empty check, so it stays
                // registered even when no pages exist.
                plugin.getPagedGUIManager().register(player, gui);
                // An empty page collection means there are no saved claims to show.
                if(gui.getPages().size() <= 0) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_SAVED_CLAIMS));
                    return false;
                }
                // Opens the page returned by get(1). No return follows, so control reaches the
                // final return true, as no later branch matches "create".
                player.openInventory(gui.getPages().get(1).getInventory());
            }
            // Handles "/claim members" (list GUI), "clear", "+ <player>" and "- <player>". Any
            // exception in the block, such as a missing third argument, is replaced by the
            // invalid-usage message.
            if (args[0].equalsIgnoreCase("members")) {
                try {
                    if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                        return false;
                    }
                    if (!player.hasPermission("pearlclaim.modify.members") && !player.hasPermission("pearlclaim.admin")) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.modify.members"));
                        return false;
                    }
                    Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

                    // Without a sub command, show the gui with all members in it
                    if (args.length < 2) {
                        // Listing members needs only the members permission and an in-claim
                        // location. The owner/admin check below applies only to sub commands.
                        MembersGUI gui = MembersGUI.newInstance(player , plugin, claim);
			            // No return follows, so an empty member list also reaches the get(1) call
			            // below. Any exception it raises is handled by the catch at the end of
			            // this branch.
			            if(gui.getPages().size() == 0) {player.closeInventory(); player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_MEMBERS));}
                        if(gui.getPages().get(1) == null) {
                            player.closeInventory();
                            return false;
                        }
                        player.openInventory(gui.getPages().get(1).getInventory());
                        return false;
                    }

                    // Every sub command from here on needs the player to be the claim owner or to
                    // hold the admin permission.
                    String subCMD = args[1];
                    if(!claim.getOwner().equals(player.getUniqueId())) {
                        if(!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM));
                            return false;
                        }
                    }

                    // Notifies the sender once per member and each online member directly, then
                    // empties both role lists. A member with no known name makes requireNonNull
                    // throw, which the catch turns into the invalid-usage message.
                    if(subCMD.equalsIgnoreCase("clear")) {
                        claim.allMembers(false).forEach(user -> {
                            OfflinePlayer p = Bukkit.getOfflinePlayer(user);
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED).replace("%target%", Objects.requireNonNull(p.getName())));
                            if(p.isOnline()) {
                                Player online = Bukkit.getPlayer(p.getUniqueId());
                                assert online != null;
                                online.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                            }
                        });
                        // Both the members and admins role lists are emptied. Clearing only one
                        // would leave the other role's users in the claim.
                        claim.getMembers().userList().clear();
                        claim.getAdmins().userList().clear();
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBERS_CLEARED));
                        return true;
                    }

                    // args[2] is read for every sub command other than clear. With only two
                    // arguments this throws, and the catch sends the invalid-usage message.
                    String targetName = args[2];
                    // Only online players are found by name, so members cannot be added or removed
                    // by name while offline.
                    Player target = Bukkit.getPlayer(targetName);
                    if (target == null) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE));
                        return false;
                    }

                    // Adding rejects the sender themselves and anyone already in
                    // allMembers(false), so an existing member is never added twice.
                    if (subCMD.equalsIgnoreCase("+")) {
                        if (target.getUniqueId().equals(player.getUniqueId())) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_ADD_MEMBER_SELF));
                            return false;
                        }
                        if (claim.allMembers(false).contains(target.getUniqueId())) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ALREADY_MEMBER).replace("%target%", targetName));
                            return false;
                        }
                        // After adding, both the sender and the new member are told. The owner's
                        // name comes from the offline-player lookup and must not be null.
                        claim.addMember(target.getUniqueId());
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_ADDED).replace("%target%", targetName));
                        target.sendMessage(plugin.getLangManager().getPhrase(Phrase.ADDED_AS_MEMBER).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                    }
                    // Removal mirrors "+". The target must be online and already a member, and
                    // cannot be the sender.
                    if (subCMD.equalsIgnoreCase("-")) {
                        if (target.getUniqueId().equals(player.getUniqueId())) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_REMOVE_MEMBER_SELF));
                            return false;
                        }
                        if (!claim.allMembers(false).contains(target.getUniqueId())) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_A_MEMBER).replace("%target%", targetName));
                            return false;
                        }
                        claim.removeMember(target.getUniqueId());
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MEMBER_REMOVED).replace("%target%", targetName));
                        target.sendMessage(plugin.getLangManager().getPhrase(Phrase.REMOVED_AS_MEMBER).replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())).replace("%id%", claim.getUniqueID()));
                    }
                } catch (Exception exception) {
                    // Covers bad arguments and any runtime failure in this branch with one usage
                    // message.
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_MEMBERS_CMD_INVALID_USAGE));
                }

            }
            // Admin tools, gated by the admin permission constant. With no sub command the
            // configuration GUI opens. Sub command names are matched ignoring case.
            if (args[0].equalsIgnoreCase("admin")) {

                    if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.admin"));
                        return false;
                    }
                    if (args.length == 1) {
                        // ConfigurationGUI is built directly and registered with the GUI manager
                        // before it is opened, unlike the newInstance GUIs elsewhere.
                        ConfigurationGUI gui = new ConfigurationGUI(player, plugin);
                        plugin.getGUIManager().register(gui, player);
                        player.openInventory(gui.getInventory());
                    } else {

                        if (args[1].equalsIgnoreCase("cleanupQueue")) {
                            player.openInventory(DeletionGUI.newInstance(player, plugin).getInventory());
                            return false;
                        }

                        if (args[1].equalsIgnoreCase("reload")) {
                            plugin.reload(player);
                        }
                        if (args[1].equalsIgnoreCase("import")) {
                            player.openInventory(ImportGUI.newInstance(player, plugin).getInventory());
                        }
                        // Usage is "/claim admin giveClaim <player> <claimID>". It copies a
                        // saved-claim template from the configuration into an online player's
                        // saved claims.
                        if (args[1].equalsIgnoreCase("giveClaim")) {
                            try {
                                // args[2] or args[3] missing throws an index exception, which the
                                // catch turns into CLAIM_GIVECLAIM_CMD_INVALID_USAGE.
                                Player target = Bukkit.getPlayer(args[2]);
                                if (target == null) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.PLAYER_OFFLINE));
                                    return false;
                                }
                                String claimID = args[3];
                                // Linear search over the configured templates by exact,
                                // case-sensitive unique ID. Only the first match is copied.
                                for(SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                                    if(claim.getUniqueID().equals(claimID)) {
                                        // The copy gets a fresh generated ID, while its parent ID
                                        // keeps the template ID. Storage lookups in the storage
                                        // branch go through that parent ID.
                                        String uid = Generator.randomText("ADDDDD");
                                        SavedClaim newClaim = new SavedClaim(claim.getXRadius(), claim.getYRadius(), claim.getZRadius(), claim.isDefaultClaim(), uid);
                                        // Copies upgrade data, the upgradable and default flags
                                        // and the creation material, so the given claim behaves
                                        // like its template.
                                        newClaim.setUpgradeData(claim.getUpgradeData());newClaim.setUpgradable(claim.isUpgradable());newClaim.setDefaultClaim(claim.isDefaultClaim());
                                        newClaim.setCreationMaterial(claim.getCreationMaterial()); newClaim.setParentID(claimID);
                                        // Each storage entry is cloned into the new claim's
                                        // storage, so later changes to one storage do not touch
                                        // the other.
                                        claim.getStorage().getContents().forEach(s -> s.cloneTo(newClaim.getStorage()));
                                        // Assumes the target's player data is loaded. An empty
                                        // Optional throws on get(), which ends in the
                                        // invalid-usage message.
                                        plugin.getPlayerDataHolder().getPlayerData(target).get().getSavedClaims().add(newClaim);
                                        player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100f,1.4f);
                                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.GAVE_CLAIM_TO_PLAYER).replace("%target%", target.getName()).replace("%id%", claimID).replace("%newid%", uid));
                                        return true;
                                    }
                                }
                                // Reached only when no template ID matched. The loop returns on
                                // the first success.
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.SAVEDCLAIM_NOT_FOUND).replace("%id%", claimID));
                            } catch (Exception e) {
                                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_GIVECLAIM_CMD_INVALID_USAGE));
                            }
                    }
                }
            }
            // Links the claim's storage to the block the player is looking at. The claim is found
            // from that block's location, not from where the player stands.
            if (args[0].equalsIgnoreCase("linkstorage")) {
                Block block = getBlockLookingAt(player);
                if(block == null) {player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_BLOCK)); return false;}

                if(!plugin.getClaimHolder().getClaimContaining(block.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLOCK_NOT_IN_CLAIM));
                    return false;
                }
                if (!player.hasPermission("pearlclaim.linkstorage") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.linkstorage"));
                    return false;
                }

                Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
                // Only the owner may link. Admin permission covers the node check above but not
                // this ownership check.
                if(!claim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM));
                    return false;
                }

                // Replaces any earlier link, since a claim holds one LinkedStorage at a time.
                claim.setLinkedStorage(new LinkedStorage(new Point(block.getLocation()), claim));
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LINKED_STORAGE));


            }
            // Removes the link only when the targeted block is the linked one. The same block,
            // claim, permission and owner checks as linkstorage come first.
            if (args[0].equalsIgnoreCase("unlinkstorage")) {
                    Block block = getBlockLookingAt(player);
                    if(block == null) {player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_BLOCK)); return false;}

                    if(!plugin.getClaimHolder().getClaimContaining(block.getLocation()).isPresent()) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLOCK_NOT_IN_CLAIM));
                        return false;
                    }
                    if (!player.hasPermission("pearlclaim.linkstorage") && !player.hasPermission("pearlclaim.admin")) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.linkstorage"));
                        return false;
                    }

                    Claim claim = plugin.getClaimHolder().getClaimContaining(block.getLocation()).get();
                    if(!claim.getOwner().equals(player.getUniqueId())) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM));
                        return false;
                    }

                    if(claim.getLinkedStorage() == null) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK));
                        return false;
                    }

                    // The linked point's location must equal the targeted block's location.
                    // Looking at any other block in the claim gives NOT_LINKED_BLOCK.
                    if(!claim.getLinkedStorage().getPoint().getLocation().equals(block.getLocation())) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_LINKED_BLOCK));
                        return false;
                    }

                    claim.setLinkedStorage(null);
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNLINKED_BLOCK));


            }
            // Opens the permission editor for the admins or members role of the claim the player
            // stands in. A missing role argument throws and is caught below.
            if (args[0].equalsIgnoreCase("role")) {
               try {

                   if (!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                       player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                       return false;
                   }
                   if (!player.hasPermission("pearlclaim.modify.roles") && !player.hasPermission("pearlclaim.admin")) {
                       player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.modify.roles"));
                       return false;
                   }

                   // The player is marked as editing this claim before the ownership check. A
                   // rejected player still has this claim recorded as the one being edited.
                   plugin.getClaimHolder().setPlayerEditing(player, plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
                   Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();

               if (!claim.getOwner().equals(player.getUniqueId())) {
                   if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                       player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM));
                       return false;
                   }
               }

               String role = args[1];
               // An unknown role name returns false with no phrase sent, so only Bukkit's usage
               // text appears.
               if(!Role.Type.isValid(role)) {
                   return false;
               }

               // "admin" in any case selects the admins role. Every other valid type name falls
               // through to the members role.
               Role r = role.equalsIgnoreCase("admin") ? claim.getAdmins() : claim.getMembers();
               player.openInventory(RoleEditGUI.newInstance(plugin, player, r).getInventory());
           } catch (Exception e) {
                 player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_ROLE_CMD_INVALID_USAGE));
               }
            }
            // Sets the claim home at the player's current position. Ownership (or admin) is
            // checked before the sethome permission, the reverse of most branches.
            if(args[0].equalsIgnoreCase("sethome")) {
                if(!plugin.getClaimHolder().getClaimContaining(player.getLocation()).isPresent()) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_IN_CLAIM));
                    return false;
                }
                // As in the role branch, the editing claim is recorded before the ownership check
                // can reject the player.
                plugin.getClaimHolder().setPlayerEditing(player, plugin.getClaimHolder().getClaimContaining(player.getLocation()).get());
                Claim claim = plugin.getClaimHolder().getClaimContaining(player.getLocation()).get();
                if (!claim.getOwner().equals(player.getUniqueId())) {
                    if (!player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NOT_YOUR_CLAIM));
                        return false;
                    }
                }
                if (!player.hasPermission("pearlclaim.sethome") && !player.hasPermission("pearlclaim.admin")) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS).replace("%permission%", "pearlclaim.sethome"));
                    return false;
                }

                //Checking if the location where the player is going to set the spawn, is safe to use.
                if(airs.contains(player.getLocation().subtract(0,1,0).getBlock().getType())){
                    // Rejected when the block one below the player's location is AIR, CAVE_AIR or
                    // VOID_AIR. A player standing on stone at y=64 has stone at y=63, so the home
                    // is accepted.
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_SETHOME)); return false;
                }
                // The home is stored as a Point built from the full location. The message below
                // reports its whole-block coordinates.
                claim.setSpawnLocation(new Point(player.getLocation()));
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_HOME_SET)
                        .replace("%home_world%", claim.getSpawnLocation().getWorld().getName())
                        .replace("%home_x%", Integer.toString(claim.getSpawnLocation().getBlockX()))
                        .replace("%home_y%", Integer.toString(claim.getSpawnLocation().getBlockY()))
                        .replace("%home_z%", Integer.toString(claim.getSpawnLocation().getBlockZ()))
                );
            }
            // Unlike the other sub commands, "help" is matched case-sensitively.
            if(args[0].equals("help")) {
                // Each help line carries '&' colour codes, which Text.toChatColor converts before
                // sending.
                helpMessage(player).forEach(l -> {
                    player.sendMessage(Text.toChatColor(l));
                });
            }
        }


        // Reached by non-player senders, unknown sub commands and branches that end without their
        // own return.
        return true;
    }
    /**
     * Turns a live claim into a SavedClaim in its owner's data, then deletes the live claim.
     * Deletion happens only after the copy has been added (and saved, on the loading path), so a
     * failure keeps the claim in the world.
     */
    private void storeClaim(Player player, Claim claim) {
        // The saved size comes from the selection's radii, and the saved claim keeps the live
        // claim's unique ID as its own.
        SavedClaim savedClaim = new SavedClaim(claim.getSelection().getXRadius(), claim.getSelection().getYRadius(), claim.getSelection().getZRadius(), claim.isDefaultClaim(), claim.getUniqueID());
        savedClaim.setUpgradeData(claim.getUpgradeData()); savedClaim.setParentID(claim.getParentID());
        savedClaim.setCreationMaterial(claim.getCreationMaterial());
        // Each storage entry is cloned into the saved claim's storage so the items survive the
        // deletion below.
        claim.getStorage().getContents().forEach(storage -> storage.cloneTo(savedClaim.getStorage()));
        //Adding the saved claim to the owner's data, loading it asynchronously if it isn't held in memory.
        AtomicBoolean successful = new AtomicBoolean(false);
        // Fast path for an owner whose data is held in memory. The add and delete happen right
        // away on the calling thread.
        plugin.getPlayerDataHolder().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner())).ifPresent(playerData -> {
            playerData.getSavedClaims().add(savedClaim);
            // No save is called here, unlike the async path. The in-memory player data is what now
            // holds the saved claim.
            claim.delete();
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED));
            successful.set(true);
        });
        // The AtomicBoolean carries the lambda's result out, since a lambda cannot assign a local
        // variable.
        if(successful.get()) {
            return;
        }
        // Slow path. The owner's data is read from the configuration off the main thread, so the
        // file work does not stall the server.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                PlayerData playerData = plugin.getConfiguration().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner()));
                playerData.getSavedClaims().add(savedClaim);
                // Saved before the claim is deleted, so the stored copy is on disk first.
                playerData.save();
                // runTask moves the deletion and the player message back onto the main server
                // thread, where Bukkit world and player calls belong.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    claim.delete();
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED));
                });

            } catch (Exception e) {
                // Any failure while loading or saving is only logged to the console. The claim is
                // not deleted and the player gets no message.
                Console.sendMessage(LogType.ERROR, "Unexpected error in the plugin. Please report this to the developers of this plugin.\n" + ExceptionUtils.getStackTrace(e));
            }
        });
    }

    /**
     * Builds the help lines in the configured language. Languages other than English and Spanish
     * get an empty list, so /claim help sends nothing.
     */
    public List<String> helpMessage(Player player) {
        List<String> helpMessage = new ArrayList<>();
        // Each language block begins and ends with a blank line to set the list apart in chat.
        if(plugin.getConfiguration().language == Language.ENGLISH) {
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
            // Admin sub commands are listed only for players with the admin permission, matching
            // the gate on the admin branch.
            if (player.hasPermission(Permission.PEARLCLAIM_ADMIN.value())) {
                helpMessage.add(" &6/claim admin cleanupQueue &7- &eSee a list of claims that are on the cleanup queue");
                helpMessage.add(" &6/claim admin &7- &eOpen the configuration menu");
                helpMessage.add(" &6/claim admin giveclaim &8<player> <claimID> &7- &eGive a player a certain claim.");
                helpMessage.add(" &6/claim admin import &7- &eImport Claims from &bEpicProtections/ProtectionStones");
                helpMessage.add(" &6/claim admin reload &7- &eReload this plugin");
            }
            helpMessage.add(" ");
        }
        if(plugin.getConfiguration().language == Language.SPANISH) {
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
        // The list is new on each call, so callers may change it freely.
        return helpMessage;
    }
    /**
     * Finds the first solid block along the player's line of sight, used by the link and unlink
     * commands.
     */
    private Block getBlockLookingAt(Player player) {
        // The iterator starts at the player's eyes and stops after a maximum distance of 8 blocks.
        BlockIterator blockIterator = new BlockIterator(player, 8);
        while (blockIterator.hasNext()) {
            Block block = blockIterator.next();
            // isAir matches all air types, so the search passes through air, cave air and void air
            // alike.
            if (!block.getType().isAir()) {
                return block;
            }
        }
        // Null means only air lay within range. Callers answer it with NOT_BLOCK.
        return null;
    }
}
