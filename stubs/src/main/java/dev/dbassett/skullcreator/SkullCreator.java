// Stand-in for the SkullCreator library (dev.dbassett.skullcreator.SkullCreator): player heads with a
// skin. The stand-in server draws no skins, so the head keeps its skin source as a data tag in the
// item's PersistentDataContainer: skullcreator:texture (the base64 texture value) or
// skullcreator:owner (the owner's UUID).
package dev.dbassett.skullcreator;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class SkullCreator {

    private static final NamespacedKey TEXTURE = new NamespacedKey("skullcreator", "texture");
    private static final NamespacedKey OWNER = new NamespacedKey("skullcreator", "owner");

    private SkullCreator() {
    }

    /** A player head wearing the skin given as a base64 texture value. */
    public static ItemStack itemFromBase64(String base64) {
        Objects.requireNonNull(base64, "base64");
        return head(TEXTURE, base64);
    }

    /** A player head wearing the skin of the player with this UUID. */
    public static ItemStack itemFromUuid(UUID id) {
        Objects.requireNonNull(id, "id");
        return head(OWNER, id.toString());
    }

    private static ItemStack head(NamespacedKey key, String value) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return item;
    }
}
