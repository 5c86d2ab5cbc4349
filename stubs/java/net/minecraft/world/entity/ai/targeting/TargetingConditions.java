// Stand-in for Minecraft's TargetingConditions: a target must be alive and not the attacker itself.
package net.minecraft.world.entity.ai.targeting;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = new TargetingConditions();

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) { return target != attacker && target.isAlive(); }
}
