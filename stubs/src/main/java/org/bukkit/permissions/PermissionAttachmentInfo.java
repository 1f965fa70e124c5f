// Stand-in of the Bukkit API, written for this project: one permission set on a holder, with its value.
package org.bukkit.permissions;

import java.util.Objects;

public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(Permissible permissible, String permission, boolean value) {
        this.permissible = permissible;
        // A null permissible is accepted, and a null permission throws NullPointerException.
        // Bukkit throws IllegalArgumentException for either.
        this.permission = Objects.requireNonNull(permission, "permission");
        this.value = value;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return permission + "=" + value;
    }
}
