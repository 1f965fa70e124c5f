// Stand-in for Vault's net.milkbowl.vault.permission.Permission: the permission service other plug-ins
// use; the stand-in provider is standin.plugins.StandInPermission.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;

public abstract class Permission {

    /** Whether the player, online or not, holds the node (world may be null: any world). */
    public abstract boolean playerHas(String world, OfflinePlayer player, String permission);
}
