/*
 * Builds a chest-style menu from a YAML layout that lets a player enlarge a claim's box along X, Y
 * or Z, and runs the in-world prompt that carries the resize out. The constructor reads the
 * layout, fills placeholders and attaches click actions. A resize button closes the menu and
 * registers an ActionPrompt: clicks with a wooden sword change a working copy of the claim's box,
 * each tick draws both boxes in particles, and sneaking checks price, balance and overlaps before
 * the claim is changed and charged. The claim's own box changes only on that confirmed sneak.
 * Every exit path reopens a fresh menu through newInstance.
 */
package me.pritara.pearlclaim.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.pritara.guis.Button;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.interactions.ActionPrompt;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.pearlclaim.utils.PluginConverter;
import me.pritara.tools.Conditions;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.util.BlockIterator;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * Menu for one player and one claim; the live claim box and a separate working box are both kept
 * so the price can be worked out from their difference.
 */
public class UpgradeGUI extends GUI {

    /**
     * Gives access to the config files, language phrases, economy, claim registry, prompt registry
     * and GUI manager.
     */
    private final PearlClaim plugin;

    /**
     * The claim being resized; its selection is the committed box and the lower bound for
     * shrinking.
     */
    private final Claim claim;
    /**
     * Working box edited by the prompts; it starts as a copy of the claim's box, so edits here
     * cost nothing until confirmed.
     */
    private Selection selection;

    /**
     * Not public, so newInstance is the shown route; it also registers the menu with the GUI
     * manager.
     */
    protected UpgradeGUI(final Player p, final PearlClaim plugin, final Claim claim) {
        super(p);
        this.plugin = plugin;
        this.claim = claim;
        // A new Selection with the same centre and radii, so that the prompts' upgrade calls on
        // this copy leave the claim untouched until the sneak step.
        this.selection = new Selection(claim.getSelection().getCenterPoint(), claim.getSelection().getXRadius(), claim.getSelection().getYRadius(), claim.getSelection().getZRadius());

        final YamlFile f = plugin.getFiles().getUpgradeGUIFile();
        final Model model = new Model();

        // Placeholders are filled in once here, so the title shows the radii as of construction;
        // reopening through newInstance is what refreshes it.
        model.setDisplayName(getAndApplyPlaceholders(f.getString("gui-title")));
        model.setSize(f.getInt("gui-size"));

        // Each key under "content" describes one kind of button, which may be placed in several
        // slots.
        f.getConfigurationSection("content").getKeys(false).forEach(section -> {
            final List<Integer> slots = new ArrayList<>();

            // The slot value is split on "-" and each integer piece becomes its own slot, so
            // "10-12-14" gives slots 10, 12 and 14, not a range; pieces that are not integers are
            // skipped silently.
            for (final String s : f.getString("content." + section + ".slot").split("-")){
                if (Conditions.isInteger(s)){
                    slots.add(Integer.parseInt(s));
                }
            }

            // Each slot gets its own button built from the same section, so every copy carries the
            // same action.
            slots.forEach(slot -> createButton(section, f, model, slot));
        });

        // Hands the finished model to the GUI base class, which builds the inventory that callers
        // open through getInventory.
        construct(model);
    }

    /**
     * Builds one button for one slot: material and name come straight from the section, lore lines
     * go through the placeholder filler, and the optional type picks the click action.
     */
    private void createButton(final String section, final YamlFile f, final Model model, final int slot){
        final ButtonCreator creator = Button.create()
                .madeOf(Materials.getMaterial(f.getString("content." + section + ".material"))).withName(f.getString("content." + section + ".name"));

        for (final String l : f.getStringList("content." + section + ".lore")){
            creator.addLine(getAndApplyPlaceholders(l));
        }

        // A missing type becomes the empty string, which matches no case in addFunction, so the
        // button is shown with no action.
        final String type = f.getConfigurationSection("content." + section).contains("type")
                ? f.getString("content." + section + ".type") : "";

        addFunction(creator, type);
        creator.inSlot(slot).andAddToModel(model);
    }

