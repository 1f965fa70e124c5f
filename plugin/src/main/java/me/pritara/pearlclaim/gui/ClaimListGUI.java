/*
 * Shows one player's claims as buttons in an inventory laid out by the claims-list YAML file. Left
 * click teleports to a claim's spawn, moving to a safe block in the spawn's column when needed,
 * and right click starts a chat prompt to rename the claim. Content keys of type "claims" take one
 * claim per listed slot, in list order, until claims or slots run out. Every other key is a plain
 * decorative item. After a rename or a cancel, a new instance is built, registered and opened on
 * the main thread.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.pritara.dialog.UserInput;
import me.pritara.guis.ButtonCreator;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Point;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.pearlclaim.world.WorldTools;
import me.pritara.tools.Conditions;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * The class containing data to handle the player's claim list
 */
public class ClaimListGUI extends GUI {
    /**
     * Held so the rename prompt can reach the input holder, the scheduler and a new instance of
     * this GUI.
     */
    private final PearlClaim plugin;

    /**
     * @param p      The player that the GUI is built for
     * @param plugin The PearlClaim main class
     * @param target The {@link UUID} from whom the claims are loaded from
     */
    protected ClaimListGUI(Player p, PearlClaim plugin, UUID target) {
        super(p);
        this.plugin = plugin;
        // The list is read once here. The rename duplicate check later uses this same list, not a
        // fresh one.
        List<Claim> claims = plugin.getClaimHolder().getPlayerClaims(target);

        YamlFile file = plugin.getFiles().getClaimsListGUIFile();

        Model model = new Model();
        model.setDisplayName(Text.toChatColor(file.getString("gui-title")));
        model.setSize(file.getInt("gui-size"));


        file.getConfigurationSection("content").getKeys(false).forEach(key -> {
            List<Integer> slots = new ArrayList<>();

            // Slots are split on "-" and each numeric part is one slot: "3-7" gives slots 3 and 7,
            // not 3 to 7. Non-integer parts are skipped.
            for (String s : file.getString("content." + key + ".slot").split("-")) {
                if (Conditions.isInteger(s))
                    slots.add(Integer.parseInt(s));
            }

            if (file.getString("content." + key + ".type").equals("claims")) {
                // The counter walks the claim list in order alongside the slots. With 5 claims and
                // 8 slots, slots 1 to 5 get buttons and the loop then stops.
                AtomicInteger counter = new AtomicInteger(0);
                for (int slot : slots) {
                    try {
                        // This return leaves the lambda for the current key only; later content
                        // keys are still processed.
                        if (counter.get() == claims.size()) return;

                        Claim claim = claims.get(counter.getAndIncrement());
                        ButtonCreator creator = new ButtonCreator();

                        // When the viewer stands inside this claim's selection, the button uses
                        // the viewer's own head instead of the configured material.
                        if (claim.getSelection().hasPoint(new Point(getP().getLocation()))) {
                            creator.madeOf(SkullCreator.itemFromUuid(getP().getUniqueId()))
                                    .inSlot(slot)
                                    .withName(getAndApplyPlaceholders(file.getString("content." + key + ".name"), claim));
                        } else {
                            String material = file.getString("content." + key + ".material");
                            creator.madeOf(Materials.getMaterial(material))
                                    .inSlot(slot)
                                    .withName(getAndApplyPlaceholders(file.getString("content." + key + ".name"), claim));
                        }
                        for (String line : file.getStringList("content." + key + ".lore")) {
                            creator.addLine(getAndApplyPlaceholders(line, claim));
                        }
                        // The permission is checked on each click, not when the list is built.
                        creator.withAction(ClickType.LEFT, () -> {
                            if (!getP().hasPermission("pearlclaim.claims.teleport")) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, getP()).replace("%permission%", "pearlclaim.claims.teleport"));
                                getP().closeInventory();
                                return;
                            }


                            // When the block below the stored spawn (the feet position) is void
                            // or the spawn is inside a wall, a safe block
                            // is searched for in the spawn's X/Z column, between the selection's
                            // lowest and highest Y. The player is teleported to the centre of the
                            // top face of that block.
                            if (WorldTools.isVoidOrWall(claim.getSpawnLocation().getLocation().clone().subtract(0, 1, 0))) {
                                // The search column runs from the selection's lowest corner Y to
                                // its highest corner Y at the spawn's X and Z.
                                Location highest = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(), claim.getSelection().getHighestCorner().getY(), claim.getSpawnLocation().getZ());
                                Location lowest = new Location(claim.getSpawnLocation().getWorld(), claim.getSpawnLocation().getX(), claim.getSelection().getLowestCorner().getY(), claim.getSpawnLocation().getZ());
                                Optional<Block> block = WorldTools.getSafeBlock(lowest, highest);
                                if (block.isPresent()) {
                                    // Adding 0.5, 1, 0.5 puts the player at the centre of the top
                                    // face of the safe block. For a block at (10, 64, -3), that is
                                    // (10.5, 65, -2.5).
                                    getP().teleport(block.get().getLocation().clone().add(0.5, 1, 0.5));
                                    getP().playSound(getP().getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100f, 1.1f);
                                    getP().closeInventory();
                                } else {
                                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.UNSAFE_TP, claim, getP()));
                                    getP().closeInventory();
                                }
                            } else {
                                // The spawn is snapped to its block and then centred on X and Z,
                                // so a spawn at (4.9, 70.2, 8.1) becomes (4.5, 70, 8.5).
                                getP().teleport(claim.getSpawnLocation().getLocation().getBlock().getLocation().add(0.5, 0, 0.5));
                                getP().playSound(getP().getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 100f, 1.1f);
                                getP().closeInventory();
                            }
                        });

