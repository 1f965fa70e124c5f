/*
 * Keeps all claims and creates new ones, linking each claim back to this holder before holding it.
 * Also tracks which claim each player is currently editing. Lookups scan the held claims in order:
 * by location, by owner, or by owner and display name.
 */
package me.pritara.pearlclaim.holders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import me.pritara.generating.Generator;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.claim.UpgradeData;
import me.pritara.storage.Holder;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ClaimHolder extends Holder<Claim> {

    private final Map<Player, Claim> editing;

    public ClaimHolder() {
        editing = new HashMap<>();
    }

    public Claim create(UUID owner, Selection selection, UpgradeData upgradeData){
        String uid = Generator.randomText("ADDDDD");

        // Keeps drawing random ids until one is not used by any held claim.
        while (isUidTaken(uid))
            uid = Generator.randomText("ADDDDD");

        Claim claim = new Claim(uid, owner, selection, upgradeData);
        claim.setHolder(this);
        hold(claim, false);
        return claim;
    }

    // True if an existing claim already uses this id
    private boolean isUidTaken(String uid){
        return getContents().stream().anyMatch(claim -> claim.getUniqueID().equals(uid));
    }

    /**
     * Uses the given id as is, without checking whether another claim already has it.
     */
    public Claim create(UUID owner, Selection selection, String uid, UpgradeData upgradeData){
        Claim claim = new Claim(uid, owner, selection, upgradeData);
        claim.setHolder(this);
        hold(claim, false);
        return claim;
    }

    public Optional<Claim> getClaimContaining(Location location){
        for(Claim claim : getContents()){
            // Returns the first claim in holder order whose selection contains the location, so
            // where claims overlap, the earlier one wins.
            if(!claim.getSelection().isInRegion(location))
                continue;

            return Optional.of(claim);
        }

        return Optional.empty();
    }

    public void setPlayerEditing(Player player, Claim claim){
        // Each player edits one claim at a time; a second call replaces the first.
        editing.put(player, claim);
    }

    public Claim getClaimBeingEditedBy(Player player){
        return editing.get(player);
    }

    public void removeFromEditing(Player player){
        editing.remove(player);
    }

    public List<Claim> getPlayerClaims(UUID target){
         return getContents().stream().filter(claim -> claim.getOwner().equals(target)).collect(Collectors.toList());
    }

    public Claim getPlayerClaim(UUID target, String displayName){
        for(Claim claim : getContents()){
            // Display names must match exactly, case included; returns null when nothing matches.
            if(claim.getOwner().equals(target) && claim.getDisplayName().equals(displayName))
                return claim;
        }

        return null;
    }
}
