// Stand-in for Minecraft's Sensing: in the empty world every entity is in sight.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    public Sensing(Mob mob) {}

    public boolean hasLineOfSight(Entity entity) { return true; }
}