                        creator.withAction(ClickType.RIGHT, () -> {
                            if (!getP().hasPermission("pearlclaim.claims.changename")) {
                                getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, getP()).replace("%permission%", "pearlclaim.claims.changename"));
                                getP().closeInventory();
                                return;
                            }

                            getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.PROMPT_TO_CHANE_NAME, claim, getP()));
                            // The prompt is registered before the inventory closes, so the
                            // player's next chat message is taken as the new name.
                            promptToEnterName(claim, getP(), claims, target);
                            getP().closeInventory();


                        });
                        creator.andAddToModel(model);
                    } catch (IndexOutOfBoundsException e) {
                        return;
                    }
                }
            } else {
                // Non-claim keys place the same item in each listed slot, with name and lore used
                // as written, without claim placeholders.
                for (int slot : slots) {
                    try {
                        ButtonCreator creator = new ButtonCreator()
                                .madeOf(Materials.getMaterial(file.getString("content." + key + ".material")))
                                .inSlot(slot)
                                .withName(file.getString("content." + key + ".name"));
                        for (String line : file.getStringList("content." + key + ".lore")) {
                            creator.addLine(line);
                        }
                        creator.andAddToModel(model);
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }
                }
            }
        });

        construct(model);
    }

    /**
     * Prompts the player to enter a new name. If the player enters cancel, it will cancel the task.
     *
     * @param claim The claim the prompt is handling
     */
    private void promptToEnterName(Claim claim, Player p, List<Claim> claims, UUID target) {
        // The tick hook is left empty; only the message callback drives the prompt.
        UserInput input = new UserInput(plugin) {
            @Override
            public void onTick() {

            }
        };
        input.onMessage(() -> {
            // Colour codes are stripped and only the first word is kept, so "My Base" becomes
            // "My".
            String newName = ChatColor.stripColor(input.getMessage()).split(" ")[0];
            // "cancel" in any case removes the prompt and reopens the list without renaming.
            if (newName.equalsIgnoreCase("cancel")) {
                input.remove(plugin.getUserInputHolder());
                Bukkit.getScheduler().runTask(plugin, () -> {
                    getP().openInventory(newInstance(p, plugin, target).getInventory());
                });
                return;
            }
            // Names are compared with exact, case-sensitive equals against the claims read when
            // the list was built. On a match the prompt is not removed, so the player's next
            // message is tried as a new name.
            for (Claim c : claims) {
                if (c.getDisplayName().equals(newName)) {
                    getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_WITH_NAME_EXISTS, claim, getP()));
                    getP().playSound(getP().getLocation(), Sound.ENTITY_VILLAGER_NO, 100f, 1.1f);
                    return;
                }
            }
            // The prompt is removed before renaming so later chat messages are not taken as names.
            input.remove(plugin.getUserInputHolder());
            getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.CLAIM_NAME_UPDATED, claim, getP()).replace("%claim_displayName%", newName));
            getP().playSound(getP().getLocation(), Sound.ENTITY_VILLAGER_YES, 100f, 1.1f);
            claim.setDisplayName(newName);

            // Reopening goes through runTask, which puts it on the server's main thread where
            // Bukkit inventory calls are made. newInstance also registers the new GUI.
            Bukkit.getScheduler().runTask(plugin, () -> {
                getP().openInventory(newInstance(p, plugin, target).getInventory());
            });
        });

        plugin.getUserInputHolder().submit(p, input);
    }

    /**
     * Parses a string and fills the placeholders with the data from the {@link Claim}
     */
    private String getAndApplyPlaceholders(String text, Claim claim) {
        // The display name is replaced first, so any of the other placeholders it contains are
        // also filled by the calls below.
        text = text.replace("%claim_displayName%", claim.getDisplayName());

        // Coordinates are the block coordinates of the selection's centre point, so a centre X of
        // 10.7 shows as "10" and -0.5 as "-1".
        text = text.replace("%id%", claim.getUniqueID())
                .replace("%claim_x%", Integer.toString(claim.getSelection().getCenterPoint().getBlockX()))
                .replace("%claim_y%", Integer.toString(claim.getSelection().getCenterPoint().getBlockY()))
                .replace("%claim_z%", Integer.toString(claim.getSelection().getCenterPoint().getBlockZ()))
                .replace("%claim_world%", claim.getSelection().getCenterPoint().getWorld().getName())
                .replace("%parent_id%", claim.getParentID());
        return text;
    }

    /**
     * Creates a new instance of this class and registers it
     */
    public static ClaimListGUI newInstance(Player player, PearlClaim plugin, UUID target) {
        // Registering with the GUI manager is what makes the claim buttons answer clicks; the
        // constructor is protected, so outside this package and its subclasses this method is the
        // way in.
        ClaimListGUI gui = new ClaimListGUI(player, plugin, target);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }

}
