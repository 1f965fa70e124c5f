package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class Button {
    private String displayName;
    private int slot;
    /**
     * At most one action per click type; setting it again replaces the earlier one.
     */
    private final Map<ClickType, Runnable> actions = new HashMap<>();
    private ItemStack displayItem;

    public Button() {}

    /**
     * Sets an action for a click of Button
     * @param type what type of click
     * @param action what to do for the click
     * @return this
     */
    public Button setAction(ClickType type, Runnable action) {
        actions.put(type, action);

        return this;
    }

    /**
     * Sets {@link ItemStack} for display
     * @param displayItem item
     */
    public void setDisplayItem(ItemStack displayItem) { this.displayItem = displayItem; }

    /**
     * Gets {@link ItemStack} for display
     * @return item
     */
    public ItemStack getDisplayItem() { return displayItem; }

    /**
     * Called when an action happened for a click
     * @param click click type
     * @return this
     */
    public Button run(ClickType click) {
        // Click types with no action do nothing.
        if (actions.get(click) != null)
            actions.get(click).run();

        return this;
    }

    /**
     * Sets display name
     * @param displayName display name
     * @return this
     */
    public Button setDisplayName(String displayName) {
        this.displayName = displayName;

        return this;
    }

    /**
     * Sets the slot for the button
     * @param slot slot
     * @return this
     */
    public Button setSlot(int slot) {
        this.slot = slot;

        return this;
    }

    /**
     * Gets display name
     * @return display name
     */
    public String getDisplayName() { return displayName; }

    /**
     * Gets model slot
     * @return slot
     */
    public int getSlot() { return slot; }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param   obj   the reference object with which to compare.
     * @return  {@code true} if this object is the same as the obj
     *          argument; {@code false} otherwise.
     * @see     #hashCode()
     * @see     HashMap
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only slot and display name; actions and the display item are ignored, so
        // two buttons that differ only in those are equal.
        if (this == obj) return true;
        if (!(obj instanceof Button button)) return false;
        return slot == button.slot &&
                Objects.equals(displayName, button.displayName);
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hash tables
     * such as those provided by {@link HashMap}.
     *
     * @return a hash code value for this object.
     * @see Object#equals(Object)
     * @see System#identityHashCode
     */
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal buttons give the same hash.
        return Objects.hash(displayName, slot);
    }

    /**
     * Creates an {@link ButtonCreator}
     * @return creator
     */
    public static ButtonCreator create() {
        return new ButtonCreator();
    }

}
