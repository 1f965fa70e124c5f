/*
 * Enforces claim and structure protection on block events. Placing, breaking and bucket emptying
 * are cancelled for players without access, pistons are stopped from moving a claim's linked
 * storage block, and clicking that block opens the storage GUI for allowed players. Claim handlers
 * find the claim at the event's block through the plugin's claim holder and return early when
 * there is none. Structure handlers let pearlclaim.admin through first, then ask the per-world
 * structure holder. No handler checks isCancelled, so a block inside both a claim and a structure
 * can send a player two denial messages.
 */
package me.pritara.pearlclaim.listeners;

import java.util.Optional;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.gui.StorageGUI;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.structure.PCStructureHolder;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class ClaimBuildingControl implements Listener {

    private final PearlClaim plugin;

    public ClaimBuildingControl(PearlClaim plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks members, then owner, then the admin permission, and returns on the first one that
     * applies. Anyone else gets the CANNOT_DO_THIS_IN_CLAIM text, with %owner% set to the claim
     * owner's name, and the placement is cancelled.
     */
    @EventHandler
    public void onBuild(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).get();

        if (claim.allMembers(true).contains(player.getUniqueId())) {
            return;
        }
        if (claim.isOwner(player.getUniqueId())) {
            return;
        }
        if (player.hasPermission("pearlclaim.admin")) {
            return;
        }

        player.sendMessage(plugin.getLangManager().
                getPhrase(Phrase.CANNOT_DO_THIS_IN_CLAIM, claim, player)
                .replace("%owner%", claim.getOwnerName()));
        event.setCancelled(true);

    }

    /**
     * Admins pass before the lookup. getPhrase receives null as the claim because a structure has
     * none.
     */
    @EventHandler
    public void onBuild_Structure(BlockPlaceEvent event) {

        Player player = event.getPlayer();

        if (player.hasPermission("pearlclaim.admin")) {
            return;
        }

        Optional<PCStructureHolder> structure = plugin.getWorldPCStructureManager()
                .getWorldPCStructureHolder(event.getBlock().getWorld()).getInStructure(event.getBlock().getLocation());
        if (!structure.isPresent()) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_STRUCTURE, null, player));

    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).get();

        // This cancel comes before the access checks, and the early returns below do not undo it.
        // So the linked storage block cannot be broken by anyone, not even the owner or an admin.
        if (claim.getLinkedStorage() != null && claim.getLinkedStorage().getPoint().getLocation().equals(event.getBlock().getLocation())) {
            event.setCancelled(true);
        }

        if (claim.allMembers(true).contains(player.getUniqueId())) {
            return;
        }
        if (claim.isOwner(player.getUniqueId())) {
            return;
        }
        if (player.hasPermission("pearlclaim.admin")) {
            return;
        }

        player.sendMessage(plugin.getLangManager().
                getPhrase(Phrase.CANNOT_DO_THIS_IN_CLAIM, claim, player)
                .replace("%owner%", claim.getOwnerName()));
        event.setCancelled(true);
    }

    @EventHandler
    public void onBreak_Structure(BlockBreakEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("pearlclaim.admin")) {
            return;
        }

        Optional<PCStructureHolder> structure = plugin.getWorldPCStructureManager()
                .getWorldPCStructureHolder(event.getBlock().getWorld()).getInStructure(event.getBlock().getLocation());
        if (!structure.isPresent()) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_STRUCTURE, null, player));
    }

    /**
     * The claim is resolved at the piston block's own location. The push is cancelled only when
     * that claim has linked storage and its block is among the blocks being moved.
     */
    @EventHandler
    public void pistonMoveStorage(BlockPistonExtendEvent event) {
        if (!plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).get();

        if (claim.getLinkedStorage() == null) {
            return;
        }

        if (!event.getBlocks().contains(claim.getLinkedStorage().getPoint().getLocation().getBlock())) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Same rule as pistonMoveStorage, applied to blocks pulled back by a retracting piston.
     */
    @EventHandler
    public void pistonRetract(BlockPistonRetractEvent event) {
        if (!plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getBlock().getLocation()).get();

        if (claim.getLinkedStorage() == null) {
            return;
        }
        if (!event.getBlocks().contains(claim.getLinkedStorage().getPoint().getLocation().getBlock())) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Inside a claim, only members, the owner or an admin may empty a bucket.
     */
    @EventHandler
    public void liquidPlace(PlayerBucketEmptyEvent event) {
        if (!plugin.getClaimHolder().getClaimContaining(event.getBlockClicked().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getBlockClicked().getLocation()).get();

        if (claim.allMembers(true).contains(event.getPlayer().getUniqueId()) || event.getPlayer().hasPermission("pearlclaim.admin")) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Looks up the structure holder for the clicked block's world at the location of
     * event.getBlock(). Non-admins are denied there with a message.
     */
    @EventHandler
    public void liquidPlace_Structure(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();

        if (player.hasPermission("pearlclaim.admin")) {
            return;
        }

        Optional<PCStructureHolder> structure =
                plugin.getWorldPCStructureManager().getWorldPCStructureHolder(event.getBlockClicked().getWorld())
                        .getInStructure(event.getBlock().getLocation());
        if (!structure.isPresent()) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_STRUCTURE, null, player));
    }

    /**
     * Handles clicks on a claim's linked storage block. Only the main hand is processed, because a
     * separate interact event can arrive per hand and the GUI would otherwise open twice.
     */
    @EventHandler
    public void interactLinkedStorage(PlayerInteractEvent event) {

        Player player = event.getPlayer();

        if (event.getHand() == null) {
            return;
        }
        if (event.getHand().equals(EquipmentSlot.OFF_HAND)) {
            return;
        }

        if (!(event.getAction().equals(Action.LEFT_CLICK_BLOCK) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK))) {
            return;
        }
        if (event.getClickedBlock() == null) {
            return;
        }
        if (!plugin.getClaimHolder().getClaimContaining(event.getClickedBlock().getLocation()).isPresent()) {
            return;
        }
        Claim claim = plugin.getClaimHolder().getClaimContaining(event.getClickedBlock().getLocation()).get();

        if (claim.getLinkedStorage() == null) {
            return;
        }

        if (!event.getClickedBlock().equals(claim.getLinkedStorage().getPoint().getLocation().getBlock())) {
            return;
        }

        // Cancelled before any permission check, so the storage block's normal interaction never
        // happens, even for players who are then refused or silently ignored.
        event.setCancelled(true);

        // Without pearlclaim.storage or pearlclaim.admin, the player is told which permission is
        // missing through the %permission% placeholder.
        if (!(player.hasPermission("pearlclaim.storage") || player.hasPermission("pearlclaim.admin"))) {
            player.sendMessage(plugin.getLangManager().
                    getPhrase(Phrase.NO_PERMISSIONS, null, player)
                    .replace("%permission%", "pearlclaim.storage"));
            return;
        }

        // The owner or an admin opens the StorageGUI built from the saved claim found by the
        // claim's parent ID, with no role check.
        if (player.getUniqueId().equals(claim.getOwner()) || player.hasPermission("pearlclaim.admin")) {

            player.openInventory(StorageGUI.newInstance(player,
                    plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView(),
                    plugin,
                    claim).getInventory());
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 100, 1.1f);
            return;
        }

        // Non-members stop here without a message. Members still need a role whose canSeeStorage
        // is true, or they receive LOW_ROLE.
        if (!claim.allMembers(true).contains(player.getUniqueId())) {
            return;
        }
        if (!claim.getRole(player.getUniqueId()).canSeeStorage()) {
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, player));
            return;
        }

        player.openInventory(StorageGUI.newInstance(player,
                plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView(),
                plugin,
                claim).getInventory());
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 100, 1.1f);

    }

}
