/*
 * Builds a paged inventory menu that lists a player's saved claims and lets them place one again
 * in the world. The constructor reads layout, title and item data from the saved-claims YAML file
 * and spreads the claim list across pages, consuming it as it goes. Clicking a claim button runs
 * limit, world and cooldown checks, then starts an action prompt. The prompt shows a particle
 * outline and a marker armor stand each tick, creates the claim on sneak, and cancels on left
 * click or quit. Until the prompt ends, the player stays in the plugin's creation-mode set.
 */
package me.pritara.pearlclaim.gui;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.pritara.guis.Button;
import me.pritara.guis.Model;
import me.pritara.guis.PagedGUI;
import me.pritara.interactions.ActionPrompt;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.claim.Selection;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.PlayerData;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.pearlclaim.structure.PCStructure;
import me.pritara.pearlclaim.structure.PCStructureHolder;
import me.pritara.pearlclaim.world.WorldGuardTools;
import me.pritara.pearlclaim.world.WorldTools;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BlockIterator;
import org.simpleyaml.configuration.file.YamlFile;

public class SavedClaimsPagedGUI extends PagedGUI {
    private final Player player;
    private final PearlClaim plugin;
    /**
     * Shares the list passed in by the caller; the constructor removes entries from its front
     * while filling pages, so it is empty afterwards whenever enough slots exist.
     */
    private final List<SavedClaim> savedClaims;

