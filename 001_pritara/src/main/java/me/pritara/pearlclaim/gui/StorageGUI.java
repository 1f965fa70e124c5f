/*
 * Builds a clickable inventory menu from a StorageView's editor inventory for one player and
 * claim. Every non-empty slot becomes a button showing the same item, and slots that have a
 * Function also get a left-click action. That action first checks permissions for the clicker and
 * for the claim owner. It then acts on the function string: it opens a claim storage (copying it
 * from the parent template when needed), opens the claim menu, or closes the inventory.
 * newInstance builds the menu and registers it with the plugin's GUI manager.
 */
package me.pritara.pearlclaim.gui;

import java.util.Objects;

import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Storage;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class StorageGUI extends GUI {

    protected StorageGUI(Player p, StorageView view, PearlClaim plugin, Claim claim) {
        super(p);
        Model model = new Model();
        model.setDisplayName(Text.toChatColor(view.getDisplayName()));
        model.setSize(view.getSize());

        // Walks every slot up to the view's size; empty slots get no button, so they stay empty in
        // the built menu.
        for(int i = 0; i < view.getSize(); i++){
            if(view.requestEditor().getItem(i) == null)
                continue;

            ButtonCreator creator = new ButtonCreator();
            creator.madeOf(view.requestEditor().getItem(i));
            creator.inSlot(i);

            if(view.containsFunction(i)){
                // Copy of the loop index, because the lambda below can only capture an effectively
                // final variable.
                int slot = i;
                creator.withAction(ClickType.LEFT, () -> {
                    // The Function is looked up when the click happens, so the action uses
                    // whatever the view holds for this slot at that moment.
                    Function function = view.getFunction(slot);

                    // The permission string NONE skips both the clicker check and the owner check.
                    if(!function.getPermission().equals("NONE")){
                        // A clicker without the node is stopped here only when they own the claim;
                        // any other clicker falls through to the owner check below.
                        if(!getP().hasPermission(function.getPermission())){
                            if(getP().getUniqueId().equals(claim.getOwner())){
                                getP().sendMessage(Text.toChatColor(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS))
                                        .replace("%permission%", (function).getPermission()));

                                getP().closeInventory();
                                return;
                            }
                        }

                        // The owner is checked offline through the plugin's permission service.
                        // When the owner lacks the node, the menu always closes, and the
                        // pearlcalim.admin node only decides whether the clicker is told why.
                        if(!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), function.getPermission())) {
                            if(!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), "pearlcalim.admin"))
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.OWNER_HAS_NO_PERMISSION)
                                        .replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())));


                            getP().closeInventory();
                            return;
                        }
                    }

                    // Action strings are matched by prefix in three separate checks; for example
                    // openStorage->vault1 looks up the claim storage with id vault1.
                    if(function.getFunction().startsWith("openStorage->")){
                        String id = function.getFunction().replace("openStorage->", "");
                        try {
                            if (claim.getStorage().get(id).isPresent()) {
                                Storage storage = claim.getStorage().get(id).get();
                                getP().openInventory(storage.getInventory());
                            } else {
                                // A missing storage is only created when the parent template
                                // allows copying new storages and has that storage.
                                if (!view.getParent().canCopyNewStorages() || !view.getParent().getStorage().get(id).isPresent()) {
                                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND));
                                    getP().playSound(getP().getLocation(), Sound.ENTITY_WANDERING_TRADER_NO, 100, 0.9f);
                                    getP().closeInventory();
                                } else {
                                    // Copy the template storage into this claim before opening it
                                    view.getParent().getStorage().get(id).get().cloneTo(claim.getStorage());
                                    getP().openInventory(claim.getStorage().get(id).get().getInventory());
                                }
                            }
                        }catch (Exception e){
                            // Any exception from the lookup, copy or open is only logged to the
                            // console; the player is sent nothing.
                            Console.sendMessage(LogType.ERROR, "&cCouldn't find storage with the id " + id
                                    + " and there was an error while trying to copy the original storage...\n" + ExceptionUtils.getStackTrace(e));
                        }
                    }

                    if(function.getFunction().startsWith("claimGUI")){
                        getP().openInventory(ClaimGUI.newInstance(p, plugin, claim).getInventory());
                    }

                    if(function.getFunction().startsWith("closeGUI")){
                        getP().closeInventory();
                    }

                });
            }

            creator.andAddToModel(model);
        }

        construct(model);
    }

    /**
     * Builds the menu, registers it with the GUI manager for p, and returns it so the caller can
     * open its inventory.
     */
    public static StorageGUI newInstance(Player p, StorageView view, PearlClaim plugin, Claim claim){
        StorageGUI gui = new StorageGUI(p, view, plugin, claim);
        plugin.getGUIManager().register(gui, p);

        return gui;
    }
}
