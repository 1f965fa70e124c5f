// Stand-in of the Bukkit API, written for this project: the meta of a player head (plain values).
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;

public class SimpleSkullMeta extends SimpleItemMeta implements SkullMeta {
    private static final long serialVersionUID = 1L;

    private UUID ownerId;
    private transient OfflinePlayer owner;

    @Override
    public boolean fitsMaterial(Material material) {
        return material == Material.PLAYER_HEAD;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && ownerId == null;
    }

    @Override
    public boolean hasOwner() {
        return ownerId != null;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        if (owner == null && ownerId != null && Bukkit.getServer() != null) {
            owner = Bukkit.getOfflinePlayer(ownerId);
        }
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUniqueId();
        return true;
    }

    @Override
    public SimpleSkullMeta clone() {
        return (SimpleSkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(ownerId, ((SimpleSkullMeta) o).ownerId);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(ownerId);
    }
}
