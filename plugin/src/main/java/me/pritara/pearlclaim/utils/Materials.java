package me.pritara.pearlclaim.utils;

import java.util.Locale;

import org.bukkit.Material;

/**
 * Turns material names read from files into materials.
 */
public class Materials {

    /**
     * Used for a name that is empty, missing or no material.
     */
    private static final Material FALLBACK = Material.STONE;

    /**
     * Finds a material by name, ignoring case and surrounding spaces.
     *
     * @param name the material's name, such as "DIAMOND_BLOCK".
     * @return the material, or STONE when there is none of that name.
     */
    public static Material getMaterial(String name) {
        if (name == null || name.isBlank()) return FALLBACK;
        try {
            // valueOf needs the exact constant name, hence the trim and upper case; Locale.ROOT
            // keeps the case change the same under any default locale.
            return Material.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return FALLBACK;
        }
    }
}
