// Stand-in of the Bukkit API, written for this project: particle kinds (1.19 names).
package org.bukkit;

/**
 * This stub lists only some of Bukkit's particle kinds.
 */
public enum Particle {
    REDSTONE(DustOptions.class), DRIP_LAVA, DRIP_WATER, FLAME, SMOKE_NORMAL, CLOUD, HEART, VILLAGER_HAPPY,
    VILLAGER_ANGRY, CRIT, PORTAL, END_ROD, NOTE, SPELL_WITCH, TOTEM, EXPLOSION_NORMAL, BARRIER;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** The class of the extra data this particle takes (Void when none). */
    public Class<?> getDataType() {
        return dataType;
    }

    /** Colour and size of a REDSTONE (dust) particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) {
                throw new IllegalArgumentException("color");
            }
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
