package me.pritara.anvilgui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * An anvil screen used as a text prompt. The left slot holds a paper named with the starting text;
 * the player renames it, and a click on the result slot hands the typed name to the onComplete
 * function, whose {@link ResponseAction}s are then applied in order.
 * <p>
 * Built on plain inventory events: one listener per plugin serves every open anvil of that plugin,
 * and an anvil is forgotten as soon as it is closed.
 */
public class AnvilGUI {
    /**
     * Slot of the item carrying the text.
     */
    private static final int SLOT_INPUT_LEFT = 0;
    /**
     * Slot of the renamed result.
     */
    private static final int SLOT_OUTPUT = 2;

    /**
     * Anvils currently open, by their inventory.
     */
    private static final Map<Inventory, AnvilGUI> OPEN = new HashMap<>();
    /**
     * Plugins whose listener is already registered.
     */
    private static final Set<Plugin> LISTENING = new HashSet<>();

    /**
     * The plugin whose listener handles this anvil; the listeners of other plugins skip it.
     */
    private final Plugin plugin;
    private final Player player;
    private final String title;
    private final String text;
    private final Function<Completion, List<ResponseAction>> completeFunction;
    /**
     * Set by openInventory and null until then; while open, it is this anvil's key in OPEN.
     */
    private Inventory inventory;

    private AnvilGUI(Plugin plugin, Player player, String title, String text, Function<Completion, List<ResponseAction>> completeFunction) {
        this.plugin = plugin;
        this.player = player;
        this.title = title;
        this.text = text;
        this.completeFunction = completeFunction;
    }

    /**
     * Opens the anvil for the player
     */
    private void openInventory() {
        // Set.add is true only the first time, so each plugin registers exactly one listener
        // however many anvils it opens.
        if (LISTENING.add(plugin)) {
            Bukkit.getPluginManager().registerEvents(new AnvilListener(plugin), plugin);
        }

        // No holder is given, so the anvil is found again only through OPEN, keyed by this
        // inventory.
        inventory = Bukkit.createInventory(null, InventoryType.ANVIL, title);
        inventory.setItem(SLOT_INPUT_LEFT, paper(text));

        // Known before opening, so the close event of whatever was open before does not touch it.
        OPEN.put(inventory, this);
        player.openInventory(inventory);
    }

    /**
     * Closes the anvil; it is forgotten straight away, before the close event arrives.
     */
    private void closeInventory() {
        // Forgetting first empties the slots and drops the map entry, so nothing is left in the
        // slots when the view closes, and the close event that follows finds no entry.
        forget();
        player.closeInventory();
    }

    /**
     * Puts a new text into the left slot and clears the result, as if the anvil was just opened with it
     * @param text new text
     */
    private void replaceText(String text) {
        // The paper is rebuilt rather than renamed. Clearing the result drops the old typed name,
        // so complete() reads the new text until the player renames it again.
        inventory.setItem(SLOT_INPUT_LEFT, paper(text));
        inventory.setItem(SLOT_OUTPUT, null);
    }

    /**
     * Reads the typed name and runs the onComplete function with it
     */
    private void complete() {
        // The result slot holds what was typed; without a rename the left item's name is used.
        String typed = nameOf(inventory.getItem(SLOT_OUTPUT));
        // Fallback order is the result name, then the left name, then "". A paper whose meta could
        // not be set has no name and yields "".
        if (typed == null) typed = nameOf(inventory.getItem(SLOT_INPUT_LEFT));
        if (typed == null) typed = "";

        // Without an onComplete function the click is still cancelled, but nothing else happens.
        if (completeFunction == null) return;
        List<ResponseAction> actions = completeFunction.apply(new Completion(player, typed));
        // A null list means no actions, and the anvil stays open.
        if (actions == null) return;

        for (ResponseAction action : actions) {
            // A close() action does not stop the loop, so actions after it still run.
            action.accept(this, player);
        }
    }

    /**
     * Removes the anvil from the open ones and empties it, so none of its items is handed out.
     */
    private void forget() {
        // Runs at most once per anvil. A second call, such as the close event after
        // closeInventory, finds no entry and leaves the slots alone.
        if (OPEN.remove(inventory) == null) return;

        // Clears slots 0, 1 and 2: both inputs and the result.
        for (int i = 0; i <= SLOT_OUTPUT; i++) {
            inventory.setItem(i, null);
        }
    }

