// Stand-in of the Bukkit API, written for this project: a mob is about to appear in a world.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final SpawnReason spawnReason;

    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
        this.spawnReason = spawnReason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    /** Why the mob appears. */
    public enum SpawnReason {
        /**
         * Bukkit's list also has reasons such as SLIME_SPLIT and LIGHTNING.
         */
        NATURAL, JOCKEY, CHUNK_GEN, SPAWNER, EGG, SPAWNER_EGG, BREEDING, BUILD_IRONGOLEM, BUILD_SNOWMAN, VILLAGE_DEFENSE,
        VILLAGE_INVASION, PATROL, RAID, COMMAND, CUSTOM, DEFAULT
    }
}
