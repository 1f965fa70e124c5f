package me.pritara.pearlclaim.gui;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.player.SavedClaim;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Shows a 54-slot chooser with one chest button per storage of a saved claim, each named by the
 * storage's id. Picking one points the given Function at that storage and sends the player back to
 * the function editor for the claim's storage view.
 */
public class StorageSelector extends GUI {

    protected StorageSelector(Player p, PearlClaim plugin, SavedClaim claim, Function function) {
        super(p);

        plugin.getFiles().getClaimStorageGUIFile();
        Model model = new Model();

        model.setDisplayName("Select Storage");
        model.setSize(54);

        AtomicInteger track = new AtomicInteger(0);

        claim.getStorage().getContents().forEach((storage) -> {
            // Buttons fill slots 0 to 53 in the holder's order. Once all 54 are used, the return
            // only skips the current storage, so any further storages get no button.
            if(track.get() == 54)
                return;

            Button.create()
                    .madeOf(Material.CHEST)
                    .withName("&6" + storage.getUniqueID())
                    .inSlot(track.getAndIncrement())
                    .withAction(ClickType.LEFT, () -> {
                        // Only the action is rewritten; the function's permission and slot stay
                        // unchanged.
                        function.setAction("openStorage->" + storage.getUniqueID());
                        getP().openInventory(StorageFuncEditor.newInstance(getP(), claim.getStorageView(), plugin).getInventory());
                    })
                    .andAddToModel(model);
        });

        construct(model);
    }

    public static StorageSelector newInstance(Player p, PearlClaim plugin, SavedClaim claim, Function function){
        StorageSelector selector = new StorageSelector(p, plugin, claim, function);
        plugin.getGUIManager().register(selector, p);

        return selector;
    }

}
