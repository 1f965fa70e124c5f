// Stand-in of the Bukkit API, written for this project: water or lava flows from a block to another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Block to;
    private final BlockFace face;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public BlockFromToEvent(Block block, Block toBlock) {
        this(block, toBlock, BlockFace.SELF);
    }

    public BlockFromToEvent(Block block, Block toBlock, BlockFace face) {
        super(block);
        this.to = toBlock;
        this.face = face;
    }

    /**
     * Returns the stored block as is; Bukkit also has a (block, face) constructor and then finds
     * this block by getRelative(face).
     */
    public Block getToBlock() {
        return to;
    }

    public BlockFace getFace() {
        return face;
    }
}
