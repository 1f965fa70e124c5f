// Stand-in of the Bukkit API, written for this project: the item meta kept by ItemStack (plain values).
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.SimplePersistentDataContainer;

public class SimpleItemMeta implements ItemMeta, Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private SimplePersistentDataContainer container = new SimplePersistentDataContainer();

    /** A fresh meta suited to the material (a SkullMeta for player heads); null for air. */
    public static SimpleItemMeta forMaterial(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        return material == Material.PLAYER_HEAD ? new SimpleSkullMeta() : new SimpleItemMeta();
    }

    /** Whether this kind of meta belongs on the material. */
    public boolean fitsMaterial(Material material) {
        return !(material == Material.PLAYER_HEAD);
    }

    /** A meta of the kind the material uses, with this one's common values. */
    public SimpleItemMeta convertTo(Material material) {
        SimpleItemMeta target = forMaterial(material);
        if (target != null) {
            target.copyCommonFrom(this);
        }
        return target;
    }

    void copyCommonFrom(SimpleItemMeta other) {
        displayName = other.displayName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        customModelData = other.customModelData;
        flags = EnumSet.copyOf(other.flags);
        unbreakable = other.unbreakable;
        container = other.container.copy();
    }

    /** True when nothing is set. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && flags.isEmpty() && !unbreakable
                && container.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("No custom model data");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public SimpleItemMeta clone() {
        try {
            SimpleItemMeta copy = (SimpleItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SimpleItemMeta other = (SimpleItemMeta) o;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && flags.equals(other.flags)
                && unbreakable == other.unbreakable && container.equals(other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, flags, unbreakable, container);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", lore=" + lore + ", flags=" + flags + ", data=" + container + "}";
    }
}
