// Stand-in for Minecraft's TargetGoal: keeps a live target; stopping clears it.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    /**
     * mustSee is ignored here; Minecraft's uses it for line-of-sight checks.
     */
    public TargetGoal(Mob mob, boolean mustSee) { this.mob = mob; }

    @Override public boolean canContinueToUse() { return mob.getTarget() != null && mob.getTarget().isAlive(); }
    @Override public void stop() { mob.setTarget(null); }

    protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.test(mob, target);
    }
}