    /**
     * Maps the type string to a left-click action; the checks are exact, case-sensitive matches,
     * and an unknown type adds nothing.
     */
    private void addFunction(final ButtonCreator creator, final String type){

        if (type.equals("x-update")){
            creator.withAction(ClickType.LEFT, () -> {
                promptToUpgradeX(claim);
                // The inventory is closed after the prompt is registered so the player can click,
                // sneak and drop in the world, which is where the prompt listens.
                getP().closeInventory();
            });
        }

        if (type.equals("y-update")){
            creator.withAction(ClickType.LEFT, () -> {
                promptToUpgradeY(claim);
                getP().closeInventory();
            });
        }

        if (type.equals("z-update")){
            creator.withAction(ClickType.LEFT, () -> {
                promptToUpgradeZ(claim);
                getP().closeInventory();
            });
        }

        if (type.equals("back")){
            // Opens a new claim menu for the same claim; this menu is simply replaced, and any
            // pending edits to the working box go with it.
            creator.withAction(ClickType.LEFT, () -> getP().openInventory(ClaimGUI.newInstance(getP(), plugin, claim).getInventory()));
        }

    }

    /**
     * Starts the X-radius prompt; the claim argument is the same object as the field, passed in by
     * addFunction.
     */
    private void promptToUpgradeX(final Claim claim){
        getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_X_MESSAGE, claim, getP())));

        // The overridden callbacks below share this menu's working selection, so an edit made in
        // one callback is seen by the next tick and by the sneak check.
        final ActionPrompt prompt = new ActionPrompt(getP()) {
            @Override
            public void onQuit() {
                // Quitting ends the prompt without reopening anything, so the claim stays as it
                // was.
                destroy();
            }

            @Override
            public void onDropItem() {
                // Dropping an item cancels: the prompt is removed and a new menu opens, whose
                // working box is copied fresh from the unchanged claim.
                destroy();
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
            }

            @Override
            public void onSneak() {
                // Sneak, left and right clicks only count while a wooden sword is in the main
                // hand; any other item makes them do nothing.
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Radius growth on each axis; only X can be non-zero here, since this prompt only
                // changes X and shrinking stops at the claim's radius.
                final int updated_x = selection.getXRadius() - claim.getSelection().getXRadius();
                final int updated_y = selection.getYRadius() - claim.getSelection().getYRadius();
                final int updated_z = selection.getZRadius() - claim.getSelection().getZRadius();

                final double balance = plugin.getEconomy().getBalance(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()));
                // Price is the per-block growth times the per-axis cost, e.g. X radius 5 raised to
                // 8 at 10.0 each gives 3 × 10.0 = 30.0.
                final double total = updated_x * claim.getUpgradeData().getUpgradeCostX()
                        + updated_y * claim.getUpgradeData().getUpgradeCostY()
                        + updated_z * claim.getUpgradeData().getUpgradeCostZ();

                // Nothing changed, so the menu reopens with the success sound and no charge,
                // balance check or overlap check.
                if (total == 0.0D && claim.getSelection().equals(selection)){
                    UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);
                    destroy();
                    return;
                }

                // If the player cannot pay, the prompt stays open so they can shrink the box and
                // try again.
                if (balance < total){
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                    UpgradeGUI.this.getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.NOT_ENOUGH_BALANCE, claim, UpgradeGUI.this.getP())));
                    return;
                }

                // Copies the registry so the claim being resized can be removed and so cannot
                // count as overlapping itself.
                final Set<Claim> claims = new HashSet<>(plugin.getClaimHolder().getContents());
                claims.remove(claim);

                for (final Claim c : claims){
                    // The overlap test is run in both argument orders; a match on either blocks
                    // the upgrade.
                    if (Selection.selectionsOverlap(selection, c.getSelection()) || Selection.selectionsOverlap(c.getSelection(), selection)){
                        UpgradeGUI.this.getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.UPGRADE_WILL_OVERLAP, claim, UpgradeGUI.this.getP()));
                        // The blocking claim is outlined in red with size-2 dust, once, at the
                        // moment of the failed attempt.
                        showLines(c.getSelection(), Color.RED, 2);
                        UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                        return;
                    }
                }

                UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);

                // The claim's box takes the working radii first and the price is withdrawn after,
                // both only once every check above has passed.
                claim.getSelection().upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius());
                plugin.getEconomy().withdrawPlayer(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()), total);
                // The new menu copies the now-enlarged claim box, so its placeholders show the new
                // radii.
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                destroy();

            }

            @Override
            public void onLeftClick() {

                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Growth stops when the working X radius equals the claim's maximum.
                if (selection.getXRadius() == claim.getUpgradeData().getMaxUpgradeRadiusX()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                // Only the X radius changes; Y and Z are passed back unchanged.
                selection.upgrade(selection.getXRadius() + 1, selection.getYRadius(), selection.getZRadius());

            }

            @Override
            public void onRightClick() {

                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Shrinking stops at the claim's current radius, so the growth and the price can
                // never go below zero.
                if (selection.getXRadius() == claim.getSelection().getXRadius()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                selection.upgrade(selection.getXRadius() - 1, selection.getYRadius(), selection.getZRadius());

            }

            @Override
            public void onTick() {

                // Redrawn every tick: green for the pending box, orange for the committed one,
                // plus a title that stays up for 20 ticks with no fade and is refreshed each tick.
                showLines(selection, Color.GREEN, 1);
                showLines(claim.getSelection(), Color.ORANGE, 1);

                final String title = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_X_TITLE, claim, UpgradeGUI.this.getP()));
                final String subtitle = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_X_SUBTITLE, claim, UpgradeGUI.this.getP()));

                UpgradeGUI.this.getP().sendTitle(Text.toChatColor(title), Text.toChatColor(subtitle), 0, 20, 0);

            }

        };

        plugin.getActionPromptHolder().create(prompt);
    }

    /**
     * Y-axis version of the prompt; it differs from the X prompt only in its phrases, in the axis
     * it changes and in the extra world-height check when growing.
     */
    private void promptToUpgradeY(final Claim claim){
        getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Y_MESSAGE, claim, getP())));

        final ActionPrompt prompt = new ActionPrompt(getP()) {
            @Override
            public void onQuit() {
                destroy();
            }

            @Override
            public void onDropItem() {
                destroy();
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
            }

            @Override
            public void onSneak() {
                // Same wooden-sword gate and confirm path as the X prompt: no change reopens for
                // free, a short balance or an overlap keeps the prompt open, and otherwise the
                // claim is resized, then charged.
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                final int updated_x = selection.getXRadius() - claim.getSelection().getXRadius();
                final int updated_y = selection.getYRadius() - claim.getSelection().getYRadius();
                final int updated_z = selection.getZRadius() - claim.getSelection().getZRadius();

                final double balance = plugin.getEconomy().getBalance(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()));
                final double total = updated_x * claim.getUpgradeData().getUpgradeCostX()
                        + updated_y * claim.getUpgradeData().getUpgradeCostY()
                        + updated_z * claim.getUpgradeData().getUpgradeCostZ();

                if (total == 0.0D && claim.getSelection().equals(selection)){
                    UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);
                    destroy();
                    return;
                }

                if (balance < total){
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                    UpgradeGUI.this.getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.NOT_ENOUGH_BALANCE, claim, UpgradeGUI.this.getP())));
                    return;
                }

                final Set<Claim> claims = new HashSet<>(plugin.getClaimHolder().getContents());
                claims.remove(claim);

                for (final Claim c : claims){
                    if (Selection.selectionsOverlap(selection, c.getSelection()) || Selection.selectionsOverlap(c.getSelection(), selection)){
                        UpgradeGUI.this.getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.UPGRADE_WILL_OVERLAP, claim, UpgradeGUI.this.getP()));
                        showLines(c.getSelection(), Color.RED, 2);
                        UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                        return;
                    }
                }

                UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);

                claim.getSelection().upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius());
                plugin.getEconomy().withdrawPlayer(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()), total);
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                destroy();

            }

            @Override
            public void onLeftClick() {
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Growth stops when the working Y radius equals the claim's maximum.
                if (selection.getYRadius() == claim.getUpgradeData().getMaxUpgradeRadiusY()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                // Growth is also refused once the box reaches both the highest and the lowest
                // build level the converter reports; if only one end has reached its limit, growth
                // is still allowed.
                if (selection.getHighestCorner().getY() >= PluginConverter.yHighestLevel() && selection.getLowestCorner().getY() <= PluginConverter.yLowestLevel()){
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                    return;
                }

                // Only the Y radius changes here.
                selection.upgrade(selection.getXRadius(), selection.getYRadius() + 1, selection.getZRadius());

            }

            @Override
            public void onRightClick() {

                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Shrinking stops at the claim's current Y radius.
                if (selection.getYRadius() == claim.getSelection().getYRadius()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                selection.upgrade(selection.getXRadius(), selection.getYRadius() - 1, selection.getZRadius());

            }

            @Override
            public void onTick() {

                // Same per-tick preview as the X prompt, with the Y title and subtitle phrases.
                showLines(selection, Color.GREEN, 1);
                showLines(claim.getSelection(), Color.ORANGE, 1);

                final String title = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Y_TITLE, claim, UpgradeGUI.this.getP()));
                final String subtitle = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Y_SUBTITLE, claim, UpgradeGUI.this.getP()));

                UpgradeGUI.this.getP().sendTitle(Text.toChatColor(title), Text.toChatColor(subtitle), 0, 20, 0);

            }

        };

        plugin.getActionPromptHolder().create(prompt);
    }

    /**
     * Z-axis version of the prompt, built the same way as the X prompt but with the Z phrases and
     * the Z maximum.
     */
    private void promptToUpgradeZ(final Claim claim){
        getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Z_MESSAGE, claim, getP())));

        final ActionPrompt prompt = new ActionPrompt(getP()) {
            @Override
            public void onQuit() {
                destroy();
            }

            @Override
            public void onDropItem() {
                destroy();
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
            }

            @Override
            public void onSneak() {
                // Confirm path identical to the other axes; only the Z growth gives a non-zero
                // part of the price here.
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                final int updated_x = selection.getXRadius() - claim.getSelection().getXRadius();
                final int updated_y = selection.getYRadius() - claim.getSelection().getYRadius();
                final int updated_z = selection.getZRadius() - claim.getSelection().getZRadius();

                final double balance = plugin.getEconomy().getBalance(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()));
                final double total = updated_x * claim.getUpgradeData().getUpgradeCostX()
                        + updated_y * claim.getUpgradeData().getUpgradeCostY()
                        + updated_z * claim.getUpgradeData().getUpgradeCostZ();

                if (total == 0.0D && claim.getSelection().equals(selection)){
                    UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);
                    destroy();
                    return;
                }

                if (balance < total){
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                    UpgradeGUI.this.getP().sendMessage(getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.NOT_ENOUGH_BALANCE, claim, UpgradeGUI.this.getP())));
                    return;
                }

                final Set<Claim> claims = new HashSet<>(plugin.getClaimHolder().getContents());
                claims.remove(claim);

                for (final Claim c : claims){
                    if (Selection.selectionsOverlap(selection, c.getSelection()) || Selection.selectionsOverlap(c.getSelection(), selection)){
                        UpgradeGUI.this.getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.UPGRADE_WILL_OVERLAP, claim, UpgradeGUI.this.getP()));
                        showLines(c.getSelection(), Color.RED, 2);
                        UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 0.8F);
                        return;
                    }
                }

                UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 100.0F, 1.1F);

                claim.getSelection().upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius());
                plugin.getEconomy().withdrawPlayer(Bukkit.getOfflinePlayer(UpgradeGUI.this.getP().getUniqueId()), total);
                UpgradeGUI.this.getP().openInventory(UpgradeGUI.newInstance(UpgradeGUI.this.getP(), plugin, claim).getInventory());
                destroy();

            }

            @Override
            public void onLeftClick() {
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Growth stops when the working Z radius equals the claim's maximum.
                if (selection.getZRadius() == claim.getUpgradeData().getMaxUpgradeRadiusZ()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                // Only the Z radius changes here.
                selection.upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius() + 1);

            }

            @Override
            public void onRightClick() {
                if (!UpgradeGUI.this.getP().getInventory().getItemInMainHand().getType().equals(Material.WOODEN_SWORD)) return;

                // Shrinking stops at the claim's current Z radius.
                if (selection.getZRadius() == claim.getSelection().getZRadius()) {
                    UpgradeGUI.this.getP().playSound(UpgradeGUI.this.getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100.0F, 1.1F);
                    return;
                }

                selection.upgrade(selection.getXRadius(), selection.getYRadius(), selection.getZRadius() - 1);

            }

            @Override
            public void onTick() {

                // Same per-tick preview as the other prompts, with the Z phrases.
                showLines(selection, Color.GREEN, 1);
                showLines(claim.getSelection(), Color.ORANGE, 1);

                final String title = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Z_TITLE, claim, UpgradeGUI.this.getP()));
                final String subtitle = getAndApplyPlaceholders(plugin.getLangManager().getPhrase(Phrase.UPGRADE_Z_SUBTITLE, claim, UpgradeGUI.this.getP()));

                UpgradeGUI.this.getP().sendTitle(Text.toChatColor(title), Text.toChatColor(subtitle), 0, 20, 0);

            }

        };

        plugin.getActionPromptHolder().create(prompt);
    }

    /**
     * Draws the twelve edges of a box from its eight corners; the config flag turns off all
     * previews, including the red overlap outline.
     */
    private void showLines(final Selection selection, final Color color, final int size){
        if (!plugin.getConfiguration().PARTICLES_ON_SELECTION) return;

        // These four calls trace the loop P3-P4-P2-P1, one face of the box.
        drawLine(selection.getP3().getLocation(), selection.getP4().getLocation(), color, size);
        drawLine(selection.getP4().getLocation(), selection.getP2().getLocation(), color, size);
        drawLine(selection.getP2().getLocation(), selection.getP1().getLocation(), color, size);
        drawLine(selection.getP1().getLocation(), selection.getP3().getLocation(), color, size);
        // These four trace the loop P6-P8-P7-P5, the face opposite.
        drawLine(selection.getP6().getLocation(), selection.getP8().getLocation(), color, size);
        drawLine(selection.getP8().getLocation(), selection.getP7().getLocation(), color, size);
        drawLine(selection.getP7().getLocation(), selection.getP5().getLocation(), color, size);
        drawLine(selection.getP5().getLocation(), selection.getP6().getLocation(), color, size);
        // These four join the faces: P2-P6, P1-P5, P3-P7 and P4-P8.
        drawLine(selection.getP2().getLocation(), selection.getP6().getLocation(), color, size);
        drawLine(selection.getP1().getLocation(), selection.getP5().getLocation(), color, size);
        drawLine(selection.getP3().getLocation(), selection.getP7().getLocation(), color, size);
        drawLine(selection.getP4().getLocation(), selection.getP8().getLocation(), color, size);
    }

    /**
     * Places one dust particle at the centre of each block along the segment from start to end;
     * the particles are sent to this menu's player only, through Player.spawnParticle.
     */
    public void drawLine(final Location start, final Location end, final Color color, final int size) {
        final World world = start.getWorld();
        // Checked only when Java assertions are enabled; otherwise a missing world fails at the
        // BlockIterator constructor.
        assert world != null;

        // The direction is end minus start, and the walk length is the distance cut to an int, so
        // a 10.7-block edge is walked for 10 blocks.
        final BlockIterator blockIterator = new BlockIterator(world, start.toVector(), end.toVector().subtract(start.toVector()), 0, (int) start.distance(end));
        while (blockIterator.hasNext()) {
            Block block = blockIterator.next();
            // Block locations are corners, so 0.5 is added on each axis to centre the particle.
            Location blockLocation = block.getLocation().add(0.5, 0.5, 0.5);
            Particle.DustOptions dustOptions = new Particle.DustOptions(color, size);

            // A count of 1 with DustOptions gives one dust particle per block, coloured and sized
            // as passed in.
            getP().spawnParticle(Particle.REDSTONE, blockLocation, 1, dustOptions);
        }
    }

    /**
     * Fills the menu and phrase placeholders from the working box, the claim's box and its upgrade
     * costs, then converts colour codes.
     */
    private String getAndApplyPlaceholders(String s){
        // The plain radius names come before the "_old" ones; they cannot collide, because
        // "%x_radius%" is not a substring of "%x_radius_old%". Prices use Double.toString, so 10
        // shows as "10.0".
        s = s.replace("%x_radius%", Integer.toString(selection.getXRadius()))
                .replace("%y_radius%", Integer.toString(selection.getYRadius()))
                .replace("%z_radius%", Integer.toString(selection.getZRadius()))
                .replace("%x_radius_old%", Integer.toString(claim.getSelection().getXRadius()))
                .replace("%y_radius_old%", Integer.toString(claim.getSelection().getYRadius()))
                .replace("%z_radius_old%", Integer.toString(claim.getSelection().getZRadius()))
                .replace("%x_radius_price%", Double.toString(claim.getUpgradeData().getUpgradeCostX()))
                .replace("%y_radius_price%", Double.toString(claim.getUpgradeData().getUpgradeCostY()))
                .replace("%z_radius_price%", Double.toString(claim.getUpgradeData().getUpgradeCostZ()));

        // The total is computed only when it is asked for, with the same formula as the confirm
        // step, and printed through formatDouble, so 30 shows as "30.00".
        if (s.contains("%total%")){
            final int updated_x = selection.getXRadius() - claim.getSelection().getXRadius();
            final int updated_y = selection.getYRadius() - claim.getSelection().getYRadius();
            final int updated_z = selection.getZRadius() - claim.getSelection().getZRadius();

            final double total = updated_x * claim.getUpgradeData().getUpgradeCostX()
                    + updated_y * claim.getUpgradeData().getUpgradeCostY()
                    + updated_z * claim.getUpgradeData().getUpgradeCostZ();

            s = s.replace("%total%", formatDouble(total));
        }

        // The economy is queried only when the placeholder is present; the balance is printed raw
        // through Double.toString.
        if (s.contains("%balance%")){
            final double balance = plugin.getEconomy().getBalance(Bukkit.getOfflinePlayer(getP().getUniqueId()));
            s = s.replace("%balance%", Double.toString(balance));
        }
        // Colour codes are converted last, after every value has been substituted.
        return Text.toChatColor(s);
    }

    public Claim getClaim() {
        return claim;
    }

    /**
     * Returns the working copy, not the claim's committed box.
     */
    public Selection getSelection() {
        return selection;
    }

    /**
     * Builds the menu and registers it with the GUI manager for the player; every reopen in this
     * class goes through here, so each one starts from a fresh copy of the claim's box.
     */
    public static UpgradeGUI newInstance(final Player player, final PearlClaim plugin, final Claim claim){
        final UpgradeGUI gui = new UpgradeGUI(player, plugin, claim);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

    /**
     * Always two decimals, with at least one integer digit: 30 becomes "30.00" and 0.5 becomes
     * "0.50"; DecimalFormat takes its decimal separator from the default locale.
     */
    public static String formatDouble(final double number) {
        final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(number);
    }

}
