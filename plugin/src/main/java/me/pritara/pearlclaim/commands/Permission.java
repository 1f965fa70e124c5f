/*
 * Permission nodes as constants; value() returns each node's string.
 */
package me.pritara.pearlclaim.commands;

public enum Permission {

    PEARLCLAIM_ADMIN("pearlclaim.admin");

    private String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    public String value() {
        return permission;
    }

}
