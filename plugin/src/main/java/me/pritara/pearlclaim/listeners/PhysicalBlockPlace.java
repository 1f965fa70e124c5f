/*
 * Turns placing a tagged preset item into a new claim centered on the placed block. The item's
 * persistent data names a saved claim preset, and the placement itself is always cancelled. Checks
 * then run in order: the preset exists, the claim limit, a blacklisted world, the cooldown, and
 * overlap with other claims, WorldGuard regions and plugin structures. The first failing check
 * sends its phrase and stops. On success the claim gets the preset's radii, settings and storage,
 * one item leaves the hand, and an optional orange outline is drawn.
 */
package me.pritara.pearlclaim.listeners;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.structure.PCStructure;
import me.pritara.pearlclaim.structure.PCStructureHolder;
import me.pritara.pearlclaim.world.WorldGuardTools;
import me.pritara.pearlclaim.world.WorldTools;
import me.pritara.tools.WorldUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class PhysicalBlockPlace implements Listener {

    private final PearlClaim plugin;

    public PhysicalBlockPlace(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        // Placements another handler has already cancelled are ignored.
        if (event.isCancelled()) return;
        ItemStack stack = event.getItemInHand();
        Player player = event.getPlayer();
        ItemMeta meta = stack.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Only items carrying the claimPresetID string tag are handled; every other block place
        // passes through untouched.
        if(container.has(new NamespacedKey(plugin, "claimPresetID"), PersistentDataType.STRING)) {
            // Cancelled at once, so the block is never placed, whether the claim is created or
            // rejected.
            event.setCancelled(true);
            String id = container.get(new NamespacedKey(plugin, "claimPresetID"), PersistentDataType.STRING);
            SavedClaim savedClaim = plugin.getConfiguration().getSavedClaim(id);
            if(savedClaim == null) {
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.SAVEDCLAIM_NOT_FOUND, null, player).replace("%id%", id));
                return;
            }
            // The wildcard permission, op or pearlclaim.limit.* gives Integer.MAX_VALUE, so the
            // limit check below cannot fail. Example: with 3 allowed and 3 owned, 3 >= 3 and the
            // placement is rejected.
            int maxClaims = player.hasPermission("*") || player.isOp() || player.hasPermission("pearlclaim.limit.*") ? Integer.MAX_VALUE : plugin.getPlayerDataHolder().getClaimsAllowed(player);
            if (plugin.getClaimHolder().getPlayerClaims(player.getUniqueId()).size() >= maxClaims) {
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MAX_CLAIMS, null, player).replace("%max%", "" + maxClaims));
                return;
            }
            if (plugin.getConfiguration().getBlackListedWorlds().contains(event.getBlock().getWorld().getName())) {
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLACKLISTED_WORLD, null, player));
                return;
            }
            if (plugin.getClaimCreateCooldown().hasCooldown(player.getUniqueId())) {
                player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, player).replace("%time%", plugin.getClaimCreateCooldown().getCooldown(player.getUniqueId()) + ""));
                return;
            }
            // The cooldown starts here, before the overlap checks, so a placement rejected later
            // for overlap still leaves it running. The bypass permissions set it to 0.
            int cooldown = player.hasPermission("*") || player.isOp() || player.hasPermission("pearlclaim.create.cooldown.*") ? 0 : plugin.getPlayerDataHolder().getCreateCoolDown(player);
            plugin.getClaimCreateCooldown().setCooldown(player.getUniqueId(), cooldown);
            // The selection extends around the placed block by the preset's radius on each axis.
            Selection selection = new Selection(new Point(event.getBlock().getLocation()), savedClaim.getXRadius(), savedClaim.getYRadius(), savedClaim.getZRadius());
            for (Claim claim : plugin.getClaimHolder().getContents()) {
                // Each existing claim is compared through a selection rebuilt from its center and
                // radii. The first overlap stops creation and passes that claim to the phrase.
                Selection comparison = new Selection(new Point(claim.getSelection().getCenterPoint().getLocation()), claim.getSelection().getXRadius(), claim.getSelection().getYRadius(), claim.getSelection().getZRadius());
                if (Selection.doRegionsOverlap(selection, comparison)) {
                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, claim, player));
                    return;
                }
            }
            // A WorldGuard region blocks the claim too, when WorldGuard is respected.
            if (plugin.getConfiguration().RESPECT_WORLDGUARD && WorldTools.isPluginInstalled("WorldGuard")) {
                try {
                    // The WorldGuard vectors come from the new selection's lowest and highest
                    // corners.
                    BlockVector3 min = BlockVector3.at(selection.getLowestCorner().getLocation().getX(), selection.getLowestCorner().getLocation().getY(), selection.getLowestCorner().getLocation().getZ());
                    BlockVector3 max = BlockVector3.at(selection.getHighestCorner().getLocation().getX(), selection.getHighestCorner().getLocation().getY(), selection.getHighestCorner().getLocation().getZ());
                    LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
                    if (WorldGuardTools.isCuboidInsideRegion(min, max, localPlayer)) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, null, player));
                        return;
                    }
                } catch (Exception e) {
                    // Any error during the WorldGuard check is logged, and creation continues as
                    // if no region had been found.
                    Console.sendMessage(LogType.ERROR, "There was an error while checking if the new selection will overlap with a worldguard region\n" + ExceptionUtils.getStackTrace(e));
                }
            }
            // Only structures in the placed block's world are checked.
            for (PCStructureHolder holder : plugin.getWorldPCStructureManager().getWorldPCStructureHolder(event.getBlock().getWorld()).getStructureHolders().values()) {
                for (PCStructure structure : holder.getContents()) {
                    if (Selection.doRegionsOverlap(structure.getSelection(), selection)) {
                        player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, null, player));
                        return;
                    }
                }
            }
            // The random id pattern is passed as it stands; the upgrade data given here is
            // replaced below by the result of copy().
            Claim claim = plugin.getClaimHolder().create(player.getUniqueId(), selection, Generator.randomText("ADDDDD"), savedClaim.getUpgradeData());
            claim.setCreationDate(plugin.getDateTimeConverter().currentDateTimeToLong());
            // -1 marks a claim that never expires, the same value the join handler uses when a
            // preset has no expiration time.
            if (savedClaim.getExpirationTime() == null) {
                claim.setMinutesLeft(-1);
            } else {
                claim.setMinutesLeft(savedClaim.getExpirationTime().getMinutes());
            }
            claim.setDefaultClaim(savedClaim.isDefaultClaim());
            claim.setUpgradeData(savedClaim.getUpgradeData().copy());
            claim.setParentID(savedClaim.getUniqueID());
            claim.setCreationMaterial(savedClaim.getCreationMaterial());
            claim.setWithPhysicalBlock(true);

            // clone storage
            savedClaim.getStorage().getContents().forEach(storage -> {
                storage.cloneTo(claim.getStorage());
            });
            // The item is taken by hand because a cancelled placement leaves it in the player's
            // hand.
            event.getItemInHand().setAmount(event.getItemInHand().getAmount() - 1);
            if (plugin.getConfiguration().PARTICLES_ON_SELECTION) {
                // The counter is held in an AtomicInteger because the anonymous runnable cannot
                // reassign a captured local.
                AtomicInteger counter = new AtomicInteger(0);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Draws run at ticks 0, 10, 20, 30 and 40, and the sixth run cancels, so
                        // the outline shows for about 2.5 seconds.
                        if (counter.get() == 5) {
                            cancel();
                            return;
                        }
                        WorldUtils.drawOuterParticleBox(player, selection.getLowestCorner().getLocation(), selection.getHighestCorner().getLocation(), Color.ORANGE, 1);
                        counter.getAndIncrement();
                    }
                }.runTaskTimer(plugin, 0L, 10L);
            }
        }
    }
}
