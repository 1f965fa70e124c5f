/*
 * Enforces per-area flags by cancelling or trimming Bukkit events: PvP, PvE, natural mob spawning,
 * crop and tree growth, block, container and entity interaction, explosions, and water and lava
 * flow. Each handler has a twin with a _structure or _Structure suffix. One checks claims through
 * the plugin's claim holder and the twin checks the per-world structure holders. Both run for
 * every event, so either one can cancel it. All flag checks go through the lookup helpers at the
 * bottom, which try the given locations in order and return the first containing region whose flag
 * has the requested value, or null.
 */
package me.pritara.pearlclaim.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.commands.Permission;
import me.pritara.pearlclaim.flags.FlagType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.structure.PCStructureHolder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Keeps no state apart from the plugin reference, so each handler decides only from its event and
 * the plugin's claim and structure lookups.
 */
public class ClaimFlagControl implements Listener {

    /**
     * Supplies the claim holder, the per-world structure manager and the language manager that
     * builds the denial messages.
     */
    private final PearlClaim plugin;

    public ClaimFlagControl(PearlClaim plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void pvp(EntityDamageByEntityEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        if(!(event.getDamager() instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        Player attacker = (Player) event.getDamager();
        // Only the attacker's permission matters here; the victim's permissions are never
        // consulted.
        if(canBypassFlags(attacker)) return;
        // Both locations are passed, so the hit is blocked when either player stands in a claim
        // with PVP off. For example, an attacker inside such a claim cannot hit a victim standing
        // outside it.
        Claim claim = getClaimWithFlagToggled(false, FlagType.PVP, victim.getLocation(), attacker.getLocation());
        if(claim != null) {
            event.setCancelled(true);
        }
    }


    @EventHandler
    public void pvp_structure(EntityDamageByEntityEvent event) {
        if(!(event.getEntity() instanceof Player)) return;
        if(!(event.getDamager() instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        Player attacker = (Player) event.getDamager();
        if(canBypassFlags(attacker)) return;
        // Same two-location rule as the claim handler, applied to structures with PVP off.
        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.PVP, victim.getLocation(), attacker.getLocation());
        if(structureHolder != null) {
            event.setCancelled(true);
        }
    }

    /**
     * Only NATURAL spawns are filtered, so spawners, eggs and breeding still produce non-Monster
     * mobs inside such claims.
     */
    @EventHandler
    public void peacefulMobSpawn(CreatureSpawnEvent event) {
        if(!event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.NATURAL)) return; //If the spawn is caused by natural mob spawn
        if(event.getEntity() instanceof Monster) return; //If the mob is not a "monster"
        if (getClaimWithFlagToggled(false, FlagType.PEACEFUL_SPAWNING, event.getLocation()) != null) { //If there is a claim that contains this location and the flag is toggled OFF, we disable the spawn of peaceful mobs.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void peacefulMobSpawn_structure(CreatureSpawnEvent event) {
        if(!event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.NATURAL)) return; //If the spawn is caused by natural mob spawn
        if(event.getEntity() instanceof Monster) return; //If the mob is not a "monster"
        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.PEACEFUL_SPAWNING, event.getLocation());
        if(structureHolder != null) { //If there is a structure that contains this location and the flag is toggled OFF, we disable the spawn of peaceful mobs.
            event.setCancelled(true);
        }
    }

    /**
     * Mirror of the peaceful handler: only NATURAL spawns of Monster entities are stopped.
     */
    @EventHandler
    public void hostileMobSpawn(CreatureSpawnEvent event) {
        if(!event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.NATURAL)) return; //If the spawn is caused by natural mob spawn
        if (!(event.getEntity() instanceof Monster)) return; //If the mob is a "monster"
        if (getClaimWithFlagToggled(false, FlagType.HOSTILE_SPAWNING, event.getLocation()) != null) { //If there is a claim that contains this location and the flag is toggled OFF, we disable the spawn of hostile mobs.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void hostileMobSpawn_structure(CreatureSpawnEvent event) {
        if(!event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.NATURAL)) return; //If the spawn is caused by natural mob spawn
        if (!(event.getEntity() instanceof Monster)) return; //If the mob is a "monster"
        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.HOSTILE_SPAWNING, event.getLocation());
        if(structureHolder != null) { //If there is a structure that contains this location and the flag is toggled OFF, we disable the spawn of hostile mobs.
            event.setCancelled(true);
        }
    }




