/*
 * Claim flags, each paired with a default value and the permission node a player needs to use it.
 * playerCanUse decides access, and getDefaultValue exposes the value set per constant.
 */
package me.pritara.pearlclaim.flags;

import org.bukkit.entity.Player;

public enum FlagType {

    PVP(false, "pearlclaim.flag.pvp"),
    HOSTILE_SPAWNING(true, "pearlclaim.flag.hostile_spawning"),

    PEACEFUL_SPAWNING(true, "pearlclaim.flag.peaceful_spawning"),

    CROP_GROWTH(true, "pearlclaim.flag.crop_growth"),

    INTERACT(false, "pearlclaim.flag.interact"),

    CONTAINERS(false, "pearlclaim.flag.containers"),

    EXPLOSIONS(false, "pearlclaim.flag.explosions"),

    ENTITY_INTERACT(false, "pearlclaim.flag.entity_interact"),

    WATER_FLOW(true, "pearlclaim.flag.water_flow"),

    LAVA_FLOW(true, "pearlclaim.flag.lava_flow"),

    SET_HOME(true, "pearlclaim.flag.set_home"),

    PVE(true, "pearlclaim.flag.pve")
    ;

    /**
     * True for HOSTILE_SPAWNING, PEACEFUL_SPAWNING, CROP_GROWTH, WATER_FLOW, LAVA_FLOW, SET_HOME
     * and PVE; false for the other five.
     */
    private final boolean defaultValue;
    private final String permission;

    FlagType(boolean defaultValue, String permission) {
        this.defaultValue = defaultValue;
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Access is granted through either the wildcard node "pearlclaim.flag.*" or
     * "pearlclaim.admin", or else the flag's own node. For example, PVP needs
     * "pearlclaim.flag.pvp" only when the player holds neither of the first two.
     */
    public boolean playerCanUse(Player player) {
        if (player.hasPermission("pearlclaim.flag.*") || player.hasPermission("pearlclaim.admin")) {
            return true;
        }

        return player.hasPermission(this.permission);
    }

    public boolean getDefaultValue() {
        return this.defaultValue;
    }

}
