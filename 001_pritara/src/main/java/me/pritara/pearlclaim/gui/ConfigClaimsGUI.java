/*
 * Builds a 54-slot editor inventory that lists the plugin's saved claims as books in the top 45
 * slots, with a bottom row holding a back arrow, filler panes and a create anvil. Clicking a book
 * opens ConfigClaimGUI for that claim, and the back arrow opens ConfigurationGUI. The create
 * button closes the inventory and submits a chat-based UserInput to the plugin's input holder.
 * When the player answers, a new saved claim is created and the list is rebuilt through reopen.
 * Every screen opened from here is registered with the GUI manager before its inventory is shown.
 */
package me.pritara.pearlclaim.gui;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.dialog.UserInput;
import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;

public class ConfigClaimsGUI extends GUI {

    private final PearlClaim plugin;

    /**
     * All buttons go into a local Model, which is handed to construct only at the very end, so
     * anything added after that call would not appear.
     */
    protected ConfigClaimsGUI(Player p, PearlClaim plugin) {
        super(p);
        this.plugin = plugin;
        Model model = new Model();
        model.setDisplayName(Text.toChatColor("&5Claims Editor"));
        model.setSize(54);
        ItemBuilder create = new ItemBuilder(Material.ANVIL, "&5Create A Claim", 1);
        create.addLine("&7Click to create a new saved claim. You can");
        create.addLine("&7either set this as a default claim, or give");
        create.addLine("&7it to a certain player.");
        Button createButton = new Button();
        createButton.setDisplayItem(create.getRaw());
        createButton.setSlot(49);
        // The prompt is submitted before the inventory closes, and the follow-up message tells the
        // player the word that leaves the prompt.
        createButton.setAction(ClickType.LEFT, () -> {
            getP().playSound(getP().getLocation(), Sound.BLOCK_ANVIL_USE, 100F, 1.1F);
            promptToEnterName();
            getP().closeInventory();
            getP().sendMessage(Text.toChatColor("&2To cancel this process, type in &ccancel"));
        });
        model.addButton(createButton);
        // Slot 45 holds back and 49 holds create, so these panes fill the rest of the bottom row.
        for(int i : Arrays.asList(46, 47, 48, 50, 51, 52, 53)) {
            Button panel = new Button();
            ItemBuilder panelItem = new ItemBuilder(Material.MAGENTA_STAINED_GLASS_PANE, " ", 1);
            panel.setDisplayItem(panelItem.getRaw());
            panel.setSlot(i);
            model.addButton(panel);
        }
        // The counter is also the next slot index; an AtomicInteger is used because the lambda can
        // only capture an effectively final local yet must increment it.
        AtomicInteger track = new AtomicInteger(0);
        Button back = new Button();
        ItemBuilder backItem = new ItemBuilder(Material.ARROW, "&cBack", 1);
        back.setDisplayItem(backItem.getRaw());
        back.setSlot(45).setAction(ClickType.LEFT, () -> {
            ConfigurationGUI gui = new ConfigurationGUI(getP(), plugin);
            plugin.getGUIManager().register(gui, getP());
            getP().openInventory(gui.getInventory());
        });
        model.addButton(back);
        plugin.getConfiguration().getSavedClaims().forEach(claim -> {
            // Caps the list at 45 entries: the first claim goes to slot 0 and the 45th to slot 44,
            // and any later claims are not shown because slot 45 starts the control row.
            if(track.get() >= 45) return;
            ItemBuilder builder = new ItemBuilder(Material.BOOK, " ", 1);
            builder.addItemFlag(ItemFlag.HIDE_ATTRIBUTES);
            builder.updateName("&7>> &d" + claim.getUniqueID() + " &7<<");
            builder.addLine("&exRadius &a-&7 " + claim.getXRadius());
            builder.addLine("&eyRadius &a-&7 " + claim.getYRadius());
            builder.addLine("&ezRadius &a-&7 " + claim.getZRadius());
            builder.addLine(" ");
            builder.addLine("&b&oClick to Configure");
            Button button = new Button();
            button.setSlot(track.get());
            button.setDisplayItem(builder.getRaw());
            // Each lambda captures its own claim, so a click opens the editor for exactly that
            // SavedClaim.
            button.setAction(ClickType.LEFT, () -> {
                ConfigClaimGUI gui = new ConfigClaimGUI(getP(), plugin, claim);
                plugin.getGUIManager().register(gui, getP());
                getP().openInventory(gui.getInventory());
                getP().playSound(getP().getLocation(), Sound.ENTITY_CHICKEN_EGG, 100F, 1.5F);
            });
            model.addButton(button);
            track.getAndIncrement();
        });
        construct(model);
    }

    private void promptToEnterName() {
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {
                getP().sendTitle(" ", Text.toChatColor("&7Enter a new &c&lID &7for the claim"), 0, 20, 0);
            }
        };
        input.onMessage(() -> {
            // Only the first word is used, with colour codes stripped, so typing "my claim" yields
            // the ID "my".
            String id = input.getMessage().split(" ")[0];
            id = Text.stripColor(id);
            // The duplicate check is exact and case-sensitive, and it returns before remove is
            // called, so the prompt is left in place for another attempt.
            for(SavedClaim claim : plugin.getConfiguration().getSavedClaims()) {
                if(claim.getUniqueID().equals(id)) {
                    getP().sendMessage(Text.toChatColor("&cA claim with that ID already exists. Try another ID..."));
                    return;
                }
            }
            if(id.equalsIgnoreCase("cancel")) {
                // runTask runs this on the server's main thread on a later tick; the empty
                // subtitle replaces the prompt text that onTick keeps sending.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    reopen(getP());
                    input.remove(plugin.getUserInputHolder());
                    getP().sendTitle(" ", " ", 0, 20, 0);
                });
                return;
            }
            String finalId = id;
            // The claim is created before reopen, so the rebuilt list already contains it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getConfiguration().createSavedClaim(finalId);
                reopen(getP());
                getP().playSound(getP().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 100F, 0.5F);
                input.remove(plugin.getUserInputHolder());
                getP().sendTitle(" ", " ", 0, 20, 0);
            });
        });
        plugin.getUserInputHolder().submit(getP(), input);
    }

    /**
     * Builds and registers a fresh instance rather than updating this one, so the list reflects
     * the saved claims as they are now.
     */
    public void reopen(Player player) {
        ConfigClaimsGUI gui = new ConfigClaimsGUI(player, plugin);
        plugin.getGUIManager().register(gui, player);
        player.openInventory(gui.getInventory());
    }

}
