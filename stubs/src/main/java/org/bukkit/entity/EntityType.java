// Stand-in of the Bukkit API, written for this project: entity kinds, with the interface each one implements.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), DROPPED_ITEM(Item.class),
    ARROW(Projectile.class), SPECTRAL_ARROW(Projectile.class), TRIDENT(Projectile.class), SNOWBALL(Projectile.class),
    EGG(Projectile.class), FIREBALL(Projectile.class),
    ZOMBIE(Monster.class), SKELETON(Monster.class), CREEPER(Monster.class), SPIDER(Monster.class),
    ENDERMAN(Monster.class), WITCH(Monster.class), PILLAGER(Monster.class), HUSK(Monster.class),
    COW(LivingEntity.class), PIG(LivingEntity.class), SHEEP(LivingEntity.class), CHICKEN(LivingEntity.class),
    HORSE(LivingEntity.class), VILLAGER(LivingEntity.class), WOLF(LivingEntity.class), CAT(LivingEntity.class),
    PRIMED_TNT(Entity.class), ITEM_FRAME(Entity.class), PAINTING(Entity.class), BOAT(Entity.class),
    MINECART(Entity.class), EXPERIENCE_ORB(Entity.class), UNKNOWN(null);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    /** The interface entities of this type implement (Monster for hostile mobs, LivingEntity for others). */
    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return entityClass != null && LivingEntity.class.isAssignableFrom(entityClass);
    }

    public boolean isSpawnable() {
        // Any type with a class except PLAYER counts as spawnable here, while Bukkit sets this
        // flag for each type.
        return entityClass != null && this != PLAYER;
    }
}
