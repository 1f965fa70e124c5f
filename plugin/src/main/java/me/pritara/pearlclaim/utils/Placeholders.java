/*
 * Fills message text with a claim's values and, when PlaceholderAPI is installed, with that
 * plugin's placeholders too. The constructor checks once for PlaceholderAPI and, if it is found,
 * registers the Expansion and sets the enabled flag. localPlaceholder first replaces the plugin's
 * own %pearlclaim_...% tokens, then runs PlaceholderAPI over the result if enabled, and converts
 * color codes last.
 */
package me.pritara.pearlclaim.utils;

import me.clip.placeholderapi.PlaceholderAPI;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.visuals.Text;
import me.pritara.visuals.TextFormat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Placeholders {

    private final PearlClaim plugin;
    /**
     * Set only in the constructor, so a PlaceholderAPI installed later has no effect on this
     * instance.
     */
    private boolean enabled = false;
    private Expansion placeholderExpansion;

    public Placeholders(PearlClaim plugin){
        this.plugin = plugin;
        if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            enabled = true;
            placeholderExpansion = new Expansion(plugin);
            placeholderExpansion.register();
        }
    }

    public String localPlaceholder(String message, Claim claim, Player target){
        // Pre-load
        boolean isNull = claim == null;
        // The creation-date pattern comes from the language file's date-time-format key, or is an
        // empty pattern when that key is absent.
        String dateTimeFormat = plugin.getLangManager().getLanguageFile().contains("date-time-format") ? plugin.getLangManager().getLanguageFile().getString("date-time-format") : "";

        // Arguments come in token and value pairs. Each value checks isNull itself, so a null
        // claim turns every token into a single space without dereferencing the claim. All values
        // are computed before any replacement, even for tokens the message does not contain.
        message = TextFormat.replaceStrings(message,
                "%pearlclaim_claim_id%", isNull ? " " : claim.getUniqueID(),
                "%pearlclaim_claim_parent%", isNull ? " " : claim.getParentID(),
                "%pearlclaim_claim_displayName%", isNull ? " " : claim.getDisplayName(),
                "%pearlclaim_x_radius%", isNull ? " " : Integer.toString(claim.getSelection().getXRadius()),
                "%pearlclaim_y_radius%", isNull ? " " : Integer.toString(claim.getSelection().getYRadius()),
                "%pearlclaim_z_radius%", isNull ? " " : Integer.toString(claim.getSelection().getZRadius()),
                "%pearlclaim_claim_world%", isNull ? " " : claim.getSelection().getCenterPoint().getWorld().getName(),
                "%pearlclaim_claim_x%", isNull ? " " : Integer.toString(claim.getSelection().getCenterPoint().getBlockX()),
                "%pearlclaim_claim_y%", isNull ? " " : Integer.toString(claim.getSelection().getCenterPoint().getBlockY()),
                "%pearlclaim_claim_z%", isNull ? " " : Integer.toString(claim.getSelection().getCenterPoint().getBlockZ()),
                "%pearlclaim_claim_owner%", isNull ? " " : claim.getOwnerName(),
                "%pearlclaim_claim_storage_count%", isNull ? " " : Integer.toString(claim.getStorage().getContents().size()),
                "%pearlclaim_claim_creation%", isNull ? " " : DateTimeConverter.longToDate(claim.getCreationDate(), dateTimeFormat),
                "%pearlclaim_claim_expiration%", isNull ? " " : TimeTool.formatMinutes(claim.getMinutesLeft(), plugin),
                "%pearlclaim_claim_members%", isNull ? " " : Integer.toString(claim.getMembers().userList().size()),
                "%pearlclaim_claim_admins%", isNull ? " " : Integer.toString(claim.getAdmins().userList().size())
        );

        // Local tokens are already replaced, so PlaceholderAPI only sees the rest; color
        // conversion runs on both paths.
        if(isEnabled()){
            String placeholders = PlaceholderAPI.setPlaceholders(target, message);
            placeholders = Text.toChatColor(placeholders);
            return placeholders;
        }
        message = Text.toChatColor(message);

        return message;
    }

    public boolean isEnabled() { return enabled;}
}
