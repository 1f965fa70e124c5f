/*
 * Builds a player's storage menu for one claim entirely from the claim storage GUI YAML file: the
 * title, the size and a "content" section where each key describes one item, its lore, its slots
 * and optionally a storage id and a permission. Each key becomes one button per listed slot.
 * Buttons that carry an id open the claim's Storage with the matching unique ID, after a
 * permission check at click time. The finished model is passed to construct, and the GUI then
 * registers itself with the plugin's GUI manager.
 */
package me.pritara.pearlclaim.gui;

import dev.dbassett.skullcreator.SkullCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritara.guis.Button;
import me.pritara.guis.GUI;
import me.pritara.guis.Model;
import me.pritara.item.ItemBuilder;
import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.claim.Storage;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.utils.Materials;
import me.pritara.visuals.Text;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.simpleyaml.configuration.file.YamlFile;

public class ClaimStorageGUI extends GUI {
    public ClaimStorageGUI(Player p, PearlClaim plugin, Claim claim) {
        super(p);
        YamlFile file = plugin.getFiles().getClaimStorageGUIFile();
        Model model = new Model();
        model.setDisplayName(Text.toChatColor(file.getString("gui-title")));
        model.setSize(file.getInt("gui-size"));
        file.getConfigurationSection("content").getKeys(false).forEach(key -> {
            Material material = Materials.getMaterial(file.getString("content." + key + ".material"));
            ItemBuilder builder;
            // check if it is a skull or not
            if (material.equals(Material.PLAYER_HEAD)) {
                builder = new ItemBuilder(SkullCreator.itemFromBase64(file.getString("content." + key + ".skin")));
                builder.updateName(file.getString("content." + key + ".name"));
            } else {
                builder = new ItemBuilder(material, file.getString("content." + key + ".name"), 1);
            }
            file.getStringList("content." + key + ".lore").forEach(builder::addLine);
            List<Integer> slots = new ArrayList<>();
            // The slot value is a dash-separated list, not a range: "10-12" gives slots 10 and 12
            // only. Pieces that fail to parse, such as the empty piece in "10--12", are skipped
            // silently.
            Arrays.stream(file.getString("content." + key + ".slot").split("-")).forEach(slot -> {
                try {
                    slots.add(Integer.parseInt(slot));
                } catch (Exception ignored){}
            });
            // The one built item is reused for every slot listed under this key.
            slots.forEach(slot -> {
                String permission = file.getString("content." + key + ".permission");
                Button button = new Button();
                button.setDisplayItem(builder.getRaw());
                button.setSlot(slot);
                // check if its a button containing an ID or not...
                if (file.getConfigurationSection("content." + key).contains("id")) {
                    button.setAction(ClickType.LEFT, () -> {
                        String id = file.getString("content." + key + ".id");
                        // check for perms again and send message if needed
                        if (!getP().hasPermission(permission)) {
                            getP().sendMessage(plugin.getLangManager().getPhrase(Phrase.NO_PERMISSIONS, claim, getP()).replace("%permission%", permission));
                            getP().closeInventory();
                            return;
                        }
                        // Matching on the unique ID is exact, and if no storage matches, the click
                        // does nothing.
                        for (Storage storage : claim.getStorage().getContents()) {
                            if (storage.getUniqueID().equals(id)) {
                                getP().openInventory(storage.getInventory());
                                break;
                            }
                        }
                    });
                    // do not register if they do not have the permission and the setting is activated.
                    if (plugin.getConfiguration().REQUIRE_PERM_TO_SEE_STORAGE) {
                        if (!getP().hasPermission(permission)) {
                            return;
                        }
                    }
                }
                model.addButton(button);
            });
        });
        construct(model);
        plugin.getGUIManager().register(this, getP());
    }

    public static ClaimStorageGUI newInstance(Player player, PearlClaim plugin, Claim claim) {
        ClaimStorageGUI gui = new ClaimStorageGUI(player, plugin, claim);
        plugin.getGUIManager().register(gui, player);
        return gui;
    }
}
