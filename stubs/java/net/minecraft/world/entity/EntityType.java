// Stand-in for Minecraft's EntityType: how to create an entity and its size; the vanilla types the host creates.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, EntityDimensions.fixed(0.6f, 1.8f));
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(null, EntityDimensions.fixed(0.25f, 0.25f));
    public static final EntityType<AbstractArrow> ARROW = new EntityType<>(null, EntityDimensions.fixed(0.5f, 0.5f));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>(null, EntityDimensions.fixed(0.5f, 0.5f));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    /**
     * The vanilla types above have no factory, so create fails on them with a
     * NullPointerException. In Minecraft it returns a new entity.
     */
    public T create(Level level) { return factory.create(this, level); }
    public EntityDimensions getDimensions() { return dimensions; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        /**
         * The id is ignored and the size is always 0.6 by 1.8.
         */
        public EntityType<T> build(String id) { return new EntityType<>(factory, EntityDimensions.fixed(0.6f, 1.8f)); }
    }
}
