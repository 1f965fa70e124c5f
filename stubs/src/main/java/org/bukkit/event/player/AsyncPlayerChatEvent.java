// Stand-in of the Bukkit API, written for this project: a player sends a chat line (possibly off the main thread).
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Set<Player> recipients;
    private String message;
    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who, async);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The format of the line shown; %1$s is the player's display name, %2$s the message. */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        // There is no check here, while Bukkit test-formats the string and throws on a bad or null
        // format.
        this.format = format;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }
}
