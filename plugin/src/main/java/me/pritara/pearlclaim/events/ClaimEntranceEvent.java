package me.pritara.pearlclaim.events;

import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player who was in no claim steps into one.
 */
public class ClaimEntranceEvent extends Event {
    /**
     * The class does not implement Cancellable, so listeners can only react to an entrance, not
     * stop it.
     */
    private final Player player;
    private final Claim claim;
    /**
     * Bukkit finds the listeners through the static getHandlerList, so both accessors return this
     * single shared list.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * @param player the player who entered.
     * @param claim  the claim entered.
     */
    public ClaimEntranceEvent(Player player, Claim claim) {
        // Both fields are final and have no setters, so every listener sees the same player and
        // claim.
        this.player = player;
        this.claim = claim;
    }

    /**
     * @return the player who entered.
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * @return the claim entered.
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
