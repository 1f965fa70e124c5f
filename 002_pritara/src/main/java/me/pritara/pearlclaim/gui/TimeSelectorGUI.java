/*
 * Builds a 45-slot menu for editing the expiration time of one SavedClaim, titled with that time's
 * current text. Each arrow button changes the claim's expiration-time object directly and then
 * calls reopen, which builds a fresh menu so the title shows the new value; the menu holds no
 * pending copy of its own. The emerald opens a ConfirmGUI. Accepting copies the new minute count
 * to every claim whose parent ID matches this saved claim, and both accept and decline lead back
 * to ConfigClaimGUI.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class TimeSelectorGUI extends GUI {

    /**
     * Edited in place by every button, and passed on to each rebuilt menu, so changes carry over
     * from one reopening to the next.
     */
    private final SavedClaim claim;
    private final PearlClaim plugin;

    public TimeSelectorGUI(Player player, SavedClaim claim, PearlClaim plugin) {
        super(player);
        this.claim = claim;
        this.plugin = plugin;

        Model model = new Model();
        // The title is the expiration time rendered by toTime with color codes translated. It is
        // fixed when the menu is built, which is why each change reopens a new instance.
        model.setDisplayName(Text.toChatColor(claim.getExpirationTime().toTime()));
        // Slot n sits at row n/9, column n%9. The border list leaves free exactly the slots filled
        // below: 4 and 40 in the middle column, and columns 1, 3, 5 and 7 on rows 1 to 3 (e.g. 10
        // is row 1, column 1).
        model.setSize(45);

        // Place borders.
        List<Integer> displaySlots = Arrays.asList(0, 1, 2, 3, 5, 6, 7, 8, 9, 11, 13, 15, 17, 18, 20, 22, 24, 26, 27, 29, 31, 33, 35, 36, 37, 38, 39, 41, 42, 43, 44);
        // Each border pane has a single space as its name and no click action.
        for (int i : displaySlots)
            Button.create()
                    .madeOf(Material.BLACK_STAINED_GLASS_PANE)
                    .withName(" ")
                    .inSlot(i)
                    .andAddToModel(model);

        // Construct the required buttons.
        addMinuteButtons(model, player);
        // Each unit gets one column, with +1 on row 1, a gold label on row 2 and -1 on row 3:
        // minutes in column 1 (10/19/28), hours in column 3, days in column 5 and months in column
        // 7 (16/25/34).
        addHourButtons(model, player);
        addDayButtons(model, player);
        addMonthButtons(model, player);
        addResetButton(model, player);
        addConfirmationButton(model, player);

        // Called after every button is on the model, so the built inventory holds all of them.
        construct(model);
    }

    /**
     * Confirm asks whether the new time also goes to the claims made from this saved claim (see
     * confirmTime). The edits are already on the shared claim.
     */
    private void addConfirmationButton(Model model, Player player) {
        // Only a left click confirms. Slot 40 is the bottom row's centre, one of the two
        // middle-column slots the border list leaves open.
        Button.create()
                .madeOf(Material.EMERALD)
                .withName("&aConfirm")
                .withAction(ClickType.LEFT, () -> confirmTime(claim))
                .inSlot(40)
                .andAddToModel(model);
    }

    private void addResetButton(Model model, Player player) {
        Button.create()
                .madeOf(Material.STONE_BUTTON)
                .withName("&cUnlimited")
                .withAction(ClickType.LEFT, () -> {
                    // -1 is the minute value this Unlimited button writes. It replaces whatever
                    // was set, and the rebuilt menu's title then shows the result of toTime for
                    // it.
                    claim.getExpirationTime().setMinutes(-1);
                    reopen(player);
                })
                .inSlot(4)
                .andAddToModel(model);
    }
    private void addMonthButtons(Model model, Player player) {

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&a+1 month")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().addMonths(1);
                    reopen(player);
                })
                .inSlot(16)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&c-1 month")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().subtractMonths(1);
                    reopen(player);
                })
                .inSlot(34)
                .andAddToModel(model);

        // Label only: it has no action attached, so clicking it changes nothing.
        Button.create()
                .madeOf(Material.GOLD_BLOCK)
                .withName("&dMonths")
                .inSlot(25)
                .andAddToModel(model);
    }

    private void addDayButtons(Model model, Player player) {

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&a+1 day")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().addDays(1);
                    reopen(player);
                })
                .inSlot(14)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&c-1 day")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().subtractDays(1);
                    reopen(player);
                })
                .inSlot(32)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.GOLD_BLOCK)
                .withName("&dDays")
                .inSlot(23)
                .andAddToModel(model);
    }
    private void addHourButtons(Model model, Player player) {

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&a+1 hour")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().addHours(1);
                     reopen(player);
                })
                 .inSlot(12)
                 .andAddToModel(model);

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&c-1 hour")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().subtractHours(1);
                     reopen(player);
                })
                .inSlot(30)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.GOLD_BLOCK)
                .withName("&dHours")
                .inSlot(21)
                .andAddToModel(model);
    }
    private void addMinuteButtons(Model model, Player player) {

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&a+1 minute")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().addMinutes(1);
                    reopen(player);
                })
                .inSlot(10)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.ARROW)
                .withName("&c-1 minute")
                .withAction(ClickType.LEFT, () -> {
                    claim.getExpirationTime().subtractMinutes(1);
                    reopen(player);
                })
                .inSlot(28)
                .andAddToModel(model);

        Button.create()
                .madeOf(Material.GOLD_BLOCK)
                .withName("&dMinutes")
                .inSlot(19)
                .andAddToModel(model);
    }

    private void confirmTime(SavedClaim claim) {
        // Title and description stay empty if the configured language is neither Spanish nor
        // English.
        String title = "";

        List<String> desc = new ArrayList<>();

        if (plugin.getConfiguration().language == Language.SPANISH) {
            title = Text.toChatColor("&8Aplicar a creadas?");
            desc.add("&7¿Debería actualizarse también este valor para");
            desc.add("&7todas las instancias de terreno creadas");
            desc.add("&7de este terreno? &c&oSi confirmas, el tiempo");
            desc.add("&c&orestante en minutos de cada terreno se");
            desc.add("&c&oreiniciará a este nuevo valor.");
        }

        if (plugin.getConfiguration().language == Language.ENGLISH) {
            title = Text.toChatColor("&8Apply to Instances??");
            desc.add("&7Should this new value also be updated in");
            desc.add("&7all claims created with this parent claim? &c&oIf you");
            desc.add("&c&oconfirm, every land's minutes left will be reset");
            desc.add("&c&oto this new value.");
        }

        // The first callback runs on accept and the second on decline, which only returns to the
        // claim config menu. Either way the time edits already sit on the saved claim; the choice
        // only decides whether existing child claims get reset.
        ConfirmGUI confirmGUI = ConfirmGUI.newInstance(plugin, getP(), () -> {

            // Scans every claim in the holder, not just this one's children. E.g. after setting 90
            // minutes, each child gets 90 minutes left whatever it had before; after Unlimited, -1
            // is copied.
            for (Claim c : plugin.getClaimHolder().getContents())
                if (c.getParentID().equals(claim.getUniqueID()))
                    c.setMinutesLeft(claim.getExpirationTime().getMinutes());

            getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory());
        }, () -> getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory()), desc, title, plugin.getConfiguration().language);

        // Opening the confirm menu replaces this one for the player.
        getP().openInventory(confirmGUI.getInventory());
    }

    /**
     * Builds and registers a new menu for the same claim rather than refreshing this one, so the
     * title reflects the time just changed.
     */
    public void reopen(Player player) { player.openInventory(TimeSelectorGUI.newInstance(player, claim, plugin).getInventory()); }

    /**
     * Use this instead of the constructor: it also registers the menu with the plugin's GUI
     * manager for that player.
     */
    public static TimeSelectorGUI newInstance(Player player, SavedClaim claim, PearlClaim plugin) {
        TimeSelectorGUI gui = new TimeSelectorGUI(player, claim, plugin);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

}
