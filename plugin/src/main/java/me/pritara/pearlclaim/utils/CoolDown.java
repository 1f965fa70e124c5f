package me.pritara.pearlclaim.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.pritara.pearlclaim.PearlClaim;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Per-player countdown in seconds, ticked by a repeating task started in the constructor.
 */
public class CoolDown {
    private final Map<UUID, Integer> cooldowns = new HashMap<>();
    private final PearlClaim plugin;

    public CoolDown(PearlClaim plugin){
        this.plugin = plugin;
        count();
    }

    public void setCooldown(UUID player, int time) {
        cooldowns.put(player, time);
    }

    public int getCooldown(UUID player) {
        return cooldowns.getOrDefault(player, 0);
    }

    public void removeCooldown(UUID player) {
        cooldowns.remove(player);
    }
    public boolean hasCooldown(UUID player) {
        return cooldowns.containsKey(player);
    }

    private void count(){
        new BukkitRunnable(){
            @Override
            public void run() {
                // Runs on the main thread, where the cooldowns are set and read, every 20 ticks;
                // an entry is removed on the tick after it reaches 0, so a cooldown of 3 lasts
                // about 4 seconds.
                cooldowns.entrySet().removeIf(uuidIntegerEntry -> {
                    if (uuidIntegerEntry.getValue() <= 0) return true;

                    uuidIntegerEntry.setValue(uuidIntegerEntry.getValue() - 1);
                    return false;
                });
            }
        }.runTaskTimer(plugin, 20, 20);
    }
}
