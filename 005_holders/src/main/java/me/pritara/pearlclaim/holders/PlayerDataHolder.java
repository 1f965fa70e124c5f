package me.pritara.pearlclaim.holders;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.storage.Holder;
import me.pritara.tools.Conditions;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Keeps PlayerData entries and derives per-player claim limits and cooldowns from numeric
 * permission suffixes.
 */
public class PlayerDataHolder extends Holder<PlayerData>{

    public Optional<PlayerData> getPlayerData(OfflinePlayer player){
        UUID uuid = player.getUniqueId();
        for(PlayerData playerData : getContents()){
            // UUIDs are matched as strings ignoring case, so stored IDs in upper or lower case
            // both resolve to the same player.
            if(playerData.getUniqueID().equalsIgnoreCase(uuid.toString()))
                return Optional.of(playerData);
        }

        // Empty means no stored data for this player, not an error; callers must handle it.
        return Optional.empty();
    }

    /**
     * Get amount of claims the player is allowed to have
     * @param player
     * @return the amount
     */
    public int getClaimsAllowed(Player player){
        List<Integer> maxClaims = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if(permission.getPermission().startsWith("pearlclaim.limit.")){
                // replace removes every occurrence of the prefix, but the remainder must still
                // pass isInteger, so "pearlclaim.limit.5" gives 5 and "pearlclaim.limit.abc" is
                // ignored.
                String possibleInteger = permission.getPermission().replace("pearlclaim.limit.", "");
                if(Conditions.isInteger(possibleInteger))
                    maxClaims.add(Integer.parseInt(possibleInteger));
            }

        });
        // With several limit permissions the highest wins; with none, or only zero or negative
        // values, the result is 0.
        return getMaxIntIn(maxClaims);
    }

    /**
     * Checks the effective permissions of the player
     * for cooldown perms, and uses the highest one for the cooldown
     * @param player Player to check for
     * @return the highest value of cooldowns
     */
    public int getCreateCoolDown(Player player){
        List<Integer> coolDowns = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if(permission.getPermission().startsWith("pearlclaim.create.cooldown.")){
                String possibleInteger = permission.getPermission().replace("pearlclaim.create.cooldown.", "");
                if(Conditions.isInteger(possibleInteger)){
                    coolDowns.add(Integer.parseInt(possibleInteger));
                    // Printed once per matching permission, so every cooldown lookup writes to the
                    // console.
                    System.out.println("Added " + Integer.parseInt(possibleInteger) + " to coolDowns | "+ permission.getPermission());
                }


            }

        });

        // Highest cooldown wins, e.g. permissions ending in 10 and 30 give 30; no matching
        // permission gives 0.
        return getMaxIntIn(coolDowns);
    }

    /**
     * Checks the effective permissions of the player
     * for cooldown perms, and uses the highest one for the cooldown
     * @param player player to check
     * @return the highest value of cooldowns
     */
    public int getRemoveCoolDown(Player player){
        List<Integer> coolDowns = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if(permission.getPermission().startsWith("pearlclaim.remove.cooldown.")){
                String possibleInteger = permission.getPermission().replace("pearlclaim.remove.cooldown.", "");
                if(Conditions.isInteger(possibleInteger))
                    coolDowns.add(Integer.parseInt(possibleInteger));

            }

        });

        return getMaxIntIn(coolDowns);
    }

    /**
     * Gets the highest value of a list of integers, or 0 if none is higher
     * @param values
     * @return the integer
     */
    private int getMaxIntIn(List<Integer> values) {
        // Starting at 0 means negative values are never returned and an empty list yields 0.
        int max=0;
        for(int i : values){
            if(i>max)
                max=i;
        }
        return max;
    }
}
