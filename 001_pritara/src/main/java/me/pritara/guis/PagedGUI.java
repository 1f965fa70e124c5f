/*
 * Keeps the GUI pages shown to one player, numbered from 1 upward. Each model passed to addPage
 * becomes a new page under the next number, and removePage renumbers the pages that remain so
 * their numbers stay consecutive.
 */
package me.pritara.guis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public abstract class PagedGUI implements Listener {
    private Map<Integer, GUI> pages = new HashMap<>();
    private final Player player;

    public PagedGUI(Player player) {
        this.player = player;
    }

    /**
     * Adds a page for GUI
     * @param model model
     */
    public void addPage(Model model) {
        GUI newGUI = new GUI(player) {};

        newGUI.construct(model);

        // With keys kept consecutive from 1, size() + 1 is the next free number; for example, with
        // pages 1 and 2 present the new page gets key 3.
        pages.put(pages.size() + 1, newGUI);
    }

    /**
     * Remove a page from GUI
     * @param i page number/key
     */
    public void removePage(int i) {
        Map<Integer, GUI> copy = new HashMap<>();
        // Remaining pages are renumbered from 1 in the order forEach visits them; removing key 2
        // of {1, 2, 3} leaves two pages under keys 1 and 2. A key that is absent removes nothing
        // but still renumbers.
        AtomicInteger counter = new AtomicInteger(1);

        pages.forEach((key, gui) -> {
            if (key != i) {
                copy.put(counter.getAndIncrement(), gui);
            }
        });

        pages = new HashMap<>(copy);
    }

    /**
     * Gets pages
     * @return pages
     */
    public Map<Integer, GUI> getPages() {
        return pages;
    }
}
