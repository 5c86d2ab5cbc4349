// Stand-in for Minecraft's Entity: position, rotation, motion, name, synced data and saving, in a flat empty world.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z, floorY;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, sprinting, removed, customNameVisible;
    public boolean horizontalCollision;
    private Pose pose = Pose.STANDING;
    @Nullable private Component customName;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = new RandomSource();
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public void tick() { tickCount++; }

    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    /**
     * Here the eye height is always 0.85 of the height, which gives 1.53 for a player. Minecraft
     * uses each type's eye height, which is 1.62 for a player.
     */
    public double getEyeY() { return getY(0.85); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity; the height it is placed at is its floor from then on. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        floorY = y;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Moves by the given amount; nothing collides, and the floor stops a fall. */
    public void move(Vec3 by) {
        setPos(x + by.x, Math.max(floorY, y + by.y), z + by.z);
        onGround = y <= floorY;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }
    public float getBbWidth() { return getDefaultDimensions(pose).width(); }
    public float getBbHeight() { return getDefaultDimensions(pose).height(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(Entity other) {
        Vec3 between = position().subtract(other.position());
        return between.dot(between);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    protected void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public Vec3 getPassengerRidingPosition(Entity passenger) { return position().add(0, getBbHeight(), 0); }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        // Position is saved under X, Y and Z here. Minecraft saves it as a Pos list of three
        // doubles.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        // Only the name's plain text is stored. Minecraft stores the component serialized as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = tag.getUUID("UUID");
        // The current rotation is kept. Minecraft also reads Rotation, Motion and other saved
        // state.
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), yRot, xRot);
        if (tag.contains("CustomName", 8)) setCustomName(Component.literal(tag.getString("CustomName")));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
}
