/*
 * Builds the inventory menu for one claim from the claim GUI YAML file and wires each button's
 * left click to a claim action chosen by its "type" key. Each key under "content" gives an item
 * with placeholders filled from the claim. It can be placed in one or more slots, and its action
 * checks the clicking player's rights first. The admin permission, the claim owner, or a role flag
 * on the claim can each pass a check; members and copy-data accept only admin or owner. Refused
 * clicks get the LOW_ROLE phrase and a low bass note. Delete and store share one cooldown per
 * player, and store moves the claim into the owner's saved claims either at once or through an
 * async load and save.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.commands.Permission;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.utils.DateTimeConverter;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.pearlclaim.utils.TimeTool;
import me.pritara.visuals.Text;
import me.pritara.visuals.TextFormat;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * The class containing data for the {@link Claim} GUI
 */
public class ClaimGUI extends GUI {
    /**
     * Kept so that reopen can build a fresh ClaimGUI and click actions can reach the managers,
     * language phrases and configuration.
     */
    private final PearlClaim plugin;

    /**
     * @param p     The player the GUI is built for
     * @param claim The {@link Claim} the player has selected and wants to perform an action on
     */
    public ClaimGUI(Player p, PearlClaim plugin, Claim claim) {
        super(p);
        this.plugin = plugin;

        // The YAML needs "gui-title", "gui-size" and a "content" section whose keys each hold
        // material, name, lore, slot and type.
        YamlFile file = plugin.getFiles().getClaimGUIFile();
        // "%id%" in the title is replaced with the claim's unique ID before colour codes are
        // converted.
        String modelName = file.getString("gui-title").replace("%id%", claim.getUniqueID());
        int modelSize = file.getInt("gui-size");
        Model model = new Model().setDisplayName(Text.toChatColor(modelName)).setSize(modelSize);

        // Only the direct children of "content" are read (getKeys(false)), so every top-level key
        // becomes one kind of button.
        file.getConfigurationSection("content").getKeys(false).forEach(key -> {
            Material material = Materials.getMaterial(file.getString("content." + key + ".material"));
            String name = file.getString("content." + key + ".name");
            List<String> lore = file.getStringList("content." + key + ".lore");
            List<Integer> slots = new ArrayList<>();

            // The slot string is split on "-" and each part is kept as its own slot, not read as a
            // range: "10-12" gives slots 10 and 12 but not 11. A part that is not a number, such
            // as "a", is dropped, so "a-5" gives only slot 5.
            Arrays.stream(file.getString("content." + key + ".slot").split("-")).forEach(part -> {
                try {
                    slots.add(Integer.parseInt(part));
                } catch (Exception ignored) {
                    // Non-numeric slot parts are skipped
                }
            });

            // A fresh ItemBuilder and Button are made for each slot, so one key set to two slots
            // adds two separate buttons with the same look and action.
            for (int slot : slots) {
                ItemBuilder builder = new ItemBuilder(material, name, 1);
                lore.forEach(line -> {
                    // A creation date of 0 shows "Undefined"; any other value is formatted with
                    // the DATE_TIME_FORMAT phrase. The expiration text comes from the claim's
                    // minutes left, so the lore reflects the time the GUI was built.
                    String finalLine = TextFormat.replaceStrings(line,
                            "%creation_date%", claim.getCreationDate() == 0 ? "Undefined" : DateTimeConverter.longToDate(claim.getCreationDate(), plugin.getLangManager().getPhrase(Phrase.DATE_TIME_FORMAT, claim, p.getPlayer())),
                            "%expiration_time%", TimeTool.formatMinutes(claim.getMinutesLeft(), plugin),
                            "%claim_displayName%", claim.getDisplayName());
                    builder.addLine(finalLine);
                });
                Button button = new Button();
                button.setDisplayItem(builder.getRaw());
                button.setSlot(slot);

                // Only a left click gets an action. An unknown or missing-from-this-list type
                // falls to default and yields a button with no action.
                switch (file.getString("content." + key + ".type")) {
                    case "flags":
                        button.setAction(ClickType.LEFT, () -> {
                            // Entry is refused only when all three fail: no admin permission, no
                            // canSeeFlags on the player's role, and not the owner.
                            if (!getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) && !claim.getRole(getP().getUniqueId()).canSeeFlags() && !getP().getUniqueId().equals(claim.getOwner())) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim,  getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                                return;
                            }
                            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                            FlagsGUI gui = new FlagsGUI(getP(), plugin, claim);
                            // The flags GUI is registered with the GUI manager before it is
                            // opened.
                            plugin.getGUIManager().register(gui, getP());
                            getP().openInventory(gui.getInventory());

                        });
                        break;
                    case "members":
                        button.setAction(ClickType.LEFT, () -> {
                            // Members are open only to admins and the owner; role flags are not
                            // checked here.
                            if (getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) || claim.getOwner().equals(getP().getUniqueId())) {
                                MembersGUI gui =  MembersGUI.newInstance(getP(), plugin, claim);

                                // When there are no pages, the inventory is closed and NO_MEMBERS
                                // is sent, and then the page 1 check below still runs.
                                if (gui.getPages().size() == 0) {
                                    getP().closeInventory();
                                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_MEMBERS, claim, getP()));
                                }

                                // Page 1 is the one opened; when getPages().get(1) yields null,
                                // the inventory is simply closed.
                                if (gui.getPages().get(1) == null) {
                                    getP().closeInventory();
                                    return;
                                }

                                getP().openInventory(gui.getPages().get(1).getInventory());
                            } else {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                            }
                        });
                        break;
                    case "copy-data":
                        button.setAction(ClickType.LEFT, () -> {
                            // Only admins or the owner pass; role flags are not consulted.
                            if (!getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) && !claim.getOwner().equals(getP().getUniqueId())) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                                return;
                            }
                            getP().sendMessage("Opening the copyDataGUI");
                            getP().closeInventory();
                        });
                        break;
                    case "upgrade-size":
                        button.setAction(ClickType.LEFT, () -> {
                            // The upgradable check comes before the rights check, so even an admin
                            // gets UPGRADE_DISABLED and a closed inventory on a claim that cannot
                            // be upgraded.
                            if (!claim.getUpgradeData().isUpgradable()) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.UPGRADE_DISABLED, claim, getP()));
                                getP().closeInventory();
                                return;
                            }
                            if (getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) || claim.getRole(getP().getUniqueId()).canUpgrade() || getP().getUniqueId().equals(claim.getOwner())) {
                                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100, 1.5f);
                                getP().openInventory(UpgradeGUI.newInstance(getP(), plugin, claim).getInventory());
                            } else {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                            }
                        });
                        break;
                    case "delete":
                        button.setAction(ClickType.LEFT, () -> {
                            // Delete and store read and write the same cooldown object, so using
                            // one blocks the other until it runs out. The %time% placeholder gets
                            // the value getCooldown returns.
                            if (plugin.getDeletePickUpCoolDown().hasCooldown(getP().getUniqueId())) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, getP()).replace("%time%", plugin.getDeletePickUpCoolDown().getCooldown(getP().getUniqueId()) + ""));
                                return;
                            }

                            // Players with "*", operators and holders of
                            // "pearlclaim.remove.cooldown.*" get 0; everyone else gets their
                            // removal cooldown from the player data holder.
                            int cooldown = getP().hasPermission("*") || getP().isOp() || getP().hasPermission("pearlclaim.remove.cooldown.*") ? 0 : plugin.getPlayerDataHolder().getRemoveCoolDown(getP());

                            // The cooldown is recorded before the rights check below, so it also
                            // starts when the click is then refused.
                            plugin.getDeletePickUpCoolDown().setCooldown(getP().getUniqueId(), cooldown);

                            if (getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) || claim.getRole(getP().getUniqueId()).canDelete() || getP().getUniqueId().equals(claim.getOwner())) {
                                // The message is sent and the inventory closed before
                                // claim.delete(), so the phrase is filled from the claim while it
                                // still exists.
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_DELETED, claim, getP()));
                                getP().closeInventory();
                                claim.delete();
                            } else {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                            }
                        });
                        break;
                    case "store":
                        button.setAction(ClickType.LEFT, () -> {
                            if (plugin.getDeletePickUpCoolDown().hasCooldown(getP().getUniqueId())) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, getP()).replace("%time%", plugin.getDeletePickUpCoolDown().getCooldown(getP().getUniqueId()) + ""));
                                return;
                            }


                            // The same rule as delete, written the other way round: a 0 cooldown
                            // for "*", operators and the remove-cooldown wildcard, otherwise the
                            // player's removal cooldown.
                            int cooldown = !getP().hasPermission("*") && !getP().isOp() && !getP().hasPermission("pearlclaim.remove.cooldown.*") ? plugin.getPlayerDataHolder().getRemoveCoolDown(getP()) : 0;

                            plugin.getDeletePickUpCoolDown().setCooldown(getP().getUniqueId(), cooldown);

                            if (getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) || claim.getRole(getP().getUniqueId()).canStore() || getP().getUniqueId().equals(claim.getOwner())) {
                                getP().closeInventory();

                                // The saved claim records the selection's three radii, whether it
                                // is the default claim, and the unique ID. Upgrade data and every
                                // storage entry are then copied onto it, so they are not lost when
                                // the claim is deleted.
                                SavedClaim savedClaim = new SavedClaim(claim.getSelection().getXRadius(),
                                        claim.getSelection().getYRadius(),
                                        claim.getSelection().getZRadius(),
                                        claim.isDefaultClaim(),
                                        claim.getUniqueID());
                                savedClaim.setUpgradeData(claim.getUpgradeData());
                                claim.getStorage().getContents().forEach(storage -> storage.cloneTo(savedClaim.getStorage()));

                                // An AtomicBoolean is used because the lambda below cannot assign
                                // a local variable; it tells whether the owner's data was found in
                                // the holder.
                                AtomicBoolean successful = new AtomicBoolean(false);
                                // When the owner's PlayerData is present in the holder, the saved
                                // claim is attached and the claim deleted right away on this
                                // thread, with no save call.
                                plugin.getPlayerDataHolder().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner())).ifPresent(playerData -> {

                                    playerData.getSavedClaims().add(savedClaim);
                                    savedClaim.setParentID(claim.getParentID());
                                    savedClaim.setCreationMaterial(claim.getCreationMaterial());
                                    claim.delete();

                                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, claim, getP()));
                                    successful.set(true);

                                });
                                // Returning here stops the async path from adding the same saved
                                // claim a second time.
                                if (successful.get()) return;

                                // Owner's data is not cached, so load and save it off the main thread
                                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                                    try {
                                        // The owner's data is loaded from configuration, the saved
                                        // claim is added and the data is saved, all before
                                        // anything touches the live claim.
                                        PlayerData playerData = plugin.getConfiguration().getPlayerData(Bukkit.getOfflinePlayer(claim.getOwner()));
                                        playerData.getSavedClaims().add(savedClaim);
                                        savedClaim.setParentID(claim.getParentID());
                                        savedClaim.setCreationMaterial(claim.getCreationMaterial());
                                        playerData.save();

                                        // Deletion and the message are sent back to the main
                                        // thread with runTask. Because this comes after save(), an
                                        // exception while loading or saving leaves the claim in
                                        // place and only logs the stack trace.
                                        Bukkit.getScheduler().runTask(plugin, () -> {
                                            claim.delete();
                                            getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORED, claim, getP()));
                                        });
                                    } catch (Exception e) {
                                        Console.sendMessage(LogType.ERROR, "Unexpected error in the plugin. Please report this to the developers of this plugin.\n" + ExceptionUtils.getStackTrace(e));
                                    }
                                });
                            } else {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                            }
                        });
                        break;
                    case "storage":
                        button.setAction(ClickType.LEFT, () -> {
                            // Entry needs admin permission, canSeeStorage on the player's role, or
                            // ownership.
                            if (!getP().hasPermission(Permission.PEARLCLAIM_ADMIN.value()) && !claim.getRole(getP().getUniqueId()).canSeeStorage() && !getP().getUniqueId().equals(claim.getOwner())) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.LOW_ROLE, claim, getP()));
                                getP().playSound(getP().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.1f);
                                return;
                            }
                            if (plugin.getConfiguration().CLAIM_STORAGE_ENABLED) {
                                try {
                                    // The storage view comes from the saved claim found by this
                                    // claim's parent ID. Any exception on the way, such as a
                                    // failed lookup, is caught and reported as
                                    // STORAGE_DATA_NOT_FOUND.
                                    StorageView view = plugin.getConfiguration().getSavedClaim(claim.getParentID()).getStorageView();
                                    StorageGUI gui = StorageGUI.newInstance(p, view, plugin, claim);
                                    getP().openInventory(gui.getInventory());
                                } catch (Exception e) {
                                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.STORAGE_DATA_NOT_FOUND, claim, getP()));
                                    getP().closeInventory();
                                    e.printStackTrace();
                                }
                            } else {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_STORAGE_DISABLED, claim, getP()));
                                getP().closeInventory();
                            }
                        });
                        break;
                    default: break;
                }

                // Each button is added to the shared model as soon as its action is set.
                model.addButton(button);
            }
            // construct runs once per content key, each time with the model as filled so far.
            construct(model);
        });
    }

    /**
     * Rebuilds, registers and opens the GUI and plays a sound depending on boolean input
     */
    public void reopen(boolean newValue, Claim claim) {
        // A new ClaimGUI is built, registered and opened. The sound reflects the toggled value:
        // click-on when true, click-off when false.
        ClaimGUI gui = new ClaimGUI(getP(), plugin, claim);
        // Registering before opening matches newInstance, so clicks in the rebuilt inventory reach
        // the new instance's buttons.
        plugin.getGUIManager().register(gui, getP());
        getP().openInventory(gui.getInventory());
        getP().playSound(getP().getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1f);
    }


    /**
     * Creates a new instance of this class and registers it
     */
    public static ClaimGUI newInstance(Player player, PearlClaim plugin, Claim claim) {
        // Use this instead of the constructor when the GUI must take clicks; the constructor alone
        // builds it but does not register it with the GUI manager.
        ClaimGUI gui = new ClaimGUI(player, plugin, claim);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

}
