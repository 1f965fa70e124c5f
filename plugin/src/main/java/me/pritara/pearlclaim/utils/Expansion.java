/*
 * Supplies PlaceholderAPI values under the pearlclaim identifier, and only for a player who is
 * online. onRequest answers claims_used, claims_owned and claims_limit from the plugin's claim and
 * player-data holders. Any other parameter goes to a ClaimInfo built for the claim at the player's
 * location. A single space is returned when the player, their data or such a claim is missing.
 */
package me.pritara.pearlclaim.utils;

import java.util.Optional;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Expansion extends PlaceholderExpansion {

    private final PearlClaim plugin;


    public Expansion(PearlClaim plugin){
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "pearlclaim";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example_Authors";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.8";
    }

    /**
     * Returning true keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {



        Player p = Bukkit.getPlayer(player.getUniqueId());
        if(p == null) return " ";

        int used = plugin.getClaimHolder().getPlayerClaims(player.getUniqueId()).size();

        if(params.equalsIgnoreCase("claims_used")) return used + "";

        Optional<PlayerData> playerData = plugin.getPlayerDataHolder().getPlayerData(player);

        // The checks run in order, so with no data entry every later parameter, claims_limit
        // included, gives a space.
        if(!playerData.isPresent()) return " ";

        // For example, 2 active claims plus 3 saved claims give "5".
        if(params.equalsIgnoreCase("claims_owned")) return (used + playerData.get().getSavedClaims().size()) + "";


        // -1 stands for no limit when the player holds the wildcard limit permission.
        int allowed = p.hasPermission("pearlclaim.limit.*") ? -1 : plugin.getPlayerDataHolder().getClaimsAllowed(p);

        if(params.equalsIgnoreCase("claims_limit")) return allowed + "";

        Optional<Claim> claim = plugin.getClaimHolder().getClaimContaining(p.getLocation());
        if(!claim.isPresent()) return " ";

        ClaimInfo info = new ClaimInfo(claim.get(), plugin, p);

        return info.getPlaceholder(params);
    }
}
