// Stand-in of the Bukkit API, written for this project: an event about one world.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class WorldEvent extends Event {
    private final World world;

    protected WorldEvent(World world) {
        this(world, false);
    }

    protected WorldEvent(World world, boolean isAsync) {
        super(isAsync);
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
