// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        moveTo(x, y, z, 0, 0);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    /** Items made with this constructor start with no pickup delay, and nothing here gives them one. */
    public boolean hasPickUpDelay() { return false; }
}
