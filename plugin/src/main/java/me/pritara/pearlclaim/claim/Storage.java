/*
 * Holds one claim's stored items: the constructor keeps the serialized content string,
 * buildInventory decodes it with ItemSerializer into a Bukkit inventory sized to the item count,
 * and serialize and cloneTo encode that inventory's current slots back into a string.
 * buildInventory has to run before cloneTo, serialize or getInventory, since they read the
 * inventory it sets, while getContent keeps returning the original string.
 */
package me.pritara.pearlclaim.claim;

import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.serializers.ItemSerializer;
import me.pritara.storage.Holdable;
import me.pritara.storage.SerializeType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Storage extends Holdable {
  private final String id;
  private final String content;
  private Inventory inventory;

  public Storage(String id, String content) {
    setUniqueID(id);
    this.id = id;
    this.content = content;
  }

  /**
   * Any exception while decoding or creating the inventory is logged with the claim id and stack
   * trace, and the inventory field is left as it was.
   */
  public void buildInventory() {
    try {
      ItemStack[] items = ItemSerializer.itemStackArrayFromBase64(content);
      Inventory inventory = Bukkit.createInventory(null, items.length, " ");
      for (int i = 0; i < items.length; i++) {
        if (items[i] != null) {
          inventory.setItem(i, items[i]);
        }
      }
      this.inventory = inventory;
    } catch (Exception e) {
      Console.sendMessage(
          LogType.ERROR,
          "Error encountered while trying to load the storage for the claim "
              + id
              + "...\n"
              + ExceptionUtils.getStackTrace(e));
    }
  }

  public void cloneTo(StorageHolder holder) {
    ItemStack[] stacks = new ItemStack[inventory.getSize()];
    for (int i = 0; i < stacks.length; i++) {
      stacks[i] = inventory.getItem(i);
    }
    holder.create(id, ItemSerializer.itemStackArrayToBase64(stacks));
  }

  @Override
  public Object serialize(SerializeType type) {
    // Other serialize types return null.
    if (type.equals(SerializeType.STRING)) {
      ItemStack[] stacks = new ItemStack[inventory.getSize()];
      for (int i = 0; i < stacks.length; i++) {
        stacks[i] = inventory.getItem(i);
      }
      return ItemSerializer.itemStackArrayToBase64(stacks);
    }
    return null;
  }

  public String getId() {
    return id;
  }

  public String getContent() {
    return content;
  }

  public Inventory getInventory() {
    return inventory;
  }
}
