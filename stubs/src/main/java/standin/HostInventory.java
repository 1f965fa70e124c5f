// Stand-in Minecraft server of this project (the host): an inventory with real slots (chests, GUIs,
// anvils, container blocks). Stacks are copied in on setItem; getItem hands out the stored stack.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps stacks in a fixed array, copying them in on setItem but handing the stored stack itself
 * out of getItem, so edits to a returned stack change the slot. addItem first tops up similar
 * stacks and then fills empty slots, looking only at the first storageSize slots. removeItem and
 * contains look at every slot. getViewers finds players by scanning each online player's open
 * view.
 */
public class HostInventory implements Inventory {
    private final InventoryType type;
    private final String title;
    private final InventoryHolder holder;
    protected final ItemStack[] slots;
    private Material blockType;

    public HostInventory(InventoryType type, int size, String title, InventoryHolder holder) {
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    Material getBlockType() {
        return blockType;
    }

    void setBlock(Material blockType) {
        this.blockType = blockType;
    }

    /** The slots addItem and firstEmpty use. */
    protected int storageSize() {
        return slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null stack is skipped here, unlike Bukkit, which throws IllegalArgumentException
            // for a null element.
            if (item == null || item.getType().isAir()) {
                continue;
            }
            int amount = item.getAmount();
            int max = Math.max(1, item.getMaxStackSize());
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int move = Math.min(amount, max - there.getAmount());
                    there.setAmount(there.getAmount() + move);
                    amount -= move;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(amount, max));
                    slots[slot] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                continue;
            }
            int amount = item.getAmount();
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(item)) {
                    int take = Math.min(amount, there.getAmount());
                    there.setAmount(there.getAmount() - take);
                    amount -= take;
                    if (there.getAmount() <= 0) {
                        slots[slot] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSize(); slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public boolean contains(Material material) {
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack item = getItem(slot);
            if (item != null && item.getType() == material) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int slot = 0; slot < slots.length; slot++) {
            copy[slot] = getItem(slot);
        }
        return copy;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        Arrays.fill(slots, null);
        for (int slot = 0; slot < items.length; slot++) {
            setItem(slot, items[slot]);
        }
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public void clear(int index) {
        slots[index] = null;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (getItem(slot) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<HumanEntity> getViewers() {
        List<HumanEntity> viewers = new ArrayList<>();
        if (Bukkit.getServer() != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                HostView view = ((HostPlayer) player).getOpenView();
                if (view != null && (view.getTopInventory() == this || view.getBottomInventory() == this)) {
                    viewers.add(player);
                }
            }
        }
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    @Override
    public String toString() {
        return "HostInventory{" + type + " \"" + title + "\" " + slots.length + "}";
    }
}
