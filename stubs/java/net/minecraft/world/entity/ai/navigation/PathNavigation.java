// Stand-in for Minecraft's PathNavigation: moves the mob straight toward a point at speed x MOVEMENT_SPEED per tick.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; }

    /** Paths to where the entity is now, as a computed path would. */
    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }

    /**
     * Always true; Minecraft's returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() { target = null; }
    public boolean isDone() { return target == null; }

    /**
     * Slides the mob straight there at fixed height; Minecraft's follows a computed path.
     */
    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        double distance = to.horizontalDistance(), step = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        mob.setYRot((float) (Mth.atan2(to.z, to.x) * (180.0 / Math.PI)) - 90.0f);
        mob.yHeadRot = mob.getYRot();
        if (distance <= step) {
            mob.setPos(target.x, mob.getY(), target.z);
            target = null;
        } else {
            mob.setPos(mob.getX() + to.x / distance * step, mob.getY(), mob.getZ() + to.z / distance * step);
        }
    }
}
