/*
 * Lists a claim's storages as chest buttons so an editor can bind a slot's Function to one of
 * them. Clicking a chest sets the function's action to openStorage-> followed by that storage's
 * id, which is the form StorageGUI parses. It then reopens StorageFuncEditor on the claim's
 * storage view.
 */
package me.pritara.pearlclaim.gui;

import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.player.SavedClaim;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class StorageSelector extends GUI {


    protected StorageSelector(Player p, PearlClaim plugin, SavedClaim claim, Function function) {
        super(p);
        plugin.getFiles().getClaimStorageGUIFile();
        Model model = new Model();
        if (plugin.getConfiguration().language == Language.ENGLISH) {
            model.setDisplayName("Select Storage");
        }
        if (plugin.getConfiguration().language == Language.SPANISH) {
            model.setDisplayName("Selecciona Mochila");
        }
        model.setSize(54);
        // The next free slot. Storages fill slots 0 to 53 in the order getContents yields them,
        // and any storage past the 54th gets no button.
        AtomicInteger track = new AtomicInteger(0);
        claim.getStorage().getContents().forEach(
                storage -> {
                    if (track.get() == 54) return;
                    Button.create()
                            .madeOf(Material.CHEST)
                            .withName("&6" + storage.getUniqueID())
                            .inSlot(track.getAndIncrement())
                            .withAction(ClickType.LEFT, () -> {
                                function.setAction("openStorage->" + storage.getUniqueID());
                                getP().openInventory(StorageFuncEditor.newInstance(getP(), claim.getStorageView(), plugin).getInventory());
                            })
                            .andAddToModel(model);
                }
        );
        construct(model);
    }

    public static StorageSelector newInstance(Player p, PearlClaim plugin, SavedClaim claim, Function function) {
        StorageSelector selector = new StorageSelector(p, plugin, claim, function);
        plugin.getGUIManager().register(selector, p);
        return selector;
    }
}
