// Stand-in for Minecraft's GroundPathNavigation; the empty world has no water or doors, so its options change nothing.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanFloat(boolean canFloat) {}
    public void setCanOpenDoors(boolean canOpenDoors) {}
}
