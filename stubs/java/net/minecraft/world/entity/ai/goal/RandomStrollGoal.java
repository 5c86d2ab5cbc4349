// Stand-in for Minecraft's RandomStrollGoal: never starts, as the empty world gives it nothing to do.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speed) {}

    @Override public boolean canUse() { return false; }
}
