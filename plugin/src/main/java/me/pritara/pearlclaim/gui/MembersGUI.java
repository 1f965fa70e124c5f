/*
 * Builds a paged, config-driven list of a claim's members other than its owner, where
 * left-clicking a member swaps them between the admin and member groups. The layout comes from the
 * members GUI YAML file. Every key under "content" is a section whose "type" decides whether it is
 * filled with member heads or drawn as a fixed item, which may be a previous-page or next-page
 * button. A single member list is drained in order as pages are filled, so each member lands on at
 * most one slot. After a toggle, reopen builds and registers a fresh instance and opens the same
 * page.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import me.pritara.guis.Button;
import me.pritara.guis.Model;
import me.pritara.guis.PagedGUI;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.visuals.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * Members GUI
 */
public class MembersGUI extends PagedGUI {

    private final PearlClaim plugin;
    /**
     * Claim object
     */
    private final Claim claim;

    
    
    /**
     * Constructor
     * @param p Player object
     * @param plugin Plugin object
     * @param claim Claim object
     */
    public MembersGUI(Player p, PearlClaim plugin, Claim claim) {
        super(p);
        this.plugin = plugin;
        this.claim = claim;

        YamlFile config = plugin.getFiles().getMembersGUIFile();

        String title = config.getString("gui-title");
        int size = config.getInt("gui-size");

        // Slot values are separate numbers joined by "-", not a range. For example, "10-11-x-10"
        // gives [10, 11], prints a stack trace for "x" and drops the repeated 10. Member slots
        // always come from the "content.members" key, whatever the member section is named.
        String[] membersSlotSection = config.getString("content.members.slot").split("-");
        List<Integer> members_pageSlots = new ArrayList<>();


        for (String s : membersSlotSection) {
            try {
                int slot = Integer.parseInt(s);
                if (!members_pageSlots.contains(slot)) {
                    members_pageSlots.add(slot);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<UUID> members = claim.allMembers(false);
        // The owner is removed so they never get a toggle button.
        members.remove(claim.getOwner());

        int slotsPerPage = members_pageSlots.size();
        // Page count is a ceiling division. With 10 members over 7 slots, 10 / 7 = 1, plus an
        // extra page for the remainder 3, gives 2 pages. With no members besides the owner, no
        // page is built at all.
        int pages = (members.size() / slotsPerPage);
        boolean extraPage = false;

        if (members.size() % slotsPerPage > 0) {
            extraPage = true;
        }

        Model[] modelPages = extraPage ? new Model[pages + 1] : new Model[pages];

        for (int i = 0; i < modelPages.length; i++) {
            modelPages[i] = new Model();
            modelPages[i].setDisplayName(Text.toChatColor(title));
            modelPages[i].setSize(size);
            int page = i;

            config.getConfigurationSection("content").getKeys(false).forEach(section -> {
                String type = config.getString("content." + section + ".type");
                if (type.equals("members")) {
                    for (int slot : members_pageSlots) {
                        // Slots are filled only while members remain, so the last page can leave
                        // member slots empty. Index 0 always holds the next member to place.
                        if (members.size() > 0) {
                            me.pritara.guis.Button button = new me.pritara.guis.Button();
                            button.setSlot(slot);
                            UUID first = members.get(0);

                            ItemBuilder memberStack = new ItemBuilder(Material.valueOf(config.getString("content." + section + ".material")),
                                    config.getString("content." + section + ".name").replace("%member_name%", Objects.requireNonNull(Bukkit.getOfflinePlayer(members.get(0)).getName())),
                                    1);

                            // A configured PLAYER_HEAD is swapped for a skull built from the
                            // member's UUID, and the name, with %member_name% replaced, is set
                            // again on the new item.
                            if (memberStack.getRaw().getType().equals(Material.PLAYER_HEAD)) {
                                memberStack = new ItemBuilder(SkullCreator.itemFromUuid(first));
                                memberStack.updateName(config.getString("content." + section + ".name")
                                        .replace("%member_name%", Objects.requireNonNull(Bukkit.getOfflinePlayer(members.get(0)).getName())));
                            }
                            // memberStack may be reassigned above, so the lore lambda needs this
                            // final copy. Both names refer to the same builder, so the lore ends
                            // up on the displayed item.
                            ItemBuilder finalMemberStack = memberStack;
                            config.getStringList("content." + section + ".lore").forEach(str -> {
                                // %status% takes the section's status-admin text for admins and
                                // the status-member text otherwise.
                                String out = str.replace("%status%", claim.isAdmin(members.get(0)) ? config.getString("content." + section + ".status-admin") : config.getString("content." + section + ".status-member"));
                                finalMemberStack.addLine(out);
                            });

                            button.setDisplayItem(memberStack.getRaw());
                            button.setAction(ClickType.LEFT, () -> {
                                // An admin is demoted to member, and anyone else is promoted to
                                // admin. The captured first keeps the right UUID after the list
                                // entry is removed below.
                                if (claim.isAdmin(first)) {
                                    claim.getAdmins().removeUser(first);
                                    claim.getMembers().addUser(first);
                                } else {
                                    claim.getMembers().removeUser(first);
                                    claim.getAdmins().addUser(first);
                                }
                                // After the swap, isAdmin is true only on promotion, which picks
                                // the click-on sound. page + 1 is passed as this page's key.
                                reopen(claim.isAdmin(first), p, claim, page + 1);
                            });
                            modelPages[page].addButton(button);
                            // Removing the placed member moves the next one to index 0 for the
                            // following slot or page.
                            members.remove(0);
                        }
                    }
                } else {
                    Material mat = Material.valueOf(config.getString("content." + section + ".material"));
                    String name = config.getString("content." + section + ".name");
                    List<String> lore = config.getStringList("content." + section + ".lore");
                    String[] slotsSection = config.getString("content." + section + ".slot").split("-");
                    List<Integer> slots = new ArrayList<>();

                    for (String s : slotsSection) {
                        try {
                            int slot = Integer.parseInt(s);
                            if (!slots.contains(slot)) {
                                slots.add(slot);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ItemBuilder builder = new ItemBuilder(mat, name, 1);
                    lore.forEach(builder::addLine);

                    for (int slot : slots) {
                        me.pritara.guis.Button button = new me.pritara.guis.Button();
                        // Every slot of a non-member section shows the same item, built once from
                        // the section's material, name and lore.
                        button.setDisplayItem(builder.get(1));
                        button.setSlot(slot);

                        if (type.equals("previous-page")) {
                            button.setAction(ClickType.LEFT, () -> {
                                // Pages are looked up treating page + 1 as this page's key, the
                                // value also given to reopen, so page + 1 - 1 is the page before
                                // it. A null result plays a low bass note instead of turning the
                                // page.
                                if (getPages().get(page + 1 - 1) != null) {
                                    p.openInventory(getPages().get(page + 1 - 1).getInventory());
                                    p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 100, 1.5F);
                                } else {
                                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.5F);
                                }
                            });
                        }
                        if (type.equals("next-page")) {
                            button.setAction(ClickType.LEFT, () -> {
                                // Likewise, page + 1 + 1 is the page after this one, and past the
                                // last page the bass note plays.
                                if (getPages().get(page + 1 + 1) != null) {
                                    p.openInventory(getPages().get(page + 1 + 1).getInventory());
                                    p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 100, 1.5F);
                                } else {
                                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 100, 0.5F);
                                }
                            });
                        }

                        modelPages[page].addButton(button);
                    }
                }
            });
            addPage(modelPages[i]);
        }
    }

    /**
     * Re-open method
     * @param newValue New value
     * @param p Player object
     * @param claim Claim object
     * @param pagenum Page number
     */
    public void reopen(boolean newValue, Player p, Claim claim, int pagenum) {
        // A fresh instance rereads the config and the claim, so the toggled role shows in the
        // lore. It is registered with the paged GUI manager before its page is opened.
        MembersGUI membersGUI = new MembersGUI(p, plugin, claim);
        plugin.getPagedGUIManager().register(p, membersGUI);
        p.playSound(p.getLocation(), newValue ? Sound.BLOCK_WOODEN_BUTTON_CLICK_ON : Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 100, 1.1F);
        p.openInventory(membersGUI.getPages().get(pagenum).getInventory());
    }

    //STATIC FACTORY
    /**
     * @param p Player object
     * @param plugin Plugin object
     * @param claim Claim object
     * @return MembersGUI new instance object
     */
    public static MembersGUI newInstance(Player p, PearlClaim plugin, Claim claim) {
        // Registers the new paged menu for this player with the paged GUI manager, the same step
        // reopen performs.
        MembersGUI membersGUI = new MembersGUI(p, plugin, claim);
        plugin.getPagedGUIManager().register(p, membersGUI);
        return membersGUI;
    }
}
