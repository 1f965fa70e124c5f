/*
 * A repeating Bukkit task that draws a red particle outline of a claim's corners for one player on
 * each run. It stops once runsLeft reaches zero, or when the player leaves, when the manager drops
 * or replaces this timer's entry, or when drawing throws.
 */
package me.pritara.pearlclaim.utils;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.tools.WorldUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ClaimVisibleTimer extends BukkitRunnable {

    private final PearlClaim plugin;
    private final String timerID;
    private final Player player;
    private final Claim claim;
    /**
     * This counts down once per successful draw. With runs 9 the outline is drawn 9 times, and the
     * tenth run removes the entry.
     */
    private int runsLeft;

    public ClaimVisibleTimer(PearlClaim plugin, String timerID, Player player, Claim claim, int runs) {
        this.plugin = plugin;
        this.timerID = timerID;
        this.player = player;
        this.claim = claim;
        this.runsLeft = runs;
    }


    @Override
    public void run() {
        // An offline player's entry is removed so that the manager's map does not keep the Player
        // object.
        if(player == null || !player.isOnline()) {
            plugin.getClaimVisibilityManager().removePlayer(player);
            this.cancel();
            return;
        }
        if(!plugin.getClaimVisibilityManager().getPlayersViewing().containsKey(player)) {
            plugin.getClaimVisibilityManager().removePlayer(player);
            this.cancel();
            return;
        }
        // A replacing timer owns the entry now, so this one only cancels itself and leaves the
        // entry alone.
        if(!plugin.getClaimVisibilityManager().getPlayersViewing().get(player).getTimerID().equals(timerID)) {
            this.cancel();
            return;
        }
        // The check comes after the ownership test, so an expired timer removes only an entry that
        // is still its own.
        if(runsLeft <= 0) {
            plugin.getClaimVisibilityManager().removePlayer(player);
            this.cancel();
            return;
        }
        try {
            Point lowestPoint = claim.getSelection().getLowestCorner();
            Point highestPoint = claim.getSelection().getHighestCorner();
            WorldUtils.drawOuterParticleBoxLines(player, lowestPoint.getLocation(), highestPoint.getLocation(), Color.RED, 3);
        } catch (Exception e) {
            plugin.getClaimVisibilityManager().removePlayer(player);
            plugin.getLogger().warning("Error while trying to update claim visibility for player " + player.getName() + " in claim " + claim.getUniqueID());
            plugin.getLogger().warning(ExceptionUtils.getStackTrace(e));
            this.cancel();
            return;
        }
        runsLeft--;
    }

    public String getTimerID() {
        return timerID;
    }

    /**
     * Integer division by the 3 runs per second, so 8 runs left reports 2.
     */
    public int getSeconds() {
        return runsLeft / 3;
    }

    public Claim getClaim() {
        return claim;
    }
}
