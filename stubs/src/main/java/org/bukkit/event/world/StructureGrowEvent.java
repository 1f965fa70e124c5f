// Stand-in of the Bukkit API, written for this project: a tree or huge mushroom grows from a sapling.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class StructureGrowEvent extends WorldEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Location location;
    private final boolean bonemeal;
    private final Player player;
    private final List<BlockState> blocks;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public StructureGrowEvent(Location location, boolean bonemeal, Player player, List<BlockState> blocks) {
        super(location.getWorld());
        this.location = location;
        this.bonemeal = bonemeal;
        this.player = player;
        this.blocks = blocks;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isFromBonemeal() {
        return bonemeal;
    }

    /** The player who used bone meal, or null. */
    public Player getPlayer() {
        return player;
    }

    /** The block states the growth will set; listeners may remove some. */
    public List<BlockState> getBlocks() {
        return blocks;
    }
}
