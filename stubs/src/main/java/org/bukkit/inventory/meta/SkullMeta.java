// Stand-in of the Bukkit API, written for this project: the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();

    OfflinePlayer getOwningPlayer();

    /** Sets whose head this is; returns true. */
    boolean setOwningPlayer(OfflinePlayer owner);
}
