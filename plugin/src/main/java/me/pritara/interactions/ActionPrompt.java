package me.pritara.interactions;

import java.util.UUID;

import me.pritara.storage.Holdable;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A prompt that waits for a player's actions in the world: clicks, sneaking, dropping the held item
 * and quitting. Created through {@link ActionPromptHolder#create(ActionPrompt)}, which calls
 * {@link #initialize()} and then ticks it every 5 ticks until it is destroyed. Subclasses override
 * only the hooks they need; each one does nothing by default.
 */
public abstract class ActionPrompt extends Holdable {

    /**
     * Player whose actions are tracked.
     */
    private final Player player;

    /**
     * Block of the last action: the clicked block, or the block at the player's feet for sneaking
     * and dropping. Null after a click in the air.
     */
    private Block block;

    /**
     * Basic constructor
     *
     * @param player player whose actions are tracked
     */
    public ActionPrompt(Player player) {
        // Fixed for the prompt's lifetime; a prompt never moves to another player.
        this.player = player;

        // Each prompt gets an id of its own, so two prompts in one holder never compare equal.
        setUniqueID(UUID.randomUUID().toString());
    }

    /**
     * Called once when the prompt is created in a holder.
     */
    public void initialize() {
    }

    /**
     * Called when the player left-clicks a block or the air.
     */
    public void onLeftClick() {
    }

    /**
     * Called when the player right-clicks a block or the air.
     */
    public void onRightClick() {
    }

    /**
     * Called when the player starts sneaking.
     */
    public void onSneak() {
    }

    /**
     * Called when the player tries to drop an item; the drop is cancelled.
     */
    public void onDropItem() {
    }

    /**
     * Called when the player leaves the server.
     */
    public void onQuit() {
    }

    /**
     * Called every 5 ticks while the prompt is held.
     */
    public void onTick() {
    }

    /**
     * Queues this prompt for removal; the holder removes it on its next tick and skips it in the
     * events until then.
     */
    public void destroy() {
        // When there is no holder, or it is not an ActionPromptHolder, nothing is queued.
        if (getHolder() instanceof ActionPromptHolder) {
            ActionPromptHolder holder = (ActionPromptHolder) getHolder();
            // Calling destroy twice still queues the prompt only once.
            if (!holder.toRemove.contains(this)) holder.toRemove.add(this);
        }
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Null after a click in the air, and before any action.
     */
    public Block getBlock() {
        return block;
    }

    public void setBlock(Block block) {
        this.block = block;
    }
}
