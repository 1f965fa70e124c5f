// Stand-in for WorldEdit's com.sk89q.worldedit.bukkit.BukkitAdapter: wraps Bukkit worlds.
package com.sk89q.worldedit.bukkit;

import java.util.Objects;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new BukkitWorld(world);
    }

    /** A Bukkit world seen as a WorldEdit world; two wrappers are equal when the world names are. */
    private static final class BukkitWorld implements World {
        private final org.bukkit.World world;

        private BukkitWorld(org.bukkit.World world) {
            this.world = Objects.requireNonNull(world, "world");
        }

        @Override
        public String getName() {
            return world.getName();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BukkitWorld && ((BukkitWorld) o).getName().equals(getName());
        }

        @Override
        public int hashCode() {
            return getName().hashCode();
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
