/*
 * Builds a paged chooser of every item material except air and records the one the player
 * left-clicks. Materials are taken off the front of a shrinking list to fill slots 0 to 44 of each
 * 54-slot page. Arrows in slots 53 and 45 open the next and previous pages. A click stores the
 * chosen material first and then runs the onSelect callback.
 */
package me.pritara.guis;

import java.util.ArrayList;
import java.util.List;

import me.pritara.item.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class MaterialSelector extends PagedGUI {
    /**
     * Returned by getMaterial until a material button is clicked.
     */
    Material material = Material.DIAMOND_PICKAXE;
    /**
     * Does nothing until replaced through setOnSelect; the click lambdas read this field when
     * clicked, so a later replacement still takes effect.
     */
    Runnable onSelect = () -> {
    };

    public MaterialSelector(Player player) {
        super(player);

        List<Material> materials = new ArrayList<>();

        for (Material m : Material.values()) {
            // A material whose isItem check throws is skipped.
            try {
                if (m.isItem() && m != Material.AIR) {
                    materials.add(m);
                }
            } catch (Exception ignored) {
            }
        }

        int slotsPerPage = 45; // bottom row of 9 is left for page navigation

        // Ceiling division: for example, 100 materials give 2 full pages plus 10 left over, so 3
        // pages.
        int pagesNeeded = materials.size() / slotsPerPage;
        if (materials.size() % slotsPerPage > 0) {
            pagesNeeded++;
        }

        for (int index = 0; index < pagesNeeded; index++) {
            Model model = new Model();
            model.setDisplayName(" ");
            model.setSize(54);

            // Material buttons use slots 0 to 44, so they never share a slot with the arrows at 45
            // and 53.
            for (int i = 0; i < slotsPerPage; i++) {
                try {
                    // The head of the list is taken here and removed below, so each material is
                    // placed once. When the list runs out, get(0) throws and the break ends the
                    // page early; this can only happen on the last page.
                    Material copy = materials.get(0);

                    Button button = new Button();
                    button.setSlot(i);

                    ItemStack itemStack = new ItemStack(copy, 1);
                    ItemBuilder builder = new ItemBuilder(itemStack);

                    // For example, GOLDEN_APPLE is shown as "golden apple" behind the &6 prefix.
                    String name = copy.name().toLowerCase().replace("_", " ");

                    builder.updateName("&6" + name);

                    button.setDisplayItem(builder.getRaw());

                    button.setAction(ClickType.LEFT, () -> {
                        // Each lambda captures its own copy, so every button stores the material
                        // it displays.
                        this.material = copy;
                        onSelect.run();
                    });

                    model.addButton(button);

                    materials.remove(copy);
                } catch (Exception ignored) {
                    break;
                }
            }

            // Page index is stored under key index + 1, so the next page is key index + 2 and the
            // previous page is key index.
            if (index != pagesNeeded - 1) {
                // Only pages before the last get a next arrow, and only pages after the first get
                // a previous arrow, so a single page has neither.
                Button nextPage = new Button();

                ItemBuilder nextItem = new ItemBuilder(Material.ARROW, "&eNext Page", 1);

                nextPage.setDisplayItem(nextItem.getRaw());

                nextPage.setSlot(53);

                int finalIndex = index;

                nextPage.setAction(ClickType.LEFT, () -> {
                    player.openInventory(getPages().get(finalIndex + 1 + 1).getInventory());
                });

                model.addButton(nextPage);
            }

            if (index != 0) {
                Button previousPage = new Button();

                ItemBuilder previousItem = new ItemBuilder(Material.ARROW, "&ePrevious Page", 1);

                previousPage.setDisplayItem(previousItem.getRaw());

                previousPage.setSlot(45);

                int finalIndex = index;

                previousPage.setAction(ClickType.LEFT, () -> {
                    player.openInventory(getPages().get(finalIndex + 1 - 1).getInventory());
                });

                model.addButton(previousPage);
            }

            // Pages are added in index order, and addPage numbers them by current size, so page
            // index lands under key index + 1, as the arrow lambdas expect.
            addPage(model);
        }
    }

    public void setOnSelect(Runnable onSelect) {
        this.onSelect = onSelect;
    }

    /**
     * Gets {@link Material} of selection
     *
     * @return material
     */
    public Material getMaterial() {
        return material;
    }
}
