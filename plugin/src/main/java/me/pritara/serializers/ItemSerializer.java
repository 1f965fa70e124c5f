package me.pritara.serializers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Turns items into text and back, for storages and saved claims. The text is JSON wrapped in
 * {@link Base64}, so it holds no '|', ':' or line breaks. An item keeps its material, amount,
 * display name, lore, item flags and its STRING data tags.
 */
public class ItemSerializer {

    /**
     * Serializes an array of items, keeping every slot
     * @param items items; null and air stand for empty slots and are kept as such
     * @return Base64 text, decoded by {@link #itemStackArrayFromBase64(String)} to an array of the same length
     */
    public static String itemStackArrayToBase64(ItemStack[] items) {
        // Every slot is added, empty ones as JSON null, so indices line up again after decoding.
        JsonArray array = Json.array();
        for (ItemStack item : items) {
            array.add(toJson(item));
        }

        JsonObject object = Json.object();
        object.add("items", array);
        return Base64.encode(object.toString());
    }

    /**
     * Serializes every slot of an inventory, empty ones too
     * @param inventory {@link Inventory}
     * @return Base64 text, decoded by {@link #itemStackArrayFromBase64(String)} to an array as long as the inventory
     */
    public static String itemStackArrayToBase64(Inventory inventory) {
        ItemStack[] items = new ItemStack[inventory.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = inventory.getItem(i);
        }
        return itemStackArrayToBase64(items);
    }

    /**
     * Reads items written by {@link #itemStackArrayToBase64(ItemStack[])}
     * @param data Base64 text
     * @return the items, with null for empty slots
     * @throws IOException when the text is not such data
     */
    public static ItemStack[] itemStackArrayFromBase64(String data) throws IOException {
        try {
            // get returns null for a missing key, and the resulting NullPointerException is caught
            // below as a RuntimeException.
            JsonArray array = Json.parse(Base64.decode(data)).asObject().get("items").asArray();
            ItemStack[] items = new ItemStack[array.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = fromJson(array.get(i));
            }
            return items;
        } catch (RuntimeException e) {
            // Bad Base64, bad JSON, a missing field or an unknown material all end up here.
            throw new IOException("Unable to read items", e);
        }
    }

    /**
     * Reads one item, written as Base64 of the JSON that {@link #itemStackArrayToBase64(ItemStack[])} uses for a slot
     * @param data Base64 text
     * @return the item, or null for an empty slot
     * @throws IOException when the text is not such data
     */
    public static ItemStack deserializeItemStack(String data) throws IOException {
        try {
            return fromJson(Json.parse(Base64.decode(data)));
        } catch (RuntimeException e) {
            throw new IOException("Unable to read item", e);
        }
    }

    /**
     * Serializes one item, read back by {@link #deserializeItemStack(String)}
     * @param item {@link ItemStack}; null and air are written as an empty slot
     * @return Base64 text
     */
    public static String serializeItemStack(ItemStack item) {
        // A null or air item is written as the Base64 of the JSON text null.
        return Base64.encode(toJson(item).toString());
    }

    /**
     * Writes one slot: JSON null for an empty slot, an object otherwise.
     */
    private static JsonValue toJson(ItemStack item) {
        // Only Material.AIR counts as empty here. CAVE_AIR or VOID_AIR stacks are written with
        // their type.
        if (item == null || item.getType() == Material.AIR) return Json.NULL;

        JsonObject object = Json.object();
        object.add("type", item.getType().name());
        object.add("amount", item.getAmount());

        ItemMeta meta = item.getItemMeta();
        // With no meta only type and amount are written. fromJson takes the same shortcut when the
        // material has no meta.
        if (meta == null) return object;

        if (meta.hasDisplayName()) object.add("name", meta.getDisplayName());

        // An empty lore list is still written, as an empty array, and comes back as empty lore
        // rather than none.
        if (meta.getLore() != null) {
            JsonArray lore = Json.array();
            meta.getLore().forEach(lore::add);
            object.add("lore", lore);
        }

        JsonArray flags = Json.array();
        for (ItemFlag flag : meta.getItemFlags()) {
            flags.add(flag.name());
        }
        // Flags and tags are always written, even as empty arrays.
        object.add("flags", flags);

        JsonArray tags = Json.array();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        for (NamespacedKey key : container.getKeys()) {
            String value;
            try {
                value = container.get(key, PersistentDataType.STRING);
            } catch (IllegalArgumentException e) {
                // Only text values are kept; a tag of another type is left out.
                continue;
            }
            if (value == null) continue;

            JsonObject tag = Json.object();
            tag.add("namespace", key.getNamespace());
            tag.add("key", key.getKey());
            tag.add("value", value);
            tags.add(tag);
        }
        object.add("tags", tags);

        return object;
    }

    /**
     * Reads one slot written by toJson.
     */
    @SuppressWarnings("deprecation")
    private static ItemStack fromJson(JsonValue value) {
        if (value.isNull()) return null;

        JsonObject object = value.asObject();
        // amount falls back to 1 when the field is absent. An unknown material name makes valueOf
        // throw, which callers turn into IOException.
        ItemStack item = new ItemStack(Material.valueOf(object.get("type").asString()), object.getInt("amount", 1));

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        if (object.get("name") != null) meta.setDisplayName(object.get("name").asString());

        if (object.get("lore") != null) {
            List<String> lore = new ArrayList<>();
            object.get("lore").asArray().forEach(line -> lore.add(line.asString()));
            meta.setLore(lore);
        }

        if (object.get("flags") != null) {
            for (JsonValue flag : object.get("flags").asArray()) {
                // An unknown flag name throws here and fails the whole read.
                meta.addItemFlags(ItemFlag.valueOf(flag.asString()));
            }
        }

        if (object.get("tags") != null) {
            PersistentDataContainer container = meta.getPersistentDataContainer();
            for (JsonValue tagValue : object.get("tags").asArray()) {
                JsonObject tag = tagValue.asObject();
                NamespacedKey key = new NamespacedKey(tag.get("namespace").asString(), tag.get("key").asString());
                // Every tag comes back as STRING, matching the only type toJson keeps.
                container.set(key, PersistentDataType.STRING, tag.get("value").asString());
            }
        }

        // getItemMeta hands out a copy, so the changes above count only once set back on the item.
        item.setItemMeta(meta);
        return item;
    }
}
