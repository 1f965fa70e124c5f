// Stand-in of the Bukkit API, written for this project: a kind of generated structure, known by its key.
package org.bukkit.generator.structure;

import org.bukkit.NamespacedKey;

public abstract class Structure {
    /** The key, e.g. minecraft:village_plains. */
    public abstract NamespacedKey getKey();

    @Override
    public String toString() {
        return "Structure{" + getKey() + "}";
    }
}
