package me.pritara.dialog;

import java.util.UUID;

import me.pritara.storage.Holdable;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A question answered in chat. Submitted to a {@link UserInputHolder}, it is ticked every 5 ticks
 * until removed, and its player's next chat message completes it.
 */
public abstract class UserInput extends Holdable {
    /**
     * Null until setPlayer is called; sendTitle sends nothing until then.
     */
    private Player player;
    private String message;
    private Runnable onMessage;
    /**
     * A single space, so a title sent with only one of the two set shows the other as blank.
     */
    private String title = " ";
    private String subtitle = " ";

    /**
     * Basic constructor
     * @param plugin your main plugin class; the holder it is submitted to does the ticking
     */
    public UserInput(JavaPlugin plugin) {
        // Each input gets an id of its own, so two inputs in one holder never compare equal.
        setUniqueID(UUID.randomUUID().toString());
    }

    /**
     * Called every 5 ticks while the input is held
     */
    public abstract void onTick();

    /**
     * Sets what to do when the player answers
     * @param runnable code to run, reading the answer with {@link #getMessage()}
     */
    public void onMessage(Runnable runnable) {
        this.onMessage = runnable;
    }

    /**
     * Runs the code given to {@link #onMessage(Runnable)}, if any
     */
    public void complete() {
        // Without a runnable this does nothing.
        if (onMessage != null) onMessage.run();
    }

    /**
     * Queues this input for removal from a holder, done on the holder's next tick
     * @param holder holder of this input
     */
    public void remove(UserInputHolder holder) {
        // Only queued: the input stays held until the holder's next tick.
        holder.queueRemoval(this);
    }

    /**
     * Sets the title shown by {@link #sendTitle(int, int, int)}
     * @param title title text
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the subtitle shown by {@link #sendTitle(int, int, int)}
     * @param subtitle subtitle text
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Shows the title and subtitle to the player of this input
     * @param fadeIn ticks to fade in
     * @param stay ticks to stay
     * @param fadeOut ticks to fade out
     */
    public void sendTitle(int fadeIn, int stay, int fadeOut) {
        if (player != null) player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    public String getMessage() {
        // Null until setMessage is called.
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