    public SavedClaimsPagedGUI(Player player, PearlClaim plugin, List<SavedClaim> savedClaims) {
        super(player);
        this.player = player;
        this.plugin = plugin;
        this.savedClaims = savedClaims;

        // Settings come from the saved-claims YAML file: gui-title, gui-size, and a content
        // section whose keys each describe one item type with its material, name, lore and slot
        // string.
        YamlFile file = plugin.getFiles().getSavedClaimsFile();
        String title = file.getString("gui-title");
        int size = file.getInt("gui-size");
        // Slot strings are dash-separated lists of single slot numbers, not ranges; "10-11-12"
        // gives three slots.
        String[] slotComponents = file.getString("content.savedClaims.slot").split("-");

        // Repeated numbers are dropped and parts that do not parse are printed and skipped, so
        // every page has one claim slot per distinct valid number.
        List<Integer> slots = new ArrayList<>();
        for (String s : slotComponents)
            try {
                int i = Integer.parseInt(s);
                if (!slots.contains(i))
                    slots.add(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The claim slot entry must yield at least one number, because the page count divides by
        // it.
        int slotsPerPage = slots.size();
        // Example: 10 saved claims and 4 slots give pagesNeeded 2 with a remainder of 2, so
        // extraPage is true and three pages are built, holding 4, 4 and 2 claims.
        int pagesNeeded = savedClaims.size() / slotsPerPage;
        boolean extraPage = savedClaims.size() % slotsPerPage > 0;

        // With no saved claims, both values are zero and no pages are built.
        Model[] model = extraPage ? new Model[pagesNeeded + 1] : new Model[pagesNeeded];
        for (int pageIndex = 0; pageIndex < model.length; pageIndex++) {
            model[pageIndex] = new Model();
            // The %page% placeholder in the title is replaced with the one-based page number,
            // after colour codes are translated.
            model[pageIndex].setDisplayName(Text.toChatColor(title).replace("%page%", Integer.toString(pageIndex + 1)));
            model[pageIndex].setSize(size);

            // Lambdas need an effectively final copy of the loop index to know which page they
            // belong to.
            final int page = pageIndex;

            // Every content key is handled once per page, so decorative and navigation items are
            // repeated on each page at the same slots.
            file.getConfigurationSection("content").getKeys(false).forEach(key -> {
                String type = file.getString("content." + key + ".type");
                // Any type other than savedClaims is treated as a plain configured item. The
                // previous-page and next-page types also get click actions.
                if (!type.equals("savedClaims")) {
                    // Material.valueOf throws on a name that is not a Bukkit material constant,
                    // which stops construction of the whole menu.
                    Material material = Material.valueOf(file.getString("content." + key + ".material"));
                    String name = file.getString("content." + key + ".name");
                    List<String> lore = file.getStringList("content." + key + ".lore");
                    String[] itemSlotComponents = file.getString("content." + key + ".slot").split("-");

                    List<Integer> itemSlots = new ArrayList<>();
                    for (String slotPart : itemSlotComponents) {
                        try {
                            int slotValue = Integer.parseInt(slotPart);
                            if (!itemSlots.contains(slotValue)) {
                                itemSlots.add(slotValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // One builder is reused for all of this key's slots; each button receives its
                    // own stack from builder.get(1).
                    ItemBuilder builder = new ItemBuilder(material, name, 1);
                    lore.forEach(builder::addLine);
                    for (int slot : itemSlots) {
                        Button button = new Button();
                        button.setDisplayItem(builder.get(1));
                        button.setSlot(slot);
                        if (type.equals("previous-page")) {
                            button.setAction(ClickType.LEFT, () -> {
                                // The lookup goes through getPages(), which is only read when the
                                // button is clicked, so it sees every page added by then. A null
                                // result plays a low bass note instead of turning the page.
                                if (getPages().get(page + 1 - 1) != null) {
                                    player.openInventory(getPages().get(page + 1 - 1).getInventory());
                                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 100f, 1.5f);
                                } else
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 0.5f);
                            });
                        }
                        if (type.equals("next-page")) {
                            button.setAction(ClickType.LEFT, () -> {
                                if (getPages().get(page + 1 + 1) != null) {
                                    player.openInventory(getPages().get(page + 1 + 1).getInventory());
                                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 100f, 1.5f);
                                } else
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100f, 0.5f);
                            });
                        }
                        model[page].addButton(button);
                    }
                } else {
                    // Each claim slot takes the claim at the head of the list and then removes it.
                    // The next slot, and later pages, therefore see the following claim. Once the
                    // list is empty, the remaining slots on the last page are left without a
                    // button.
                    for (int slot : slots) {
                        if (savedClaims.size() > 0) {
                            Button button = new Button();
                            button.setSlot(slot);

                            // The %id% and %parent_id% placeholders in the name, and the three
                            // radius placeholders in the lore, are filled from the claim currently
                            // at the head of the list.
                            ItemBuilder builder = new ItemBuilder(Material.valueOf(file.getString("content." + key + ".material")),
                                    file.getString("content." + key + ".name")
                                            .replace("%id%", savedClaims.get(0).getUniqueID())
                                            .replace("%parent_id%", savedClaims.get(0).getParentID()), 1);

                            file.getStringList("content." + key + ".lore").forEach(line -> {
                                String finalLine = line
                                        .replace("%claim_x_radius%", "" + savedClaims.get(0).getXRadius())
                                        .replace("%claim_y_radius%", "" + savedClaims.get(0).getYRadius())
                                        .replace("%claim_z_radius%", "" + savedClaims.get(0).getZRadius());
                                builder.addLine(finalLine);
                            });

                            ItemStack stack = builder.get(1);
                            ItemMeta meta = stack.getItemMeta();
                            if (meta != null) {
                                // The claim's unique ID is stored in the item's persistent data
                                // under the plugin-namespaced key "uniqueID". The click action
                                // reads it back to find the matching claim in the player data.
                                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                                pdc.set(new NamespacedKey(plugin, "uniqueID"), PersistentDataType.STRING,
                                        savedClaims.get(0).getUniqueID());
                                stack.setItemMeta(meta);
                            }

                            button.setDisplayItem(stack);
                            button.setAction(ClickType.LEFT, () -> {
                                // The inventory is closed first, so every early return below
                                // leaves the player outside the menu with only a chat message.
                                player.closeInventory();

                                if (plugin.getConfiguration().getBlackListedWorlds().contains(player.getWorld().getName())) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.BLACKLISTED_WORLD, null, null));
                                    return;
                                }

                                // The "*" permission, operator status, or pearlclaim.limit.* lift
                                // the limit to Integer.MAX_VALUE. Otherwise the count comes from
                                // player data, and the click is refused once the owned claims
                                // reach it.
                                int maxClaims = !player.hasPermission("*") && !player.isOp() && !player.hasPermission("pearlclaim.limit.*") ? plugin.getPlayerDataHolder().getClaimsAllowed(player) : Integer.MAX_VALUE;
                                if (plugin.getClaimHolder().getPlayerClaims(player.getUniqueId()).size() >= maxClaims) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.MAX_CLAIMS, null, player).replace("%max%", "" + maxClaims));
                                    return;
                                }

                                if (plugin.getClaimCreateCooldown().hasCooldown(player.getUniqueId())) {
                                    player.sendMessage(plugin.getLangManager().getPhrase(Phrase.ON_COOLDOWN, null, player)
                                            .replace("%time%", "" + plugin.getClaimCreateCooldown().getCooldown(player.getUniqueId())));
                                    return;
                                }

                                // The cooldown is started here, before the saved claim is looked
                                // up, so a click counts even if no matching claim is found. Bypass
                                // permissions give a cooldown of 0.
                                int cooldown = !player.hasPermission("*") && !player.isOp() && !player.hasPermission("pearlclaim.create.cooldown.*") ? plugin.getPlayerDataHolder().getCreateCoolDown(player) : 0;
                                plugin.getClaimCreateCooldown().setCooldown(player.getUniqueId(), cooldown);

                                assert meta != null;
                                // The captured meta is read rather than the clicked item. It is
                                // the same meta that received the ID above, so the lookup compares
                                // against the ID written at build time.
                                String uniqueID = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "uniqueID"), PersistentDataType.STRING);
                                // The claim is searched in the player's current saved claims
                                // rather than the menu's list. A claim already placed from another
                                // menu has been removed there, so the click then starts no prompt.
                                plugin.getPlayerDataHolder().getPlayerData(player).ifPresent(playerData -> {
                                    for (SavedClaim claim : playerData.getSavedClaims()) {
                                        if (claim.getUniqueID().equals(uniqueID)) {
                                            promptForClaimCreation(player, playerData, claim);
                                            // Creation mode is entered only once a prompt has
                                            // started; each way the prompt ends removes the player
                                            // from it again.
                                            plugin.getCreationMode().add(player);
                                            break;
                                        }
                                    }
                                });
                            });
                            model[page].addButton(button);
                            savedClaims.remove(0);
                        }
                    }
                    addPage(model[page]);
                }
            });
        }
    }

    /**
     * Spawns a floating marker at the player, then registers an action prompt whose callbacks
     * preview, confirm or cancel placement of the given saved claim around the player's position.
     */
    private void promptForClaimCreation(Player player, PlayerData playerData, SavedClaim savedClaim) {
        // The stand is invisible, invulnerable and without gravity. Only its helmet item and its
        // name, which shows coordinates, can be seen. It is also added to the plugin's armor stand
        // list.
        ArmorStand stand = (ArmorStand) player.getWorld().spawnEntity(player.getLocation(), EntityType.ARMOR_STAND);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setVisible(false);

        ItemBuilder builder = new ItemBuilder(savedClaim.getCreationMaterial(), " ", 0);
        Objects.requireNonNull(stand.getEquipment()).setHelmet(builder.get(1));
        stand.setCustomNameVisible(true);
        plugin.getArmorStands().add(stand);

        ActionPrompt action = new ActionPrompt(player) {
            @Override
            public void initialize() {
                String message = plugin.getLangManager().getPhrase(Phrase.CLAIM_CREATION_MESSAGE, null, getPlayer());
                getPlayer().sendMessage(message);
                getPlayer().playSound(getPlayer().getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 100f, 1.1f);
            }

            @Override
            public void onSneak() {
                // The selection is centred on the player's location at the moment of sneaking,
                // using the saved claim's three radii.
                Selection selection = new Selection(new Point(getPlayer().getLocation()), savedClaim.getXRadius(), savedClaim.getYRadius(), savedClaim.getZRadius());
                // Any overlap with an existing claim stops placement, and so does a WorldGuard
                // region when WorldGuard is respected.
                for (Claim claim : plugin.getClaimHolder().getContents()) {
                    // A fresh selection is built from each existing claim's centre and radii, so
                    // the overlap test compares two selections of the same kind.
                    Selection comparison = new Selection(new Point(claim.getSelection().getCenterPoint().getLocation()), claim.getSelection().getXRadius(), claim.getSelection().getYRadius(), claim.getSelection().getZRadius());
                    if (Selection.doRegionsOverlap(selection, comparison)) {
                        getPlayer().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, claim, getPlayer()));
                        return;
                    }
                }
                // The WorldGuard check runs only when the configuration enables it and the plugin
                // is installed. An exception is logged and then placement carries on as if no
                // region were found.
                if (plugin.getConfiguration().RESPECT_WORLDGUARD) {
                    if (WorldTools.isPluginInstalled("WorldGuard")) {
                        try {
                            // The lowest and highest selection corners become the cuboid bounds
                            // passed to the region test.
                            BlockVector3 min = BlockVector3.at(selection.getLowestCorner().getLocation().getX(),
                                    selection.getLowestCorner().getLocation().getY(),
                                    selection.getLowestCorner().getLocation().getZ());

                            BlockVector3 max = BlockVector3.at(selection.getHighestCorner().getLocation().getX(),
                                    selection.getHighestCorner().getLocation().getY(),
                                    selection.getHighestCorner().getLocation().getZ());

                            LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(getPlayer());
                            if (WorldGuardTools.isCuboidInsideRegion(min, max, localPlayer)) {
                                getPlayer().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, null, getPlayer()));
                                return;
                            }
                        } catch (Exception e) {
                            Console.sendMessage(LogType.ERROR, "There was an error while checking if the new selection will overlap with a worldguard region\n" + ExceptionUtils.getStackTrace(e));
                        }
                    }
                }

                // Only structures in the player's current world are tested, through each structure
                // holder of that world.
                for (PCStructureHolder holder : plugin.getWorldPCStructureManager().getWorldPCStructureHolder(getPlayer().getWorld()).getStructureHolders().values())
                    for (PCStructure structure : holder.getContents())
                        if (Selection.doRegionsOverlap(structure.getSelection(), selection)) {
                            player.sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WILL_OVERLAP, null, player));
                            return;
                        }

                // The marker is removed and the prompt destroyed before the claim is built, so the
                // prompt has already ended by the time the new claim is set up.
                plugin.getArmorStands().remove(stand);
                stand.remove();
                getPlayer().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_CREATED, null, getPlayer()));
                destroy();

                Claim claim = plugin.getClaimHolder().create(getPlayer().getUniqueId(), selection, savedClaim.getUniqueID(), savedClaim.getUpgradeData());
                claim.setCreationDate(plugin.getDateTimeConverter().currentDateTimeToLong());
                // A claim whose parent ID has no saved-claim entry in the configuration gets -1
                // minutes left. Otherwise it takes the parent's configured expiration time in
                // minutes.
                if( plugin.getConfiguration().getSavedClaim(savedClaim.getParentID()) == null )
                    claim.setMinutesLeft(-1);
                else
                    claim.setMinutesLeft(plugin.getConfiguration().getSavedClaim(savedClaim.getParentID()).getExpirationTime().getMinutes());
                claim.setDefaultClaim(savedClaim.isDefaultClaim());
                // A copy of the upgrade data is set on the claim, replacing the reference passed
                // to create just above.
                claim.setUpgradeData(savedClaim.getUpgradeData().copy());
                claim.setParentID(savedClaim.getParentID());
                claim.setCreationMaterial(savedClaim.getCreationMaterial());
                claim.setWithPhysicalBlock(false);

                // Removing the saved claim from player data stops the same entry from being placed
                // twice. Its storage contents are then cloned into the new claim's storage.
                playerData.getSavedClaims().remove(savedClaim);
                savedClaim.getStorage().getContents().forEach(storage -> storage.cloneTo(claim.getStorage()));
                plugin.getCreationMode().remove(getPlayer());
            }

            @Override
            public void onLeftClick() {
                // Cancelling does the same cleanup as quitting: the marker is removed from the
                // list and the world, creation mode ends, and the prompt is destroyed.
                plugin.getArmorStands().remove(stand);
                stand.remove();
                getPlayer().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_CANCELLED, null, getPlayer()));
                plugin.getCreationMode().remove(getPlayer());
                destroy();
            }

            // Outline colours cycle through these fourteen entries, one step per tick while
            // particles are enabled.
            Color[] colors = {Color.FUCHSIA, Color.GRAY, Color.GREEN, Color.LIME, Color.MAROON, Color.NAVY, Color.OLIVE, Color.ORANGE, Color.PURPLE, Color.RED, Color.SILVER, Color.TEAL, Color.WHITE, Color.YELLOW};
            int colorTrack = 0;

            @Override
            public void onTick() {
                // The index wraps back to 0 before use, so after 14 drawn ticks the cycle starts
                // again with the first colour.
                if (colorTrack == colors.length)
                    colorTrack = 0;
                // The preview box is rebuilt every tick around the player's current position, so
                // it follows movement before the player sneaks.
                Selection selection = new Selection(new Point(getPlayer().getLocation()), savedClaim.getXRadius(), savedClaim.getYRadius(), savedClaim.getZRadius());
                if (plugin.getConfiguration().PARTICLES_ON_SELECTION) {
                    // Twelve lines cover the box edges: four joining P1 to P4, four joining P5 to
                    // P8, and four linking the two sets.
                    drawLine(selection.getP3().getLocation(), selection.getP4().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP4().getLocation(), selection.getP2().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP2().getLocation(), selection.getP1().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP1().getLocation(), selection.getP3().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP6().getLocation(), selection.getP8().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP8().getLocation(), selection.getP7().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP7().getLocation(), selection.getP5().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP5().getLocation(), selection.getP6().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP2().getLocation(), selection.getP6().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP1().getLocation(), selection.getP5().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP3().getLocation(), selection.getP7().getLocation(), colors[colorTrack]);
                    drawLine(selection.getP4().getLocation(), selection.getP8().getLocation(), colors[colorTrack]);
                    colorTrack++;
                }

                String title = plugin.getLangManager().getPhrase(Phrase.CLAIM_CREATION_TITLE, null, getPlayer());
                String subtitle = plugin.getLangManager().getPhrase(Phrase.CLAIM_CREATION_SUBTITLE, null, getPlayer());

                // A title lasting 20 ticks with no fade is resent every tick, so it stays on
                // screen while the prompt runs.
                player.sendTitle(title, subtitle, 0, 20, 0);

                // Subtracting (-0.5, 1.3, -0.5) from the block corner adds 0.5 on x and z and
                // lowers y by 1.3. For example, block 10, 64, -3 puts the stand at 10.5, 62.7,
                // -2.5.
                Location newLocation = getPlayer().getLocation().getBlock().getLocation().subtract(-0.5, 1.3, -0.5);
                stand.teleport(newLocation);
                // The stand's name shows the player's block coordinates, underlined in yellow.
                stand.setCustomName(Text.toChatColor("&e&n" + getPlayer().getLocation().getBlockX() + " " + getPlayer().getLocation().getBlockY() + " " + getPlayer().getLocation().getBlockZ()));
            }

            @Override
            public void onQuit() {
                plugin.getArmorStands().remove(stand);
                stand.remove();
                getPlayer().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_CANCELLED, null, getPlayer()));
                plugin.getCreationMode().remove(getPlayer());
                destroy();
            }
        };

        plugin.getActionPromptHolder().create(action);
    }

    /*
    Spawns dust particles at each block along the line from point1 to point2.
     */
    public void drawLine(Location point1, Location point2, Color color) {
        World world = point1.getWorld();
        assert world != null;
        double distance = point1.distance(point2);
        // The iterator starts at point1, heads toward point2, and stops after the whole-number
        // part of the distance. For example, a length of 5.7 gives a maximum distance of 5.
        BlockIterator blockIterator = new BlockIterator(world, point1.toVector(), point2.toVector().subtract(point1.toVector()), 0, (int) distance);
        while (blockIterator.hasNext()) {
            Block block = blockIterator.next();
            // Each particle is placed at the centre of the block it passes through, so the line
            // snaps to the block grid.
            Location blockLocation = block.getLocation().add(0.5, 0.5, 0.5);
            Particle.DustOptions dustOptions = new Particle.DustOptions(color, 2);
            player.spawnParticle(Particle.REDSTONE, blockLocation, 1, dustOptions);
        }
    }

    /**
     * Builds the menu and registers it with the paged GUI manager under this player. As with the
     * constructor, the given list is drained while pages are filled.
     */
    public static SavedClaimsPagedGUI newInstance(Player player, PearlClaim plugin, List<SavedClaim> savedClaims) {
        SavedClaimsPagedGUI gui = new SavedClaimsPagedGUI(player, plugin, savedClaims);
        plugin.getPagedGUIManager().register(player, gui);
        return gui;
    }
}
