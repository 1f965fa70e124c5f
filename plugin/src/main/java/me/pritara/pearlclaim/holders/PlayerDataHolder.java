/*
 * Keeps the plugin's PlayerData entries in a Holder and derives per-player limits from permission
 * nodes. getPlayerData finds an entry by UUID. The three limit methods scan a player's effective
 * permissions for a numeric suffix after a fixed prefix and return the largest one found.
 */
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

public class PlayerDataHolder extends Holder<PlayerData> {

    /**
     * Linear scan over getContents(), so cost grows with the number of stored entries. The UUID is
     * compared as a string, ignoring case, because PlayerData exposes its id as a String. Returns
     * the first match, or an empty Optional when none matches.
     */
    public Optional<PlayerData> getPlayerData(OfflinePlayer player) {
        UUID uuid = player.getUniqueId();
        for (PlayerData playerData : getContents()) {
            if (playerData.getUniqueID().equalsIgnoreCase(uuid.toString())) {
                return Optional.of(playerData);
            }
        }
        return Optional.empty();
    }

    /**
     * For example, pearlclaim.limit.3 and pearlclaim.limit.10 give 10, pearlclaim.limit.-5 counts
     * as 5, and pearlclaim.limit.abc is ignored by the isInteger check. With no matching node the
     * result is 0.
     */
    public int getClaimsAllowed(Player player) {
        List<Integer> maxClaims = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if (permission.getPermission().startsWith("pearlclaim.limit.")) {
                // replace strips every occurrence of the prefix, leaving just the suffix to test
                // as an integer.
                String possibleInteger = permission.getPermission().replace("pearlclaim.limit.", "");
                if (Conditions.isInteger(possibleInteger)) {
                    maxClaims.add(Math.abs(Integer.parseInt(possibleInteger)));
                }
            }
        });
        return getMaxIntIn(maxClaims);
    }
    /**
     * Works the same way as getClaimsAllowed for the pearlclaim.create.cooldown. prefix: the
     * largest absolute numeric suffix, or 0 with none.
     */
    public int getCreateCoolDown(Player player) {
        List<Integer> coolDowns = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if (permission.getPermission().startsWith("pearlclaim.create.cooldown.")) {
                String possibleInteger = permission.getPermission().replace("pearlclaim.create.cooldown.", "");
                if (Conditions.isInteger(possibleInteger)) {
                    coolDowns.add(Math.abs(Integer.parseInt(possibleInteger)));
                }
            }
        });
        return getMaxIntIn(coolDowns);
    }

    /**
     * Same scan for the pearlclaim.remove.cooldown. prefix.
     */
    public int getRemoveCoolDown(Player player) {
        List<Integer> coolDowns = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if (permission.getPermission().startsWith("pearlclaim.remove.cooldown.")) {
                String possibleInteger = permission.getPermission().replace("pearlclaim.remove.cooldown.", "");
                if (Conditions.isInteger(possibleInteger)) {
                    coolDowns.add(Math.abs(Integer.parseInt(possibleInteger)));
                }
            }
        });
        return getMaxIntIn(coolDowns);
    }

    /**
     * Because max starts at 0, an empty list yields 0 and only positive values can raise it.
     */
    private int getMaxIntIn(List<Integer> values) {
        int max = 0;
        for (int i : values) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }
}
