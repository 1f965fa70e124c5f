/*
 * Lets an admin copy storages into one saved claim from another. It lists every other saved claim
 * that has at least one storage. Clicking one clones each of that claim's storages into the edited
 * claim's storage and returns to ConfigStorageGUI for the edited claim. Entries take slots 0 to 44
 * in the order the configuration returns them.
 */
package me.pritara.pearlclaim.gui;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class CopyStorageGUI extends GUI {

    private final PearlClaim plugin;
    private final SavedClaim claim;

    protected CopyStorageGUI(Player p, PearlClaim plugin, SavedClaim claim) {
        super(p);
        this.plugin = plugin;
        this.claim = claim;
        Model model = new Model();
        model.setDisplayName(Text.toChatColor("&dSelect Claim"));
        model.setSize(54);
        // Keeps only claims with a non-empty storage list and drops the edited claim itself,
        // matching unique IDs case-insensitively, so a claim is never offered as its own source.
        List<SavedClaim> claimList = plugin.getConfiguration().getSavedClaims().stream().filter(savedClaim -> savedClaim.getStorage().getContents().size() > 0 && !savedClaim.getUniqueID().equalsIgnoreCase(claim.getUniqueID())).collect(Collectors.toList());
        // An AtomicInteger is used because the lambda can only capture effectively final locals;
        // it holds the next free slot.
        AtomicInteger track = new AtomicInteger(0);
        claimList.forEach(slotClaim -> {
            // Stops after slot 44, since slot 45 is used by the Back button added later and slots
            // 46 to 53 are covered by panes.
            if (track.get() > 44) return;
            new ButtonCreator().madeOf(Material.PAPER)
                    .withName("&b" + slotClaim.getUniqueID())
                    .inSlot(track.get()).addLine("&7Copy the storages from this claim")
                    .withAction(ClickType.LEFT, () -> {
                        // Each storage of the source claim is passed to cloneTo with the edited
                        // claim's storage as the target.
                        slotClaim.getStorage().getContents().forEach(storage -> storage.cloneTo(claim.getStorage()));
                        getP().playSound(getP().getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 100, 1.1F);
                        getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5F);
                        // The storage screen is created after the copy, so it is built from the
                        // edited claim's storage as it stands after cloning.
                        ConfigStorageGUI gui = new ConfigStorageGUI(getP(), plugin, claim);
                        plugin.getGUIManager().register(gui, getP());
                        getP().openInventory(gui.getInventory());
                    }).andAddToModel(model);
            // The counter is incremented only after the button is added, so the first claim lands
            // in slot 0. With 50 eligible claims, the first 45 fill slots 0 to 44 and the other
            // five are skipped by the guard.
            track.getAndIncrement();
        });
        for (int i : Arrays.asList(46, 47, 48, 49, 50, 51, 52, 53)) {
            new ButtonCreator().madeOf(Material.CYAN_STAINED_GLASS_PANE)
                    .withName(" ")
                    .inSlot(i).andAddToModel(model);
        }
        new ButtonCreator().madeOf(Material.ARROW)
                .withName("&cBack")
                .inSlot(45).withAction(ClickType.LEFT, () -> {
                    ConfigStorageGUI gui = new ConfigStorageGUI(getP(), plugin, claim);
                    plugin.getGUIManager().register(gui, getP());
                    getP().openInventory(gui.getInventory());
                }).andAddToModel(model);
        construct(model);
    }
}