    private static ItemStack paper(String name) {
        ItemStack item = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = item.getItemMeta();
        // Without meta the paper stays unnamed, and nameOf reads it as null.
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static String nameOf(ItemStack item) {
        // Null means there is no readable name: an empty slot, air, no meta or no display name.
        if (item == null || item.getType() == Material.AIR) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return null;
        return meta.getDisplayName();
    }

    /**
     * Handles clicks in and closing of the open anvils of one plugin.
     */
    public static class AnvilListener implements Listener {
        private final Plugin plugin;

        private AnvilListener(Plugin plugin) {
            this.plugin = plugin;
        }

        /**
         * Every click while an anvil is open is cancelled, so no item moves; a click on the result
         * slot completes the prompt.
         * @param event {@link InventoryClickEvent}
         */
        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            // event.getInventory() is the top inventory of the view, so clicks in the player's own
            // inventory below the anvil are cancelled too.
            AnvilGUI gui = OPEN.get(event.getInventory());
            // All listeners share OPEN, so each one handles only its own plugin's anvils. Without
            // this check, one click would complete once per registered plugin.
            if (gui == null || gui.plugin != plugin) return;

            event.setCancelled(true);
            // Raw slot 2 lies in the anvil itself; slot 2 of the player's inventory has a higher
            // raw number.
            if (event.getRawSlot() == SLOT_OUTPUT) gui.complete();
        }

        /**
         * Forgets an anvil when its player closes it.
         * @param event {@link InventoryCloseEvent}
         */
        @EventHandler
        public void onInventoryClose(InventoryCloseEvent event) {
            AnvilGUI gui = OPEN.get(event.getInventory());
            if (gui == null || gui.plugin != plugin) return;

            gui.forget();
        }
    }

    /**
     * Sets up and opens an {@link AnvilGUI}.
     */
    public static class Builder {
        private Function<Completion, List<ResponseAction>> completeFunction;
        private String text = "";
        private String title = "";
        private Plugin plugin;

        /**
         * Sets what happens when the player takes the result
         * @param completeFunction gets the typed text, gives the actions to apply in order
         * @return this
         */
        public Builder onComplete(Function<Completion, List<ResponseAction>> completeFunction) {
            this.completeFunction = completeFunction;
            return this;
        }

        /**
         * Sets the starting text, the name of the item in the left slot
         * @param text starting text
         * @return this
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Sets the title of the anvil screen
         * @param title title
         * @return this
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the plugin the listener is registered with
         * @param plugin your main plugin class
         * @return this
         */
        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        /**
         * Opens the anvil for a player
         * @param player player to open it for
         * @return the opened {@link AnvilGUI}
         */
        public AnvilGUI open(Player player) {
            // Checked before anything is created or registered, so a failed open leaves no
            // listener or map entry behind.
            if (plugin == null) throw new IllegalArgumentException("A plugin must be set before opening an anvil");
            if (player == null) throw new IllegalArgumentException("A player must be given to open an anvil");

            // A null title or text becomes "". A null onComplete is kept as is and checked at
            // completion.
            AnvilGUI gui = new AnvilGUI(plugin, player, title == null ? "" : title, text == null ? "" : text, completeFunction);
            gui.openInventory();
            return gui;
        }
    }

    /**
     * What the player handed in: who, and the text typed.
     */
    public static class Completion {
        private final Player player;
        private final String text;

        private Completion(Player player, String text) {
            this.player = player;
            this.text = text;
        }

        public Player getPlayer() {
            return player;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Something to do after the onComplete function, applied in the order the function returns them.
     */
    public interface ResponseAction {
        /**
         * Applies the action
         * @param anvilGUI the anvil it belongs to
         * @param player the player of the anvil
         */
        void accept(AnvilGUI anvilGUI, Player player);

        /**
         * Closes the anvil
         * @return the action
         */
        static ResponseAction close() {
            return (anvilGUI, player) -> anvilGUI.closeInventory();
        }

        /**
         * Runs code
         * @param runnable code to run
         * @return the action
         */
        static ResponseAction run(Runnable runnable) {
            return (anvilGUI, player) -> runnable.run();
        }

        /**
         * Puts a new text into the anvil, which stays open
         * @param text new text
         * @return the action
         */
        static ResponseAction replaceInputText(String text) {
            return (anvilGUI, player) -> anvilGUI.replaceText(text);
        }
    }
}
