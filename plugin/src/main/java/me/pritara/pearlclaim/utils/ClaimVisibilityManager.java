/*
 * Tracks at most one ClaimVisibleTimer per player to show a claim's box outline. The timer's
 * length comes from the player's highest "pearlclaim.show.<seconds>" permission.
 */
package me.pritara.pearlclaim.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.tools.Conditions;

import org.bukkit.entity.Player;

public class ClaimVisibilityManager {

    private final Map<Player, ClaimVisibleTimer> playersViewing = new HashMap<>();
    private final PearlClaim plugin;

    public ClaimVisibilityManager(PearlClaim plugin) {
        this.plugin = plugin;
    }

    public Map<Player, ClaimVisibleTimer> getPlayersViewing() {
        return playersViewing;
    }

    /**
     * Each "second" becomes 3 runs at a period of 6 ticks, so 10 seconds gives 30 runs, or 180
     * ticks. Putting a new timer replaces any earlier one without cancelling it; the old timer
     * sees that its ID no longer matches and cancels itself on its next run.
     */
    public void addPlayer(Player player, Claim claim) {
        int seconds = getPlayerVisibilityTime(player);
        ClaimVisibleTimer timer = new ClaimVisibleTimer(plugin, Generator.randomText("AAADDDDDD"), player, claim,
                seconds * 3);
        playersViewing.put(player, timer);
        timer.runTaskTimer(plugin, 0L, 6L);
    }

    /**
     * This cancels before removing, so the scheduled task stops even if the same timer runs again.
     */
    public void removePlayer(Player player) {
        if (playersViewing.containsKey(player)) {
            playersViewing.get(player).cancel();
            playersViewing.remove(player);
        }
    }

    /**
     * The result never drops below 3. For example, with "pearlclaim.show.2" and
     * "pearlclaim.show.8" it returns 8, and with only "pearlclaim.show.2" it returns 3. Nodes with
     * extra parts, such as "pearlclaim.show.5.x", or non-integer endings are ignored.
     */
    private int getPlayerVisibilityTime(Player player) {
        List<String> permissions = new ArrayList<>();
        player.getEffectivePermissions().forEach(permission -> {
            if (permission.getPermission().startsWith("pearlclaim.show.")) {
                permissions.add(permission.getPermission());
            }
        });
        if (permissions.isEmpty()) {
            return 3;
        }
        List<Integer> seconds = new ArrayList<>();
        permissions.forEach(permission -> {
            String[] parts = permission.split("\\.");
            if (parts.length == 3) {
                if (Conditions.isInteger(parts[2])) {
                    seconds.add(Integer.parseInt(parts[2]));
                }
            }
        });
        if (seconds.isEmpty()) {
            return 3;
        }
        int max = 3;
        for (int second : seconds) {
            if (second > max) {
                max = second;
            }
        }
        return max;
    }
}
