// Stand-in for Minecraft's ExperienceOrb: dropped experience and its value.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        moveTo(x, y, z, 0, 0);
        this.value = value;
    }
}
