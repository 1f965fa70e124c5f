/*
 * Builds a snapshot map of display values for one claim, such as id, owner, center coordinates,
 * radii, dates, member counts and storage size. It answers placeholder lookups from that map by
 * name, ignoring case.
 */
package me.pritara.pearlclaim.utils;

import java.util.HashMap;
import java.util.Map;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClaimInfo {
    private final Claim claim;
    private final PearlClaim plugin;
    private final Map<String, String> values;

    public ClaimInfo(Claim claim, PearlClaim plugin, Player target) {
        this.claim = claim;
        this.plugin = plugin;
        // The values are computed once here, so later changes to the claim do not show until a new
        // ClaimInfo is built.
        values = claim == null ? new HashMap<>() : placeholders(claim, plugin, target);
    }

    /**
     * With a null claim this returns a fixed string without consulting the map. Otherwise a linear
     * scan ignoring case means "CLAIM_X" finds "claim_x", and an unknown name gives "".
     */
    public String getPlaceholder(String placeholder) {
        if (claim == null) {
            return "a";
        }

        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (placeholder.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }

        return "";
    }

    private static Map<String, String> placeholders(Claim claim, PearlClaim plugin, Player target) {
        Map<String, String> map = new HashMap<>();
        // If the language file has no "date-time-format" key, an empty format string is passed to
        // DateTimeConverter.
        String dateTimeFormat = plugin.getLangManager().getLanguageFile().contains("date-time-format")
                ? plugin.getLangManager().getLanguageFile().getString("date-time-format") : "";
        map.put("claim_id", claim.getUniqueID());
        map.put("claim_parent", claim.getParentID());
        map.put("claim_displayName", claim.getDisplayName());
        map.put("x_radius", Integer.toString(claim.getSelection().getXRadius()));
        map.put("y_radius", Integer.toString(claim.getSelection().getYRadius()));
        map.put("z_radius", Integer.toString(claim.getSelection().getZRadius()));
        map.put("claim_world", claim.getSelection().getCenterPoint().getWorld().getName());
        map.put("claim_x", Integer.toString(claim.getSelection().getCenterPoint().getBlockX()));
        map.put("claim_y", Integer.toString(claim.getSelection().getCenterPoint().getBlockY()));
        map.put("claim_z", Integer.toString(claim.getSelection().getCenterPoint().getBlockZ()));
        // The owner's name comes from Bukkit's offline player record, so it resolves for owners
        // who are not online.
        map.put("claim_owner", Bukkit.getOfflinePlayer(claim.getOwner()).getName());
        map.put("claim_storage_count", Integer.toString(claim.getStorage().getContents().size()));
        map.put("claim_creation", DateTimeConverter.longToDate(claim.getCreationDate(), dateTimeFormat));
        map.put("claim_expiration", TimeTool.formatMinutes(claim.getMinutesLeft(), plugin));
        map.put("claim_members", Integer.toString(claim.getMembers().userList().size()));
        map.put("claim_admins", Integer.toString(claim.getAdmins().userList().size()));
        return map;
    }
}
