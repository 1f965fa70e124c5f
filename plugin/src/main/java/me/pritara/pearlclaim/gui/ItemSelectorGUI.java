package me.pritara.pearlclaim.gui;

import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Chest menu that lists the given items and remembers which one the player left-clicks. Wire
 * setOnSelect and setOnBack before build, since build constructs the inventory from the model as
 * it stands then.
 */
public class ItemSelectorGUI extends GUI {

    private final PearlClaim plugin;
    private final Model model;
    private Runnable onSelect;
    private Runnable onBack;
    private final List<ItemStack> items;
    private ItemStack selected;

    private final String ENGLISH_TITLE = "Select a Block";
    private final String SPANISH_TITLE = "Selecciona un Bloque";

    protected ItemSelectorGUI(Player p, PearlClaim plugin, List<ItemStack> items) {
        super(p);
        this.plugin = plugin;
        this.items = items;
        this.model = new Model();
        this.model.setDisplayName(assignTitle());
        // Six rows, so slots 0 to 53; slot 53 is taken by the back button.
        this.model.setSize(54);
    }

    public void build() {
        // Registers with the GUI manager before the inventory is constructed from the model.
        plugin.getGUIManager().register(this, getP());
        construct(model);
    }

    /**
     * Build the back button item
     * @return ItemStack of the back button
     */
    private ItemStack assignBackButton() {
        ItemBuilder builder = new ItemBuilder(Material.ARROW, "&7Back", 1);
        if(plugin.getConfiguration().language == Language.SPANISH) {
            builder.updateName("&7Regresar");
        }
        return builder.getRaw();
    }

    /**
     * Assign the title of the GUI
     * @return String of the title
     */
    private String assignTitle() {
        if(plugin.getConfiguration().language == Language.SPANISH) {
            return SPANISH_TITLE;
        }
        return ENGLISH_TITLE;
    }

    /**
     * Assign the on select action
     * @param onSelect Runnable to run on select
     */
    public void setOnSelect(Runnable onSelect) {
        this.onSelect = onSelect;
        // Each item goes in the slot equal to its list index, so only the first 53 entries can
        // show without colliding with the back button. Null entries leave their slot empty.
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i) != null) {
                // The lambda needs an effectively final copy of the loop index.
                int finalI = i;
                Button.create().madeOf(items.get(i)).withAction(ClickType.LEFT, () -> {
                    // Reads the list when clicked, so a later change to the list changes what gets
                    // stored.
                    this.selected = items.get(finalI);
                    // Uses the field, not the parameter, so it runs whatever onSelect holds at
                    // click time.
                    this.onSelect.run();
                }).inSlot(i).andAddToModel(model);
            }
        }
    }

    /**
     * Assign the on back action
     * @param onBack Runnable to run on back
     */
    public void setOnBack(Runnable onBack) {
        this.onBack = onBack;
        Button.create().madeOf(assignBackButton()).withAction(ClickType.LEFT, onBack).inSlot(53).andAddToModel(model);
    }

    /**
     * Get the item that the player selected
     * @return ItemStack of the selected item
     */
    public ItemStack getSelected() {
        return this.selected;
    }

    /**
     * Reopen the GUI
     */
    public void reopen() {
        // Builds a fresh instance over the same list and callbacks instead of reopening this
        // inventory. Its selection is handed back to this instance, which the callbacks read.
        ItemSelectorGUI gui = new ItemSelectorGUI(getP(), plugin, items);
        gui.setOnBack(onBack);
        gui.setOnSelect(() -> {
            this.selected = gui.getSelected();
            onSelect.run();
        });
        gui.build();
        getP().openInventory(gui.getInventory());
    }
}
