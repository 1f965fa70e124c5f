/*
 * Builds a 54-slot editor for the storages of one SavedClaim, with one chest per storage in the
 * top 45 slots; a left click opens that storage's inventory for editing and a right click releases
 * it. The bottom row holds a back arrow to ConfigClaimGUI, filler panes, an anvil that starts
 * creation and a paper button that opens CopyStorageGUI. Creation runs through two anvil text
 * prompts in order: promptToEnterKey reads an ID and rejects duplicates, then promptToEnterSize
 * stores a serialised empty inventory of the chosen size under that ID. After each change the
 * editor is rebuilt as a new instance through reopen.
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
    /**
     * The claim whose storages are listed; it is passed on to every screen and prompt opened from
     * here.
     */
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
        createButton.setSlot(49);
        createButton.setAction(ClickType.LEFT, () -> {
            getP().playSound(getP().getLocation(), Sound.BLOCK_ANVIL_USE, 100F, 1.1F);
            promptToEnterKey(claim);
        });
        model.addButton(createButton);
        // Slot 53 is left out because the copy button takes it, while 45 is back and 49 is create.
        for(int i : Arrays.asList(46, 47, 48, 50, 51, 52)) {
            Button panel = new Button();
            ItemBuilder panelItem = new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE, " ", 1);
            panel.setDisplayItem(panelItem.getRaw());
            panel.setSlot(i);
            model.addButton(panel);
        }
        new ButtonCreator().madeOf(Material.PAPER).withName("&bCopy From Saved Claim")
                .addLine("&7Click to select a claim where you")
                .addLine("&7want to copy the storage from")
                .inSlot(53)
                .withAction(ClickType.LEFT, () -> {
                    CopyStorageGUI gui = new CopyStorageGUI(getP(), plugin, claim);
                    plugin.getGUIManager().register(gui, getP());
                    getP().openInventory(gui.getInventory());
                    getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100F, 1.5F);
                })
                .andAddToModel(model);
        Button back = new Button();
        ItemBuilder backItem = new ItemBuilder(Material.ARROW, "&cBack", 1);
        back.setDisplayItem(backItem.getRaw());
        back.setSlot(45).setAction(ClickType.LEFT, () -> {
            getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100F, 1.5F);
            ConfigClaimGUI gui = new ConfigClaimGUI(getP(), plugin, claim);
            plugin.getGUIManager().register(gui, getP());
            getP().openInventory(gui.getInventory());
        });
        model.addButton(back);
        AtomicInteger counter = new AtomicInteger(0);
        claim.getStorage().getContents().forEach(storage -> {
            // Same 45-entry cap as the slot range above the control row: the first storage is in
            // slot 0 and anything past the 45th is not shown.
            if(counter.get() >= 45) return;
            Button button = new Button();
            ItemBuilder builder = new ItemBuilder(Material.CHEST, "&e" + storage.getUniqueID(), 1);
            builder.addLine("&aLeft Click &8- &bModify the content");
            builder.addLine("&aRight Click &8- &cDelete");
            button.setDisplayItem(builder.getRaw());
            button.setSlot(counter.get());
            // Removes the storage by its ID, then reopen rebuilds the screen so the chest
            // disappears from the list.
            button.setAction(ClickType.RIGHT, () -> {
                claim.getStorage().release(storage.getUniqueID());
                getP().playSound(getP().getLocation(), Sound.UI_STONECUTTER_TAKE_RESULT, 20F, 2F);
                getP().playSound(getP().getLocation(), Sound.ENTITY_CREEPER_HURT, 20F, 0.3F);
                reopen(getP());
            });
            button.setAction(ClickType.LEFT, () -> {
                // Opens the storage's own inventory and records in the plugin's map which claim
                // that open inventory belongs to.
                getP().openInventory(storage.getInventory());
                plugin.getModifyingSavedClaimStorage().put(claim, storage.getInventory());
                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100F, 1.5F);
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

    public void promptToEnterKey(SavedClaim claim) {
        new AnvilGUI.Builder().onComplete((completion) -> {
            // Only the first word becomes the ID, and it is compared case-sensitively against this
            // claim's storages only.
            String text = completion.getText().split(" ")[0];
            for(Storage storage : claim.getStorage().getContents()) {
                if(storage.getUniqueID().equals(text)) {
                    completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100F, 1.1F);
                    // Returning replaceInputText keeps the anvil open and shows the error in the
                    // input box so the player can type again.
                    return Arrays.asList(AnvilGUI.ResponseAction.replaceInputText(Text.toChatColor("&cID already exists!")));
                }
            }
            // The anvil closes first, and the run action then opens the size prompt, carrying the
            // chosen ID and claim forward.
            return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                promptToEnterSize(text, claim);
            }));
        }).text(Text.toChatColor("&7ID of Storage")).title(Text.toChatColor("&6Create a Storage")).plugin(plugin).open(getP());
    }
    public void promptToEnterSize(String key, SavedClaim claim) {
        new AnvilGUI.Builder().onComplete((completion) -> {
            try {
                // For example, "27" creates a three-row inventory; text that is not a number, or a
                // size that createInventory refuses, throws and is handled by the catch below.
                int size = Integer.parseInt(completion.getText());
                Inventory inventory = Bukkit.createInventory(null, size, " ");
                // The claim stores the Base64 form of the empty inventory's contents under the
                // key, not the Inventory object itself.
                claim.addStorage(key, ItemSerializer.itemStackArrayToBase64(inventory));
                return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                    reopen(completion.getPlayer());
                    completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100F, 1.1F);
                }));
            } catch (Exception e) {
                // Invalid or unsupported size: fall back to a single-row storage
                Inventory inventory = Bukkit.createInventory(null, 9, "");
                // The fallback stores a storage under the same key, so a completed ID prompt
                // always ends with a storage being added.
                claim.addStorage(key, ItemSerializer.itemStackArrayToBase64(inventory));
                return Arrays.asList(AnvilGUI.ResponseAction.close(), AnvilGUI.ResponseAction.run(() -> {
                    reopen(completion.getPlayer());
                    completion.getPlayer().playSound(completion.getPlayer().getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 100F, 1.1F);
                }));
            }
        }).text(Text.toChatColor("&69,18,27,36,45,54")).title(Text.toChatColor("&2Size of Storage")).plugin(plugin).open(getP());
    }

}
