package me.pritara.guis;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.Inventory;

public class Model {
    private int size;
    private String displayName;
    private final List<Button> buttons = new ArrayList<>();

    public Model() {
    }

    /**
     * Gets buttons for this
     * @return buttons
     */
    public List<Button> getButtons() { return buttons; }

    /**
     * Checks if inventory is same as this
     * @param title title of inventory you suspect
     * @param inventory inventory
     * @return if they are same
     */
    public boolean isInventory(String title, Inventory inventory) {
        if (inventory.getSize() != this.size) return false;

        if (!title.equals(displayName)) return false;

        for (Button button : buttons) {
            // An empty slot where a button stands is a mismatch.
            if (inventory.getItem(button.getSlot()) == null
                    || button.getDisplayItem().getType() != inventory.getItem(button.getSlot()).getType())
                return false;

            if (button.getDisplayItem().getItemMeta() == null) continue;

            if (Objects.requireNonNull(inventory.getItem(button.getSlot())).getItemMeta() == null) continue;

            if (!Objects.equals(
                    button.getDisplayItem().getItemMeta(),
                    Objects.requireNonNull(inventory.getItem(button.getSlot())).getItemMeta()))
                return false;
        }

        return true;
    }

    /**
     * Gets model size
     * @return model size
     */
    public int getSize() { return size; }

    /**
     * Gets model display name
     * @return model display name
     */
    public String getDisplayName() { return displayName; }

    /**
     * Sets inventory size for this model
     * @param size size
     * @return this
     */
    public Model setSize(int size) {
        this.size = size;

        return this;
    }

    /**
     * Sets inventory display name for this model
     * @param displayName display name
     * @return this
     */
    public Model setDisplayName(String displayName) {
        this.displayName = displayName;

        return this;
    }

    /**
     * Adds button to this model
     * @param button button
     */
    public void addButton(Button button) {
        buttons.add(button);
    }
}