    //Crop growth flag
    @EventHandler
    public void onGrowthTree(StructureGrowEvent event) {
        // One block inside a claim with CROP_GROWTH off is enough to empty the whole list. A tree
        // whose canopy only reaches into such a claim does not grow at all, because the list is
        // cleared rather than the event cancelled.
        for(BlockState blockState : event.getBlocks()) {
            if(getClaimWithFlagToggled(false, FlagType.CROP_GROWTH, blockState.getLocation()) != null) {
                event.getBlocks().clear();
                // Returning right after the clear stops the loop from continuing over the list it
                // just emptied.
                return;
            }
        }
    }

    @EventHandler
    public void onGrowthTree_Structure(StructureGrowEvent event) {
        // Same all-or-nothing rule as the claim handler: one block inside a structure with
        // CROP_GROWTH off clears the whole list.
        for(BlockState blockState : event.getBlocks()) {
            if(getPCStructureWithFlagToggled(false, FlagType.CROP_GROWTH, blockState.getLocation()) != null) {
                event.getBlocks().clear();
                return;
            }
        }
    }

    /**
     * Only the growing block's own location is tested.
     */
    @EventHandler
    public void onGrowthCrop(BlockGrowEvent event) {
        if(getClaimWithFlagToggled(false, FlagType.CROP_GROWTH, event.getBlock().getLocation()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onGrowthCrop_Structure(BlockGrowEvent event) {
        if(getPCStructureWithFlagToggled(false, FlagType.CROP_GROWTH, event.getBlock().getLocation()) != null) {
            event.setCancelled(true);
        }
    }


    //Interact flag
    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        // Clicks on air carry no block and are ignored.
        if (event.getClickedBlock() == null) return;
        // Crafting tables are never restricted by this flag.
        if (event.getClickedBlock().getType().equals(Material.CRAFTING_TABLE)) return;
        // Blocks that cannot be used, such as stone, fall outside the INTERACT flag.
        if(!event.getClickedBlock().getType().isInteractable()) return;
        // Containers are left to interactWithContainers, so the Container test splits every
        // clicked block between the two flags.
        if (event.getClickedBlock().getState() instanceof Container) return;
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        Claim claim = getClaimWithFlagToggled(false, FlagType.INTERACT, event.getClickedBlock().getLocation());
        if (claim == null) return;
        // Owners, claim admins and members may still use blocks while INTERACT is off.
        if (belongsToClaim(player, claim)) return;
        // Only clicks tied to a hand are cancelled and answered with a message; when getHand() is
        // null the click passes, and Objects.equals compares without dereferencing that null.
        if (Objects.equals(event.getHand(), EquipmentSlot.HAND) || Objects.equals(event.getHand(), EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
            // The owner's UUID stands in when the server has no stored name for the owner.
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_CLAIM, claim, player).replace("%owner%", claim.getOwnerName()));
        }
    }

    @EventHandler
    public void onBlockInteract_Structure(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        if (event.getClickedBlock().getType().equals(Material.CRAFTING_TABLE)) return;
        if(!event.getClickedBlock().getType().isInteractable()) return;
        if (event.getClickedBlock().getState() instanceof Container) return;
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.INTERACT, event.getClickedBlock().getLocation());
        if (structureHolder == null) return;
        // Structures have no members, so only the literal pearlclaim.admin permission exempts a
        // player here.
        if(player.hasPermission("pearlclaim.admin")) return;
        if (Objects.equals(event.getHand(), EquipmentSlot.HAND) || Objects.equals(event.getHand(), EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
            // No claim applies inside a structure, so null is passed where the claim handler
            // passes the claim, and no %owner% replacement is made.
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_STRUCTURE, null, player));
        }
    }


    //Containers flag
    @EventHandler
    public void interactWithContainers(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        if (event.getClickedBlock().getType().equals(Material.CRAFTING_TABLE)) return;
        if(!event.getClickedBlock().getType().isInteractable()) return;
        // The inverse of the Container test in onBlockInteract, so only storage blocks reach the
        // CONTAINERS flag.
        if (!(event.getClickedBlock().getState() instanceof Container)) return;
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        // Looked up at the clicked block only, not at the player's position.
        Claim claim = getClaimWithFlagToggled(false, FlagType.CONTAINERS, event.getClickedBlock().getLocation());
        if (claim == null) return;
        // Owners, claim admins and members may still open containers while CONTAINERS is off.
        if (belongsToClaim(player, claim)) return;
        if (Objects.equals(event.getHand(), EquipmentSlot.HAND) || Objects.equals(event.getHand(), EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_CLAIM, claim, player).replace("%owner%", claim.getOwnerName()));
        }

    }

    @EventHandler
    public void interactWithContainers_Structure(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null) return;
        if (event.getClickedBlock().getType().equals(Material.CRAFTING_TABLE)) return;
        if(!event.getClickedBlock().getType().isInteractable()) return;
        if (!(event.getClickedBlock().getState() instanceof Container)) return;
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.CONTAINERS, event.getClickedBlock().getLocation());
        if (structureHolder == null) return;
        // As with block interaction, only the literal admin permission grants access inside a
        // structure.
        if(player.hasPermission("pearlclaim.admin")) return;
        if (Objects.equals(event.getHand(), EquipmentSlot.HAND) || Objects.equals(event.getHand(), EquipmentSlot.OFF_HAND)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CANNOT_DO_THIS_IN_STRUCTURE, null, player));
        }
    }

    //Explosions flag
    @EventHandler
    public void onExplosion(EntityExplodeEvent event) {
        // Protected blocks are collected first and removed after the loop, because removing from
        // blockList inside its own forEach would modify the list being iterated.
        List<Block> toRemove = new ArrayList<>(); //We create a list that will contain all "safe blocks"
        event.blockList().forEach(block -> {
            if (getClaimWithFlagToggled(false, FlagType.EXPLOSIONS, block.getLocation()) != null)
                toRemove.add(block); //Every block that is contained in region with this flag toggled, will be a "safe block" and added in this list
        });

        // The explosion itself still happens. For example, 10 blocks with 3 inside a claim with
        // EXPLOSIONS off leaves 7 blocks to break.
        event.blockList().removeAll(toRemove); //We remove all the "safe blocks" from the exploded blocks list.
    }

    @EventHandler
    public void onExplosion_Structure(EntityExplodeEvent event) {
        // Same collect-then-remove approach, keyed on structures with EXPLOSIONS off.
        List<Block> toRemove = new ArrayList<>();
        event.blockList().forEach(block -> {
            if (getPCStructureWithFlagToggled(false, FlagType.EXPLOSIONS, block.getLocation()) != null)
                toRemove.add(block);
        });

        event.blockList().removeAll(toRemove);
    }

    @EventHandler
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        // No flag is consulted: any claim containing the stand protects it from players outside
        // the claim, and no message is sent.
        Claim claim = getClaimWithLocation(event.getRightClicked().getLocation());
        if (claim == null) return;
        // Owners, claim admins and members may still take or swap the stand's equipment.
        if (belongsToClaim(player, claim)) return;
        event.setCancelled(true);

    }

    @EventHandler
    public void onArmorStandManipulate_Structure(PlayerArmorStandManipulateEvent event) {
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        // Unlike the claim side, the structure side only protects stands when INTERACT is off.
        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.INTERACT, event.getRightClicked().getLocation());
        if (structureHolder == null) return;
        if(player.hasPermission("pearlclaim.admin")) return;
        event.setCancelled(true);

    }

    @EventHandler
    public void interactAtEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        // The right-clicked entity's location decides, not the player's.
        Claim claim = getClaimWithFlagToggled(false, FlagType.ENTITY_INTERACT, event.getRightClicked().getLocation());
        if (claim == null) return;
        // Owners, claim admins and members may still interact with entities while ENTITY_INTERACT
        // is off.
        if (belongsToClaim(player, claim)) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void interactAtEntity_Structure(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        if (canBypassFlags(player)) return;

        // Only the literal admin permission, checked just below, lets a player interact with
        // entities inside such a structure.
        PCStructureHolder structureHolder = getPCStructureWithFlagToggled(false, FlagType.ENTITY_INTERACT, event.getRightClicked().getLocation());
        if (structureHolder == null) return;
        if(player.hasPermission("pearlclaim.admin")) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void waterFlow(BlockFromToEvent event) {
        // The source block's type and the destination's location are tested. Water flowing from
        // outside into a claim with WATER_FLOW off is stopped at the border, while water already
        // inside may flow out.
        if (event.getBlock().getType().equals(Material.WATER)) {
            if (getClaimWithFlagToggled(false, FlagType.WATER_FLOW, event.getToBlock().getLocation()) != null) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void waterFlow_Structure(BlockFromToEvent event) {
        // Same border rule as the claim handler, applied to structures with WATER_FLOW off.
        if (event.getBlock().getType().equals(Material.WATER)) {
            if (getPCStructureWithFlagToggled(false, FlagType.WATER_FLOW, event.getToBlock().getLocation()) != null) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void lavaFlow(BlockFromToEvent event) {
        // Same border rule as waterFlow, applied to lava and the LAVA_FLOW flag.
        if (event.getBlock().getType().equals(Material.LAVA)) {
            if (getClaimWithFlagToggled(false, FlagType.LAVA_FLOW, event.getToBlock().getLocation()) != null) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void lavaFlow_Structure(BlockFromToEvent event) {
        // Same border rule as waterFlow, applied to lava inside structures with LAVA_FLOW off.
        if (event.getBlock().getType().equals(Material.LAVA)) {
            if (getPCStructureWithFlagToggled(false, FlagType.LAVA_FLOW, event.getToBlock().getLocation()) != null) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Handles every entity-damage case in order: armor stands first, then player melee on players,
     * then projectiles, then player melee on non-players, and finally non-player damage to
     * players. Each branch returns, so exactly one rule applies to a hit.
     */
    @EventHandler
    public void pve(EntityDamageByEntityEvent event) {
        // Armor stands inside any claim are protected from players, and from players' projectiles,
        // when the player is not in allMembers(true). Flags play no part in this.
        if (event.getEntity() instanceof ArmorStand) {
            if (attackerIsPlayer(event)) {
                Player player = (Player) event.getDamager();
                if(getClaimWithLocation(event.getEntity().getLocation()) != null && !getClaimWithLocation(event.getEntity().getLocation()).allMembers(true).contains(player.getUniqueId())) {
                    event.setCancelled(true);
                    return;
                }
            }
            if (attackerIsProjectile(event)) {
                Projectile projectile = (Projectile) event.getDamager();

                if(projectile.getShooter() instanceof Player) {

                    Player player = (Player) projectile.getShooter();

                    if(getClaimWithLocation(event.getEntity().getLocation()) != null && !getClaimWithLocation(event.getEntity().getLocation()).allMembers(true).contains(player.getUniqueId())) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
            // Other damage to a stand, such as from a mob, is left alone, and the return keeps
            // stands out of the PvP and PvE checks below.
            return;
        }
        // Melee between players repeats the PVP check made in pvp; either handler cancelling is
        // enough.
        if(victimIsPlayer(event) && attackerIsPlayer(event)) {
            if (getClaimWithFlagToggled(false, FlagType.PVP, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                event.setCancelled(true);
            }
            return;
        }
        // For a player victim, the shooter's location is tested rather than the arrow's. An arrow
        // shot from inside a claim with PVP off at a player outside it is cancelled.
        if(attackerIsProjectile(event)) {
            if(shooterIsPlayer(event) && victimIsPlayer(event)) {
                Player player = (Player) ((Projectile) event.getDamager()).getShooter();
                if(getClaimWithFlagToggled(false, FlagType.PVP, event.getEntity().getLocation(), player.getLocation()) != null) {
                    event.setCancelled(true);
                }
                return;
            } else if (shooterIsPlayer(event)) {
                if(getClaimWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                    event.setCancelled(true);
                }
                // Projectiles from non-players fall through. A skeleton arrow hitting a player
                // fails attackerIsPlayer and lands in the victimIsPlayer branch.
                return;
            }
        }
        if(attackerIsPlayer(event)) {
            // The claim is taken at the victim's location first, then at the attacker's.
            Claim claim = getClaimWithLocation(event.getEntity().getLocation(), event.getDamager().getLocation());
            if(claim == null) return;
            Player player = (Player) event.getDamager();
            // Members and admin-permission holders are still bound by the PVE flag.
            if(claim.allMembers(true).contains(player.getUniqueId()) || player.hasPermission("pearlclaim.admin")) {
                if(getClaimWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                    event.setCancelled(true);
                }
                return;
            }
            // Anyone else hitting a mob inside a claim, or from inside one, is blocked whatever
            // the flags say.
            event.setCancelled(true);
        } else if(victimIsPlayer(event)) {
            // A mob hurting a player is blocked when PVE is off at the victim's or the attacker's
            // location.
            if(getClaimWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                event.setCancelled(true);
            }
        }

    }

    /**
     * Follows the same branch order as pve, with structures in place of claims and the literal
     * admin permission in place of membership.
     */
    @EventHandler
    public void pve_Structure(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof ArmorStand) {
            if (attackerIsPlayer(event)) {
                Player player = (Player) event.getDamager();
                // Inside a structure, only admin-permission holders may damage armor stands.
                if(getStructureWithLocation(event.getEntity().getLocation()) != null && !player.hasPermission("pearlclaim.admin")) {
                    event.setCancelled(true);
                    return;
                }
            }
            if (attackerIsProjectile(event)) {
                Projectile projectile = (Projectile) event.getDamager();
                if(projectile.getShooter() instanceof Player) {
                    Player player = (Player) projectile.getShooter();
                    if(getStructureWithLocation(event.getEntity().getLocation()) != null && !player.hasPermission("pearlclaim.admin")) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
            return;
        }
        if(victimIsPlayer(event) && attackerIsPlayer(event)) {
            if (getPCStructureWithFlagToggled(false, FlagType.PVP, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                event.setCancelled(true);
            }
            return;
        }
        if(attackerIsProjectile(event)) {
            if(shooterIsPlayer(event) && victimIsPlayer(event)) {
                Player player = (Player) ((Projectile) event.getDamager()).getShooter();
                if(getPCStructureWithFlagToggled(false, FlagType.PVP, event.getEntity().getLocation(), player.getLocation()) != null) {
                    event.setCancelled(true);
                }
                return;
            } else if (shooterIsPlayer(event)) {
                if(getPCStructureWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                    event.setCancelled(true);
                }
                return;
            }
        }
        if(attackerIsPlayer(event)) {
            PCStructureHolder structureHolder = getStructureWithLocation(event.getEntity().getLocation(), event.getDamager().getLocation());
            if(structureHolder == null) return;
            Player player = (Player) event.getDamager();
            // A non-admin player's melee hit on a non-player inside a structure is cancelled
            // outright; admins remain bound by the PVE flag.
            if(!player.hasPermission("pearlclaim.admin")) {
                event.setCancelled(true);
                return;
            }
            if(getPCStructureWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                event.setCancelled(true);
            }
        } else if(victimIsPlayer(event)) {
            // A non-player damaging a player is blocked when PVE is off at either location.
            if(getPCStructureWithFlagToggled(false, FlagType.PVE, event.getEntity().getLocation(), event.getDamager().getLocation()) != null) {
                event.setCancelled(true);
            }
        }

    }

    /**
     * Casts the damager to Projectile, so callers must check attackerIsProjectile first; both uses
     * sit inside that check.
     */
    private boolean shooterIsPlayer(EntityDamageByEntityEvent event) {
        Projectile projectile = (Projectile) event.getDamager();
        return projectile.getShooter() instanceof Player;
    }

    private boolean attackerIsProjectile(EntityDamageByEntityEvent event) {
        return event.getDamager() instanceof Projectile;
    }

    private boolean attackerIsPlayer(EntityDamageByEntityEvent event) {
        return event.getDamager() instanceof Player;
    }

    private boolean victimIsPlayer(EntityDamageByEntityEvent event) {
        return event.getEntity() instanceof Player;
    }

    /**
     * Ownership, claim admin status and membership are tested in turn, and any one grants access.
     */
    private boolean belongsToClaim(Player player, Claim claim) {
        if (claim.isOwner(player.getUniqueId())) {
            return true;
        }
        if (claim.isAdmin(player.getUniqueId())) {
            return true;
        }
        return claim.isMember(player.getUniqueId());
    }

    /**
     * Locations are tried in argument order, and the first claim whose flag equals value wins. For
     * example, with value false, a victim in a claim with PVP on and an attacker in one with PVP
     * off returns the attacker's claim. Returns null when no location matches, including when none
     * is given.
     */
    public Claim getClaimWithFlagToggled(boolean value, FlagType flagType, Location... locations) {
        for (Location location : locations) {
            if (plugin.getClaimHolder().getClaimContaining(location).isPresent()) {
                Claim claim = plugin.getClaimHolder().getClaimContaining(location).get();
                if (claim.getFlagByType(flagType).isEnabled() == value) {
                    return claim;
                }
            }
        }
        return null;
    }

    /**
     * Looks each location up in the structure holder of that location's own world, so the
     * locations may lie in different worlds.
     */
    public PCStructureHolder getPCStructureWithFlagToggled(boolean value, FlagType flagType, Location... locations) {
        for(Location location : locations) {
            if(plugin.getWorldPCStructureManager().getWorldPCStructureHolder(location.getWorld()).getInStructure(location).isPresent()) {
                PCStructureHolder structure = plugin.getWorldPCStructureManager().getWorldPCStructureHolder(location.getWorld()).getInStructure(location).get();
                if (structure.flagIsToggled(flagType, value)) { //We want to check whether the region includes the "flagType" flag with value "value"
                    return structure;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first claim containing any of the locations, ignoring flags; null when none
     * does.
     */
    public Claim getClaimWithLocation(Location... locations) {
        for (Location location : locations) {
            if (plugin.getClaimHolder().getClaimContaining(location).isPresent()) {
                return plugin.getClaimHolder().getClaimContaining(location).get();
            }
        }
        return null;
    }

    /**
     * Returns the first structure containing any of the locations, ignoring flags; null when none
     * does.
     */
    public PCStructureHolder getStructureWithLocation(Location... locations) {
        for (Location location : locations) {
            Optional<PCStructureHolder> structure = plugin.getWorldPCStructureManager().getWorldPCStructureHolder(location.getWorld()).getInStructure(location);
            if (structure.isPresent()) {
                return structure.get();
            }
        }
        return null;
    }

    /**
     * The one permission gate these handlers share through a method; the structure handlers also
     * test the literal pearlclaim.admin string.
     */
    public boolean canBypassFlags(Player player) {
        return player.hasPermission(Permission.PEARLCLAIM_ADMIN.value());
    }
}
