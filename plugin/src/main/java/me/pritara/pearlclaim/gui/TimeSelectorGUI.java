/*
 * Provides a 45-slot inventory menu for editing the expiration time of a SavedClaim. The
 * constructor fills unused slots with black panes and lays out four columns (minutes, hours, days,
 * months), each with a plus arrow above a gold-block label and a minus arrow below. An Unlimited
 * button sits at slot 4 and Confirm at slot 40. Each arrow or reset changes the SavedClaim's
 * expiration time in place, then reopen builds and registers a new menu so the title shows the new
 * value. Confirm opens a ConfirmGUI asking whether to copy the minutes into every claim made from
 * this parent; either answer returns to ConfigClaimGUI.
 */
package me.pritara.pearlclaim.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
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
   * The same SavedClaim object is passed to every reopened menu, so changes build up across clicks
   * and stay even if the player later chooses No.
   */
  private final SavedClaim claim;
  private final PearlClaim plugin;

  /*
   * This is the expiration time selector GUI.
   * It's used for selecting the minutes, hours, days and months a claim lasts
   */
  public TimeSelectorGUI(Player p, SavedClaim claim, PearlClaim pl) {
    super(p);
    this.claim = claim;
    this.plugin = pl;
    Model m = new Model();
    // The title is set only when the menu is built, which is why every button calls reopen rather
    // than changing the current inventory.
    m.setDisplayName(Text.toChatColor(claim.getExpirationTime().toTime()));
    m.setSize(45);
    // Covers all 45 slots except 4 and 40 and the twelve arrow and label slots (10/19/28,
    // 12/21/30, 14/23/32, 16/25/34) that the add methods fill next.
    List<Integer> displaySlots = Arrays.asList(0, 1, 2, 3, 5, 6, 7, 8, 9, 11, 13, 15, 17, 18, 20, 22, 24, 26, 27, 29, 31, 33,
        35, 36, 37, 38, 39, 41, 42, 43, 44);
    for (int i : displaySlots) {
      Button.create().madeOf(Material.BLACK_STAINED_GLASS_PANE).withName(" ").inSlot(i).andAddToModel(m);
    }
    addMinuteButtons(m, p);
    addHourButtons(m, p);
    addDayButtons(m, p);
    addMonthButtons(m, p);
    addResetButton(m, p);
    addConfirmationButton(m, p);
    construct(m);
  }

  private void addConfirmationButton(Model m, Player p) {
    /*
     * Create confirmation button
     */
    Button.create().madeOf(Material.EMERALD)
        .withName("&aConfirm").withAction(ClickType.LEFT, () -> confirmTime(claim)).inSlot(40)
        .andAddToModel(m);
  }

  /**
   * Sets the minute value to -1, the value TimeTracker's countdown skips. A claim that receives it
   * through Confirm therefore never expires.
   */
  private void addResetButton(Model m, Player p) {
    /*
     * Create reset button
     */
    Button.create().madeOf(Material.STONE_BUTTON).withName("&cUnlimited")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().setMinutes(-1);
          reopen(p);
        }).inSlot(4).andAddToModel(m);
  }

  /**
   * The months column uses plus at slot 16, its label at 25 and minus at 34; the label has no
   * action. How a month converts into the stored time is left to the expiration-time object.
   */
  private void addMonthButtons(Model m, Player p) {
    /*
     * Add month buttons
     */
    ButtonCreator PLUS_1MONTH = Button.create().madeOf(Material.ARROW).withName("&a+1 month")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().addMonths(1);
          reopen(p);
        }).inSlot(16);
    PLUS_1MONTH.andAddToModel(m);

    ButtonCreator MINUS_1MONTH = Button.create().madeOf(Material.ARROW).withName("&c-1 month")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().subtractMonths(1);
          reopen(p);
        }).inSlot(34);
    MINUS_1MONTH.andAddToModel(m);

    Button.create().madeOf(Material.GOLD_BLOCK).withName("&dMonths").inSlot(25)
        .andAddToModel(m);
  }

  /**
   * The days column uses slots 14, 23 and 32; the days column is built the same way as the other
   * three.
   */
  private void addDayButtons(Model m, Player p) {
    /*
     * Add day buttons
     */
    ButtonCreator PLUS_1DAY = Button.create().madeOf(Material.ARROW).withName("&a+1 day").withAction(ClickType.LEFT, () -> {
      claim.getExpirationTime().addDays(1);
      reopen(p);
    }).inSlot(14);
    PLUS_1DAY.andAddToModel(m);

    ButtonCreator MINUS_1DAY = Button.create().madeOf(Material.ARROW).withName("&c-1 day").withAction(ClickType.LEFT, () -> {
      claim.getExpirationTime().subtractDays(1);
      reopen(p);
    }).inSlot(32);
    MINUS_1DAY.andAddToModel(m);

    Button.create().madeOf(Material.GOLD_BLOCK).withName("&dDays").inSlot(23).andAddToModel(m);
  }

  /**
   * The hours column uses slots 12, 21 and 30, with only left clicks bound.
   */
  private void addHourButtons(Model m, Player p) {
    /*
     * Add hour buttons
     */
    ButtonCreator PLUS_1HOUR = Button.create().madeOf(Material.ARROW).withName("&a+1 hour")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().addHours(1);
          reopen(p);
        }).inSlot(12);

    PLUS_1HOUR.andAddToModel(m);

    ButtonCreator MINUS_1HOUR = Button.create().madeOf(Material.ARROW).withName("&c-1 hour")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().subtractHours(1);
          reopen(p);
        }).inSlot(30);
    MINUS_1HOUR.andAddToModel(m);

    Button.create().madeOf(Material.GOLD_BLOCK).withName("&dHours").inSlot(21).andAddToModel(m);
  }

  /**
   * The minutes column uses slots 10, 19 and 28.
   */
  private void addMinuteButtons(Model m, Player p) {
    /*
     * Add minute buttons
     */

    ButtonCreator PLUS_1MIN = Button.create().madeOf(Material.ARROW).withName("&a+1 minute")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().addMinutes(1);
          reopen(p);
        }).inSlot(10);

    PLUS_1MIN.andAddToModel(m);

    ButtonCreator MINUS_1MIN = Button.create().madeOf(Material.ARROW).withName("&c-1 minute")
        .withAction(ClickType.LEFT, () -> {
          claim.getExpirationTime().subtractMinutes(1);
          reopen(p);
        }).inSlot(28);
    MINUS_1MIN.andAddToModel(m);

    Button.create().madeOf(Material.GOLD_BLOCK).withName("&dMinutes").inSlot(19).andAddToModel(m);
  }

  /**
   * Only Spanish and English fill the prompt; any other language passes an empty title and
   * description to ConfirmGUI. The parameter and the field refer to the same SavedClaim when
   * called from the Confirm button.
   */
  private void confirmTime(SavedClaim claim) {
    String title = "";
    List<String> desc = new ArrayList<>();
    if (plugin.getConfiguration().language == Language.SPANISH) {
      title = Text.toChatColor("&8Aplicar a creadas?");
      desc.add("&7\u00bfDeber\u00eda actualizarse tambi\u00e9n este valor para");
      desc.add("&7todas las instancias de terreno creadas");
      desc.add("&7de este terreno? &c&oSi confirmas, el tiempo");
      desc.add("&c&orestante en minutos de cada terreno se");
      desc.add("&c&oreiniciar\u00e1 a este nuevo valor.");
    }

    if (plugin.getConfiguration().language == Language.ENGLISH) {
      title = Text.toChatColor("&8Apply to Instances??");
      desc.add("&7Should this new value also be updated in");
      desc.add("&7all claims created with this parent claim? &c&oIf you");
      desc.add("&c&oconfirm, every land's minutes left will be reset");
      desc.add("&c&oto this new value.");
    }

    ConfirmGUI confirmGUI = ConfirmGUI.newInstance(plugin, getP(), () -> {
      // Yes
      for (Claim c : plugin.getClaimHolder().getContents()) {
        // Instances are matched by parent ID equal to this SavedClaim's unique ID. A matching
        // claim's countdown restarts at the new value, so with 120 minutes set, an instance that
        // had 45 left goes back to 120.
        if (c.getParentID().equals(claim.getUniqueID())) {
          c.setMinutesLeft(claim.getExpirationTime().getMinutes());
        }
      }
      // Yes and No both return to the claim's config menu; No only skips updating the instances.
      getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory());
    }, () -> {
      // No
      getP().openInventory(ConfigClaimGUI.newInstance(getP(), plugin, claim).getInventory());
    }, desc, title, plugin.getConfiguration().language);

    getP().openInventory(confirmGUI.getInventory());

  }

  /**
   * A new menu is built instead of refreshing this one, so the constructor re-reads the title from
   * the current expiration time.
   */
  public void reopen(Player p) {
    p.openInventory(TimeSelectorGUI.newInstance(p, claim, plugin).getInventory());
  }

  /**
   * Registers each menu with the GUI manager for its player; reopen relies on this factory so each
   * rebuilt menu is registered as well.
   */
  public static TimeSelectorGUI newInstance(Player p, SavedClaim claim, PearlClaim plugin) {
    TimeSelectorGUI gui = new TimeSelectorGUI(p, claim, plugin);
    plugin.getGUIManager().register(gui, p);
    return gui;
  }

}
