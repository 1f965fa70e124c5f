package me.pritara.guis;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public abstract class GUI {
    private Model model;
    private final Player p;
    private Inventory inventory;

    protected GUI(Player p) {
        this.p = p;
    }

    /**
     * Constructs the Object for the GUI
     * @param model model
     */
    public void construct(Model model) {
        this.model = model;

        // No holder is given; clicks are matched back to this GUI by comparing inventories in
        // onClick.
        inventory = Bukkit.createInventory(null, model.getSize(), model.getDisplayName());

        // A later button in the same slot overwrites the item of an earlier one.
        for (Button button : model.getButtons())
            inventory.setItem(button.getSlot(), button.getDisplayItem());
    }

    /**
     * Gets {@link Inventory} for this
     * @return Inventory
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Handles Click Events
     * @param e {@link InventoryClickEvent}
     */
    public void onClick(InventoryClickEvent e) {
        // Checks inventory and player before cancelling, so clicks belonging to other inventories
        // or players pass through untouched.
        if (!e.getInventory().equals(inventory)) return;

        if (!e.getWhoClicked().equals(p)) return;

        if (e.getSlotType() == InventoryType.SlotType.OUTSIDE) return;

        // Cancelled before the player-inventory check, so item moves inside the player's own
        // inventory are also blocked while this GUI is open.
        e.setCancelled(true);

        if (e.getClickedInventory() instanceof PlayerInventory) return;

        for (Button button : model.getButtons()) {
            if (button.getSlot() != e.getSlot()) continue;

            button.run(e.getClick());

            // Only the first button in the clicked slot runs.
            break;
        }
    }

    /**
     * Gets model for this
     * @return model
     */
    public Model getModel() { return model; }

    /**
     * Gets player who this is for
     * @return player
     */
    public Player getP() { return p; }
}
