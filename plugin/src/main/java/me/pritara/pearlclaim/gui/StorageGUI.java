/*
 * Renders a StorageView for a player inside a claim and runs the function bound to each clicked
 * slot. Every occupied layout slot becomes a button, and only slots with a Function get a
 * left-click action. That action checks the function's permission against the clicker and against
 * the claim owner through the plugin's permission service. It then dispatches on the function
 * string: openStorage->id opens or copies a claim storage, claimGUI opens ClaimGUI, and closeGUI
 * closes the inventory.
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
        // Loops over the view's recorded size and reads each slot from the layout inventory.
        for (int i = 0; i < view.getSize(); i++) {
            if (view.requestEditor().getItem(i) != null) {
                ButtonCreator creator = new ButtonCreator();
                creator.madeOf(view.requestEditor().getItem(i));
                creator.inSlot(i);
                if (view.containsFunction(i)) {
                    final int slot = i;
                    // The Function is looked up at click time rather than at build time, so a
                    // binding edited after this GUI was built still applies.
                    creator.withAction(ClickType.LEFT, () -> {
                        Function function = view.getFunction(slot);
                        // The literal NONE skips both permission checks. The clicker check below
                        // applies only when the clicker is the claim owner, while the owner check
                        // applies to everyone.
                        if (!function.getPermission().equals("NONE")) {
                            if (!getP().hasPermission(function.getPermission())
                                    && getP().getUniqueId().equals(claim.getOwner())) {
                                getP().sendMessage(Text.toChatColor(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, getP()))
                                        .replace("%permission%", function.getPermission()));
                                getP().closeInventory();
                                return;
                            }
                            // When the owner lacks the permission, the message is sent only if the
                            // owner also lacks pearlclaim.admin, but the inventory is closed and
                            // the click ends in both cases.
                            if (!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), function.getPermission())) {
                                if (!plugin.getPerms().playerHas(null, Bukkit.getOfflinePlayer(claim.getOwner()), "pearlclaim.admin")) {
                                    getP().sendMessage(plugin.getLangManager()
                                            .getPhrase(Phrase.OWNER_HAS_NO_PERMISSION, claim, getP())
                                            .replace("%owner%", Objects.requireNonNull(Bukkit.getOfflinePlayer(claim.getOwner()).getName())));
                                }
                                getP().closeInventory();
                                return;
                            }
                        }
                        // The prefixes are tested in turn rather than exclusively. For example,
                        // openStorage->vault yields the storage id vault.
                        if (function.getFunction().startsWith("openStorage->")) {
                            String id = function.getFunction().replace("openStorage->", "");
                            try {
                                if (claim.getStorage().get(id).isPresent()) {
                                    Storage storage = claim.getStorage().get(id).get();
                                    getP().openInventory(storage.getInventory());
                                } else {
                                    // A missing storage is copied from the parent's template when
                                    // allowed and the template has it, then opened from the claim.
                                    if (view.getParent().canCopyNewStorages() && view.getParent().getStorage().get(id).isPresent()) {
                                        view.getParent().getStorage().get(id).get().cloneTo(claim.getStorage());
                                        getP().openInventory(claim.getStorage().get(id).get().getInventory());
                                    } else {
                                        getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, getP()));
                                        getP().playSound(getP().getLocation(), Sound.ENTITY_WANDERING_TRADER_NO, 100, 0.9f);
                                        getP().closeInventory();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure during the lookup, copy or open is logged with its
                                // stack trace, and the player's inventory is left as it is.
                                Console.sendMessage(LogType.ERROR, "&cCouldn't find storage with the id " + id + " and there was an error while trying to copy the original storage...\n" + ExceptionUtils.getStackTrace(e));
                            }
                        }
                        if (function.getFunction().startsWith("claimGUI")) {
                            getP().openInventory(ClaimGUI.newInstance(p, plugin, claim).getInventory());
                        }
                        if (function.getFunction().startsWith("closeGUI")) {
                            getP().closeInventory();
                        }

                    });
                }
                creator.andAddToModel(model);
            }
        }
        construct(model);
    }

    /**
     * Constructs the GUI and then registers it with the GUI manager for this player.
     */
    public static StorageGUI newInstance(Player p, StorageView view, PearlClaim plugin, Claim claim) {
        StorageGUI gui = new StorageGUI(p, view, plugin, claim);
        plugin.getGUIManager().register(gui, p);
        return gui;
    }

}
