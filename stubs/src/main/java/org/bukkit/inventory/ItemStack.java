// Stand-in of the Bukkit API, written for this project: a stack of items (material, amount, meta).
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SimpleItemMeta;

public class ItemStack implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private Material type;
    private int amount;
    private SimpleItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    /** A copy of the other stack. */
    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount());
        if (stack.meta != null) {
            this.meta = stack.meta.clone();
        }
    }

    public Material getType() {
        return type;
    }

    /** Changes the material; the meta is kept unless it does not fit the new material. */
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        if (meta != null && !meta.fitsMaterial(type)) {
            meta = meta.convertTo(type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the meta (a fresh one when none was set); null for air. Changes need setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return SimpleItemMeta.forMaterial(type);
    }

    /** Stores a copy of the meta (null clears it); false when the meta cannot go on this material. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!(itemMeta instanceof SimpleItemMeta) || type.isAir()) {
            return false;
        }
        SimpleItemMeta copy = ((SimpleItemMeta) itemMeta).clone();
        meta = copy.fitsMaterial(type) ? copy : copy.convertTo(type);
        return true;
    }

    /** Same material and same meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && Objects.equals(effectiveMeta(), stack.effectiveMeta());
    }

    private SimpleItemMeta effectiveMeta() {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) {
                copy.meta = meta.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
