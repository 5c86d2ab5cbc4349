// Stand-in for Minecraft's Mob: goals and targets, navigation, look control, sensing, loot pickup and spawning hooks.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    private final PathNavigation navigation;
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    @Nullable private LivingEntity target;
    @Nullable private MobSpawnType spawnType;
    private boolean canPickUpLoot, noAi, aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = createNavigation(level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK, 0.0);
    }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }
    public int getMaxHeadXRot() { return 40; }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    @Override protected int getBaseExperienceReward() { return xpReward; }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Minecraft also adds a random follow range bonus here and may make the mob left-handed.
        this.spawnType = spawnType;
        return data;
    }

    @Nullable public MobSpawnType getSpawnType() { return spawnType; }
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) { return true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public boolean requiresCustomPersistence() { return false; }

    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean doHurtTarget(Entity target) {
        // Only the attack damage attribute is dealt. Minecraft also adds weapon bonuses and
        // knockback.
        return target instanceof LivingEntity living && living.hurt(new DamageSource(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    protected void pickUpItem(ItemEntity itemEntity) {}
    protected void onItemPickup(ItemEntity itemEntity) {}

    @Override
    protected void serverAiStep() {
        // Sensing is not ticked here, nor are any move or jump controls. Minecraft ticks them on
        // each step.
        if (noAi) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // There is no mobGriefing game rule check here. Minecraft picks up loot only when that
        // rule is on.
        if (level().isClientSide || !canPickUpLoot || !isAlive()) return;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.0, 1.0),
                item -> !item.hasPickUpDelay() && !item.getItem().isEmpty())) {
            pickUpItem(item);
        }
    }
}
