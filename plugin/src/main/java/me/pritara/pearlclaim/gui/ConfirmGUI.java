/*
 * Builds a 27-slot yes/no prompt whose title is used exactly as given. The confirm and cancel
 * Runnables come from the caller and run on left click. newInstance builds the prompt and
 * registers it with the plugin's GUI manager.
 */
package me.pritara.pearlclaim.gui;

import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class ConfirmGUI extends GUI {

    /**
     * Protected so that outside callers go through newInstance, which also registers the screen.
     */
    protected ConfirmGUI(Player p, Runnable confirm, Runnable cancel, List<String> description, String title, Language language) {
        super(p);
        Model model = new Model();
        model.setSize(27);
        model.setDisplayName(title);
        addButtons(model, confirm, cancel, description, language);
        construct(model);
    }

    private void addButtons(Model model, Runnable confirm, Runnable cancel, List<String> description, Language language) {
        // With ENGLISH, YES sits at slot 11 and NO at slot 15, both in the middle row (slots 9 to
        // 17).
        if (language.equals(Language.ENGLISH)) {
            Button.create()
                    .madeOf(Material.EMERALD_BLOCK)
                    .withName("&a&lYES")
                    .inSlot(11)
                    .withAction(ClickType.LEFT, confirm).andAddToModel(model);
            Button.create()
                    .madeOf(Material.REDSTONE_BLOCK)
                    .withName("&c&lNO")
                    .inSlot(15)
                    .withAction(ClickType.LEFT, cancel).andAddToModel(model);
            ButtonCreator desc = Button.create()
                    .madeOf(Material.PAPER)
                    .withName(" ").inSlot(4);
            // Each description string becomes one lore line on a blank-named paper at slot 4, the
            // top row's centre; an empty list leaves the paper without lore.
            description.forEach(desc::addLine);
            desc.andAddToModel(model);
        }
    }

    public static ConfirmGUI newInstance(PearlClaim pl, Player p, Runnable confirm, Runnable cancel, List<String> description, String title, Language language) {
        ConfirmGUI gui = new ConfirmGUI(p, confirm, cancel, description, title, language);
        pl.getGUIManager().register(gui, p);
        return gui;
    }
}
