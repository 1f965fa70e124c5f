package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Class stands as outline of paged-based GUI implementation.
 *
 */
public abstract class PagedGUI implements Listener {

    /**
     * Map storage of HashMap with key, integer and value, GUI instance.
     */
    private Map<Integer, GUI> pages = new HashMap<>();

    /**
     * Player instance that is to open this GUI instance.
     */
    private final Player player;

    /**
     * Constructor will instantiate variable player.
     *
     * @param p Player.
     */
    public PagedGUI(Player p) {
        player = p;
    }

    /**
     * Method will append a page to the GUI.
     *
     * @param model Model to modify the page data.
     */
    public void addPage(Model model) {
        // Each page is an anonymous GUI subclass bound to the same player.
        GUI gui = new GUI(player) {
        };
        gui.construct(model);
        // Page numbers start at 1 and follow insertion order, so after three adds the keys are 1,
        // 2 and 3.
        pages.put(pages.size() + 1, gui);
    }

    /**
     * Method to remove any specific page.
     *
     * @param page Page number.
     */
    public void removePage(int page) {
        // Remaining pages are renumbered from 1 with no gaps, so removing page 2 of 1, 2, 3 leaves
        // keys 1 and 2.
        Map<Integer, GUI> renumbered = new HashMap<>();
        AtomicInteger counter = new AtomicInteger(1);
        pages.forEach((number, gui) -> {
            // A page number not present removes nothing, but the map is still rebuilt.
            if (number != page) {
                renumbered.put(counter.getAndIncrement(), gui);
            }
        });

        // The map is replaced rather than edited, so a map returned earlier by getPages keeps the
        // old pages.
        pages = new HashMap<>(renumbered);
    }

    /**
     * Getters to get pages map storage.
     *
     * @return Map storage.
     */
    public Map<Integer, GUI> getPages() {
        return pages;
    }

    /**
     * Getter method to player.
     *
     * @return Player instance.
     */
    public Player getPlayer() {
        return player;
    }
}
