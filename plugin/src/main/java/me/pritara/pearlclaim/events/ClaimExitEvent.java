package me.pritara.pearlclaim.events;

import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player last seen in a claim is no longer in any claim, which includes leaving the
 * server.
 */
public class ClaimExitEvent extends Event {
    /**
     * Not Cancellable, so a listener cannot keep the player inside; it hears of the exit only
     * after the player is in no claim.
     */
    private final Player player;
    private final Claim claim;
    /**
     * Bukkit finds the listeners through the static getHandlerList, so both accessors return this
     * single shared list.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * @param player the player who left.
     * @param claim  the claim left.
     */
    public ClaimExitEvent(Player player, Claim claim) {
        // The claim is the one the player was last seen in, not one they are in now.
        this.player = player;
        this.claim = claim;
    }

    /**
     * @return the player who left.
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * @return the claim left.
     */
    public Claim getClaim() {
        return claim;
    }

    /**
     * @return the handler list of this event.
     */
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * @return the handler list of this event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

}
