// Stand-in of the Bukkit API, written for this project: an online player, implemented by the stand-in host.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();

    String getDisplayName();

    boolean isSneaking();

    void setSneaking(boolean sneak);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void spawnParticle(Particle particle, Location location, int count);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    Spigot spigot();

    /** Chat-component messaging; the host subclasses it. */
    class Spigot {
        /** Sends one component to the given chat position. */
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported by this player");
        }

        /** Sends the components to the given chat position, one after another. */
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // Each component goes out as its own message here, while Spigot sends the whole array
            // as one message.
            for (BaseComponent component : components) {
                sendMessage(position, component);
            }
        }
    }
}
