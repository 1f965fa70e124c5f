/*
 * A Bukkit event that carries a player together with a from claim and a to claim. Bukkit locates
 * listeners through the static getHandlerList. getHandlers returns that same static list, so every
 * instance of this event shares one set of registered handlers.
 */
package me.pritara.pearlclaim.events;

import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ClaimUpdateEvent extends Event {
    private final Player player;
    private final Claim from;
    private final Claim to;
    private static final HandlerList handlers = new HandlerList();

    public ClaimUpdateEvent(Player player, Claim from, Claim to) {
        this.from = from;
        this.to = to;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Claim getFrom() {
        return from;
    }

    public Claim getTo() {
        return to;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
