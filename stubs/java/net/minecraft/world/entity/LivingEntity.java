// Stand-in for Minecraft's LivingEntity: attributes, health, hurt and death, equipment, item use, swinging and travel.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    public float yHeadRot;
    public float xxa, yya, zza;
    public boolean swinging;
    private int swingTime;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    /**
     * Only the upper bound is applied. Minecraft also clamps health at zero.
     */
    public void setHealth(float health) { this.health = Math.min(health, getMaxHealth()); }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }

    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        // The full amount is taken on every call. There is no armor, no invulnerability ticks and
        // no knockback, which Minecraft all applies.
        health -= amount;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.tickCount;
        }
        if (isAlive()) playSound(getHurtSound(source));
        else die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        playSound(getDeathSound());
    }

    /**
     * Only experience drops here. Minecraft also rolls the loot table and drops equipment.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) { dropExperience(source.getEntity()); }

    protected void dropExperience(@Nullable Entity killer) {
        int xp = getBaseExperienceReward();
        // The reward drops whoever made the kill, as a single orb. Minecraft needs a recent player
        // hit for most mobs and splits the reward over several orbs.
        if (xp > 0) level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), xp));
    }

    protected int getBaseExperienceReward() { return 0; }
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }

    private void playSound(@Nullable SoundEvent sound) {
        if (sound != null) level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), 1.0f, 1.0f);
    }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotOf(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotOf(hand), stack); }
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        usedHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public ItemStack getUseItem() { return useItem; }
    /**
     * This only stops use. Minecraft first calls the item's finishUsingItem, as when food is
     * eaten.
     */
    public void completeUsingItem() { stopUsingItem(); }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem()) {
            useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
            if (--useItemRemaining == 0) completeUsingItem();
        }
        if (swinging && ++swingTime >= 6) swinging = false;
        aiStep();
    }

    public void aiStep() {
        if (!level().isClientSide) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {}

    public void travel(Vec3 travelVector) {
        move(travelVector.add(getDeltaMovement()));
        Vec3 motion = getDeltaMovement();
        // There is no drag or friction. Minecraft also scales vertical motion by 0.98 and
        // horizontal motion by block friction.
        setDeltaMovement(motion.x, onGround() ? 0 : motion.y - 0.08, motion.z);
    }
}
