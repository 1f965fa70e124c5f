// Stand-in of the Bukkit API, written for this project: something that holds permissions.
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    /** Every permission set on this holder, with its value. */
    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
