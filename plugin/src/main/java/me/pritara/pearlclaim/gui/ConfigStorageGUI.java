/*
 * Edits the storages of one saved claim preset in a 54-slot menu. Existing storages show as chests
 * in slots 0 to 44: a left click opens a storage's inventory for editing and a right click deletes
 * it. The bottom row holds the back button, orange filler panes, a create button and a button that
 * opens CopyStorageGUI. Creating a storage takes two anvil prompts, first a unique key and then a
 * size. An empty inventory of that size is then serialized to Base64 and added to the preset, and
 * every change is shown by rebuilding the menu through reopen.
 */
package me.pritara.pearlclaim.gui;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.anvilgui.AnvilGUI;
import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Storage;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.serializers.ItemSerializer;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;

public class ConfigStorageGUI extends GUI {
    private final PearlClaim plugin;
    private final SavedClaim claim;

    public ConfigStorageGUI(Player p, PearlClaim plugin, SavedClaim claim) {
        super(p);
        this.plugin = plugin;
        this.claim = claim;
        Model model = new Model();
        model.setDisplayName(Text.toChatColor("&6Storage Editor"));
        model.setSize(54);

        ItemBuilder create = new ItemBuilder(Material.ANVIL, "&6Create a Storage", 1);
        create.addLine("&7Click to create a new saved storage.");
        create.addLine("&7You can either set the content, or give");
        create.addLine("&7it to a certain player.");
        Button createButton = new Button();
        createButton.setDisplayItem(create.getRaw());
        // Slot 49 is the middle of the bottom row; the panes below fill 46 to 48 and 50 to 52
        // around it, which leaves 45 for back and 53 for copy.
        createButton.setSlot(49);
        createButton.setAction(ClickType.LEFT, () -> {
            getP().playSound(getP().getLocation(), Sound.BLOCK_ANVIL_USE, 100f, 1.1f);
            promptToEnterKey(claim);
        });
        model.addButton(createButton);


        for (int i : Arrays.asList(46, 47, 48, 50, 51, 52)) {
            Button panel = new Button();
            ItemBuilder panelItem = new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE, " ", 1);
            panel.setDisplayItem(panelItem.getRaw());
            panel.setSlot(i);
            model.addButton(panel);
        }

        new ButtonCreator()
                .madeOf(Material.PAPER)
                .withName("&bCopy From Other Presets")
                .addLine("&7Click to select a claim preset where you")
                .addLine("&7want to copy the storage from")
                .inSlot(53)
                .withAction(ClickType.LEFT, () -> {
                    CopyStorageGUI gui = new CopyStorageGUI(getP(), plugin, claim);
                    plugin.getGUIManager().register(gui, getP());
                    getP().openInventory(gui.getInventory());
                    getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100f, 1.5f);
                })
                .andAddToModel(model);

        Button back = new Button();
        ItemBuilder backItem = new ItemBuilder(Material.ARROW, "&cBack", 1);
        back.setDisplayItem(backItem.getRaw());
        back.setSlot(45).setAction(ClickType.LEFT, () -> {
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100f, 1.5f);
            // Goes back to the editor for the same preset and registers it before opening.
            ConfigClaimGUI gui = new ConfigClaimGUI(getP(), plugin, claim);
            plugin.getGUIManager().register(gui, getP());
            getP().openInventory(gui.getInventory());
        });
        model.addButton(back);

        // Holds the next free slot inside the lambda. Storages past the 45th are skipped, so they
        // never reach the bottom row.
        AtomicInteger counter = new AtomicInteger(0);
        claim.getStorage().getContents().forEach(storage -> {
            if (counter.get() >= 45)
                return;
            Button button = new Button();
            ItemBuilder builder = new ItemBuilder(Material.CHEST, "&e" + storage.getUniqueID(), 1);
            builder.addLine("&aLeft Click &8- &bModify the content");
            builder.addLine("&aRight Click &8- &cDelete");
            button.setDisplayItem(builder.getRaw());
            button.setSlot(counter.get());
            button.setAction(ClickType.RIGHT, () -> {
                // Deletes the storage by its unique ID from the preset, and reopen then rebuilds
                // the menu so the chest disappears.
                claim.getStorage().release(storage.getUniqueID());
                getP().playSound(getP().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 20f, 2f);
                getP().playSound(getP().getLocation(), Sound.ENTITY_CREEPER_HURT, 20f, 0.3f);
                reopen(getP());
            });
            button.setAction(ClickType.LEFT, () -> {
                getP().openInventory(storage.getInventory());
                // Records the opened inventory against this preset in the plugin's
                // modifying-storage collection, keyed by the claim.
                plugin.getModifyingSavedClaimStorage().put(claim, storage.getInventory());
                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100f, 1.5f);
            });
            model.addButton(button);
            counter.getAndIncrement();
        });

        construct(model);
    }

    public void reopen(Player player) {
        ConfigStorageGUI gui = new ConfigStorageGUI(player, plugin, claim);
        plugin.getGUIManager().register(gui, player);
        player.openInventory(gui.getInventory());
    }

    /**
     * Opens an anvil prompt for the new storage's key. A key that matches an existing storage
     * keeps the anvil open with an error in the input field; any other key closes it and chains to
     * promptToEnterSize.
     */
    public void promptToEnterKey(SavedClaim claim) {
        new AnvilGUI.Builder()
                .onComplete((completion) -> {
                    // Only the first word counts, and the comparison with existing keys is exact
                    // and case-sensitive.
                    String text = completion.getText().split(" ")[0];
                    for (Storage storage : claim.getStorage().getContents()) {
                        if (storage.getUniqueID().equals(text)) {
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 1.1f);
                            return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(Text.toChatColor("&cID already exists!")));
                        }
                    }
                    return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                        promptToEnterSize(text, claim);
                    }));
                })
                .text(Text.toChatColor("&7ID of Storage"))
                .title(Text.toChatColor("&6Create a Storage"))
                .plugin(plugin)
                .open(getP());
    }

    /**
     * Second step of creation: the key from promptToEnterKey is stored with an empty inventory
     * whose size comes from the typed number.
     */
    public void promptToEnterSize(String key, SavedClaim claim) {
        new AnvilGUI.Builder()
                .onComplete((completion) -> {
                    try {
                        // For example, "27" gives a three-row inventory, while "20" or "abc"
                        // throws and takes the catch path. The prefilled hint is not a number, so
                        // submitting it unchanged also falls back to one row.
                        int size = Integer.parseInt(completion.getText());
                        Inventory inventory = Bukkit.createInventory(null, size, " ");
                        // addStorage receives only the Base64 string of the empty inventory's
                        // contents, not the Inventory object.
                        claim.addStorage(key, ItemSerializer.itemStackArrayToBase64(inventory));
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            reopen(completion.getPlayer());
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100f, 1.1f);
                        }));
                    } catch (Exception e) {
                        // invalid or unsupported size: fall back to a single row
                        Inventory inventory = Bukkit.createInventory(null, 9, "");
                        claim.addStorage(key, ItemSerializer.itemStackArrayToBase64(inventory));
                        return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                            reopen(completion.getPlayer());
                            completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100f, 1.1f);
                        }));
                    }
                })
                .text(Text.toChatColor("&69,18,27,36,45,54"))
                .title(Text.toChatColor("&2Size of Storage"))
                .plugin(plugin)
                .open(getP());
    }
}
