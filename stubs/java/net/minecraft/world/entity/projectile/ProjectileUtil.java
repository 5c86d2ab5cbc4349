// Stand-in for Minecraft's ProjectileUtil: a mob's arrow starts at its eyes.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ProjectileUtil {
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrow, float velocity, @Nullable ItemStack weapon) {
        return new AbstractArrow(shooter.level(), shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }
}
