// Stand-in for WorldGuard's com.sk89q.worldguard.bukkit.WorldGuardPlugin: the WorldGuard plug-in
// on a Bukkit server (registered by standin.plugins.StandIns), which wraps Bukkit players.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {

    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
    }

    /** The plug-in instance last made. */
    public static WorldGuardPlugin inst() {
        return instance;
    }

    /** The player as WorldGuard sees it; its world is read when asked, so it follows the player. */
    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
            @Override
            public World getWorld() {
                return BukkitAdapter.adapt(player.getWorld());
            }

            @Override
            public String toString() {
                return player.getName();
            }
        };
    }
}
