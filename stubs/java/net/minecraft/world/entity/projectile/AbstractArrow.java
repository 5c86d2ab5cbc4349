// Stand-in for Minecraft's AbstractArrow: an arrow and the motion it was shot with.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Entity {
    public AbstractArrow(Level level, double x, double y, double z) {
        super(EntityType.ARROW, level);
        moveTo(x, y, z, 0, 0);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }
}
