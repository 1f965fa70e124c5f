/*
 * Looks up a player's stored data in the holder by UUID.
 */
package me.pritara.pearlclaim.holders;

import java.util.Optional;
import java.util.UUID;

import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.storage.Holder;

import org.bukkit.OfflinePlayer;

public class PlayerDataHolder extends Holder<PlayerData> {

    public Optional<PlayerData> getPlayerData(OfflinePlayer player){
        UUID uuid = player.getUniqueId();

        for(PlayerData playerData : getContents()){
            // Compares each stored id to the UUID string ignoring case and returns the first
            // match.
            if(playerData.getUniqueID().equalsIgnoreCase(uuid.toString()))
                return Optional.of(playerData);
        }

        return Optional.empty();
    }
}
