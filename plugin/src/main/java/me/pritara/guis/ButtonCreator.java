package me.pritara.guis;

import me.pritara.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ButtonCreator {
    private Button button;
    private ItemBuilder builder;

    public ButtonCreator() {
        button = new Button();
    }

    /**
     * Sets the item from material
     * @param material material
     * @return this
     */
    public ButtonCreator madeOf(Material material) {
        // Starts from a single item whose name is one space.
        this.builder = new ItemBuilder(material, " ", 1);

        return this;
    }

    /**
     * Sets the item for this
     * @param item {@link ItemStack}
     * @return this
     */
    public ButtonCreator madeOf(ItemStack item) {
        this.builder = new ItemBuilder(item);

        return this;
    }

    /**
     * Sets the name
     * @param name name
     * @return this
     */
    public ButtonCreator withName(String name) {
        // Needs madeOf to have been called first, since builder is set only there.
        this.builder.updateName(name);

        return this;
    }

    /**
     * Adds a lore line
     * @param line lore line
     * @return this
     */
    public ButtonCreator addLine(String line) {
        this.builder.addLine(line);

        return this;
    }

    /**
     * What slot for model to appear in
     * @param slot slot
     * @return this
     */
    public ButtonCreator inSlot(int slot) {
        this.button.setSlot(slot);

        return this;
    }

    /**
     * Sets an action for the button
     * @param clickType click type
     * @param runnable what to do on click
     * @return this
     */
    public ButtonCreator withAction(ClickType clickType, Runnable runnable) {
        this.button.setAction(clickType, runnable);

        return this;
    }

    /**
     * Gets the {@link Button} without adding it to a model
     * @return button
     */
    public Button get() {
        // Unlike andAddToModel, no item flag is added here.
        this.button.setDisplayItem(builder.getRaw());

        return this.button;
    }

    /**
     * Adds it to a {@link Model}
     * @param model model
     */
    public void andAddToModel(Model model) {
        // Attribute lines are hidden only on buttons that are added to a model.
        this.builder.addItemFlag(ItemFlag.HIDE_ATTRIBUTES);

        this.button.setDisplayItem(
                this.builder.getRaw()
        );

        model.addButton(this.button);
    }
}
