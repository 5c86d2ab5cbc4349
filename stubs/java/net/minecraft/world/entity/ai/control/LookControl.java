// Stand-in for Minecraft's LookControl: on its tick, turns the mob's yaw and head toward the point set.
package net.minecraft.world.entity.ai.control;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    @Nullable private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYRotSpeed, float maxXRotSpeed) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), maxYRotSpeed, maxXRotSpeed);
    }

    /**
     * Both speeds are ignored. Minecraft turns head yaw and pitch by at most these degrees per
     * tick.
     */
    public void setLookAt(double x, double y, double z, float maxYRotSpeed, float maxXRotSpeed) { wanted = new Vec3(x, y, z); }

    public void tick() {
        if (wanted == null) return;
        Vec3 to = wanted.subtract(mob.position());
        mob.setYRot((float) (Mth.atan2(to.z, to.x) * (180.0 / Math.PI)) - 90.0f);
        mob.yHeadRot = mob.getYRot();
        wanted = null;
    }
}
