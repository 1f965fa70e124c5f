/*
 * Lists up to 54 claims that are close to automatic deletion and lets a player act on each one.
 * Left click takes a claim out of the queue and rebuilds the menu; right click teleports the
 * player to the claim's spawn location. Menus are created and registered through newInstance.
 */
package me.pritara.pearlclaim.gui;

import java.util.List;
import java.util.stream.Collectors;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class DeletionGUI extends GUI {
    private final PearlClaim plugin;
    protected DeletionGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        Model model = new Model();
        model.setSize(54);
        model.setDisplayName("Cleanup Queue");
        // offline owners' claims that are due for deletion within 30 minutes
        List<Claim> claims = plugin.getClaimHolder().getContents().stream()
                .filter(candidate -> {
                    // Bukkit.getPlayer returns null for owners who are not online, so claims whose
                    // owner is online are left out.
                    if (Bukkit.getPlayer(candidate.getOwner()) != null) {
                        return false;
                    }
                    // For example, 30 or 1 minutes left qualifies, while 31, 0 and the -1 set by
                    // the left-click action do not.
                    return candidate.getMinutesLeft() <= 30 && candidate.getMinutesLeft() > 0;
                })
                .limit(54)
                .collect(Collectors.toList());
        for (int i = 0; i < claims.size(); i++) {
            Claim claim = claims.get(i);
            Button.create()
                    .madeOf(claim.getCreationMaterial())
                    .inSlot(i)
                    .withName("&b" + claim.getUniqueID() + (claim.getDisplayName().isEmpty() ? " " : "&7| &9" + claim.getDisplayName()))
                    .addLine("&7This claim will be deleted in &l" + claim.getMinutesLeft() + " &7minutes.")
                    .addLine(" ")
                    .addLine("&aLeft-Click &8- Remove from cleanup queue")
                    .addLine("&aRight-Click &8- Teleport to claim")
                    .withAction(ClickType.LEFT, () -> {
                        // -1 fails the "> 0" test in the filter, so the rebuilt menu drops this
                        // claim.
                        claim.setMinutesLeft(-1);
                        reopen(getP());
                    })
                    .withAction(ClickType.RIGHT, () -> {
                        getP().closeInventory();
                        getP().teleport(claim.getSpawnLocation().getLocation());
                    })
                    .andAddToModel(model);
        }
        construct(model);
    }

    private void reopen(Player player) {
        // A new, registered instance runs the filter again against the current minutes.
        player.openInventory(DeletionGUI.newInstance(player, plugin).getInventory());
    }

    public static DeletionGUI newInstance(Player player, PearlClaim plugin) {
        DeletionGUI gui = new DeletionGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }
}
