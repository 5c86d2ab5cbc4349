/*
 * Implements a player-like mob that adopts the first player it sees with line of sight within 40
 * blocks, copying that player's name and skin, and then sits, follows or fights according to a
 * mode the owner cycles by right-clicking it. Each tick, aiStep tames if still unclaimed, drops
 * targets that are allies or are held while sitting, re-equips the best gear from a 36-slot
 * inventory every 40 ticks, and drives the shield. With a target it picks strafe and forward
 * desires, smooths them, and travel() adds them to movement. Ranged combat runs from aiStep rather
 * than from a goal, and it spends arrows from the inventory. Skin, blocking and mode are synced
 * entity data, while inventory, identity, owner and mode are written to NBT and restored on load.
 */
package com.belrovel.echoclones.entity;

import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Synced fields below carry what clients need to see (skin, blocking, mode). The plain fields are
 * server state for ownership, identity, strafing, cooldowns and the equip throttle.
 */
public class EchoEntity extends PathfinderMob {

    /* =========================================================
     * Behaviour modes
     * ========================================================= */
    public enum BehaviourMode { SIT, FOLLOW, ATTACK }

    /* =========================================================
     * Inventory — 36 slots
     * ========================================================= */
    public final SimpleContainer inventory = new SimpleContainer(36);
    /**
     * Inclusive bounds used by every scan loop with i <= INV_END, so 0..35 covers all 36 slots.
     * Save, load, death drops and clearEmptyStacks use getContainerSize() instead.
     */
    private static final int INV_START = 0;
    private static final int INV_END   = 35;

    /* =========================================================
     * Synced data
     * ========================================================= */
    private static final EntityDataAccessor<Boolean> DATA_BLOCKING      = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set when the echo is tamed, by applyProfileSkin, and on load from FirstSeenUUID, so clients
     * can tell whose skin to show.
     */
    private static final EntityDataAccessor<String>  DATA_SKIN_UUID     = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_SKIN_SLIM     = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Stores the raw Base64 "textures" property value exactly as received. Only the slim flag is
     * derived from it on the server.
     */
    private static final EntityDataAccessor<String>  DATA_SKIN_TEXTURE  = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.STRING);
    /**
     * Holds a BehaviourMode ordinal. getMode maps any out-of-range value to FOLLOW.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE          = SynchedEntityData.defineId(EchoEntity.class, EntityDataSerializers.INT);

    /**
     * Null means untamed. getOwner, isAlliedWith, the owner goals and mobInteract all treat null
     * as "no owner". It starts equal to the first-seen player but setOwnerDirectly can change it
     * without touching the skin identity.
     */
    private UUID    ownerUUID              = null;
    private UUID    firstSeenPlayerUUID    = null;
    private String  firstSeenPlayerName    = null;
    private boolean firstSeenPlayerSlim    = false;
    /**
     * Stops a second profile-fetch thread from starting while one is running. The worker clears it
     * on every exit path: null profile, exception, or after applying textures on the server
     * thread.
     */
    private boolean skinFetchPending       = false;

    /* =========================================================
     * Strafe system
     * ========================================================= */
    private float lateralVelocity = 0f;
    /**
     * Smoothed forward/back push that follows forwardDesire at 10% of the gap per tick in aiStep.
     */
    private float forwardBias     = 0f;
    /**
     * Raw targets picked by tickLocomotionDesires. lateralVelocity and forwardBias ease toward
     * them, so a new desire never causes an instant direction flip.
     */
    private float lateralDesire  = 0f;
    private float forwardDesire  = 0f;
    /**
     * Count down once per targeted tick. A new desire is rolled only when a timer reaches zero or
     * below, so each choice is held for a number of ticks.
     */
    private int   lateralHoldTimer = 0;
    private int   forwardHoldTimer = 0;
    /**
     * jumpCooldown is the minimum gap between any two jumps. combatJumpWait is an extra, longer
     * gap only for the two random combat jumps. shieldCooldown keeps the shield lowered after a
     * successful block.
     */
    private int   jumpCooldown   = 0;
    private int   combatJumpWait = 0;
    private int   shieldCooldown = 0;

    /**
     * Ticks spent drawing inside the bow window. A shot fires at 20 if line of sight holds, and
     * the counter resets to 0 on every exit from ranged mode.
     */
    private int bowChargeTimer = 0;

    // Equip throttle — run doEquip once every 40 ticks
    private int equipTimer = 0;

    // Pending strafe values added to the travel vector in travel().
    private float pendingStrafe  = 0f;
    /**
     * Pending values written at the end of every aiStep from the smoothed strafe state and read
     * once by travel().
     */
    private float pendingForward = 0f;

    // Bow range and the minimum distance below which melee is used instead of arrows
    private static final double BOW_RANGE_SQ  = 400.0; // 20 blocks
    /**
     * Both limits are squared so they can be compared directly with distanceToSqr without a square
     * root. Ranged fighting happens strictly between 6 and 20 blocks.
     */
    private static final double BOW_MIN_SQ    = 36.0;  // 6 blocks — below this, melee not arrows
    /**
     * Not squared. It inflates the bounding box on every side, so the item search covers a box,
     * and its corners reach further than 32 blocks.
     */
    private static final double ITEM_SEEK_RANGE = 32.0;

    /* =========================================================
     * Construction
     * ========================================================= */
    public EchoEntity(EntityType<EchoEntity> type, Level world) {
        super(type, world);
        // Experience dropped on death through dropExperience in dropAllDeathLoot.
        this.xpReward = 5;
        this.setNoAi(false);
        // Turns on the vanilla Mob loot pickup, which is what routes touched item entities into
        // the pickUpItem override below.
        this.setCanPickUpLoot(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BLOCKING,      false);
        builder.define(DATA_SKIN_UUID,     "");
        builder.define(DATA_SKIN_SLIM,     false);
        builder.define(DATA_SKIN_TEXTURE,  "");
        // A new echo starts in FOLLOW, so once tamed it trails its owner without any interaction.
        builder.define(DATA_MODE,          BehaviourMode.FOLLOW.ordinal());
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        GroundPathNavigation nav = new GroundPathNavigation(this, level);
        // Lets paths continue through water; FloatGoal keeps it at the surface while it swims.
        nav.setCanFloat(true);
        // Makes the path finder treat doors as passable nodes when it plans routes.
        nav.setCanOpenDoors(true);
        return nav;
    }

    /* =========================================================
     * Owner / allegiance
     * ========================================================= */
    public UUID getOwnerUUID() { return ownerUUID; }
    public Player getOwner() {
        // Searches only this level's players, so an owner who is offline or in another dimension
        // reads as null. Following, defending and assisting then stop until the owner is back.
        if (ownerUUID == null) return null;
        return level().getPlayerByUUID(ownerUUID);
    }
    public boolean isTamed() { return ownerUUID != null; }

    public boolean isAlliedWith(LivingEntity entity) {
        // An untamed echo is allied with nobody, not even another untamed echo, because a null
        // owner would otherwise match a null owner.
        if (ownerUUID == null) return false;
        if (entity instanceof Player p && ownerUUID.equals(p.getUUID())) return true;
        // Echoes sharing one owner UUID count as allies, so they never pick each other through the
        // target goals or the melee goal.
        if (entity instanceof EchoEntity other && ownerUUID.equals(other.ownerUUID)) return true;
        return false;
    }

    /* =========================================================
     * Owner taming — immediate skin + async fallback + nametag
     * ========================================================= */
    private void recordFirstSeenPlayer(Player player) {
        this.firstSeenPlayerUUID = player.getUUID();
        this.firstSeenPlayerName = player.getGameProfile().getName();
        // Taming and skin capture happen together. The first player seen becomes the owner.
        this.ownerUUID           = this.firstSeenPlayerUUID;

        // The UUID is synced before any texture work, so clients have an identity even while the
        // async fetch is still pending.
        entityData.set(DATA_SKIN_UUID,  firstSeenPlayerUUID.toString());

        applyFirstSeenNametag();

        // Clear any target now that the owner is set
        setTarget(null);

        // Build skin from the profile we already have; fall back to async
        // lookup only if the profile has no texture properties
        boolean gotTextures = trySyncTextureFromProfile(player.getGameProfile());
        // The profile on a live player usually already has textures. A network lookup is started
        // only when it does not.
        if (!gotTextures) {
            startAsyncProfileFill(player.getUUID(), player.getGameProfile().getName());
        }
    }

    /**
     * Extract skin texture from a GameProfile that already has properties filled.
     * Returns true if textures were present and applied, false if we need an API fallback.
     */
    private boolean trySyncTextureFromProfile(GameProfile profile) {
        // Reads the "textures" entries from the profile's property multimap. With no entries, the
        // caller falls back to the async lookup.
        Collection<Property> props = profile.getProperties().get("textures");
        if (props == null || props.isEmpty()) return false;

        // Only the first property with a non-empty value is used. The method returns inside the
        // loop, so later entries are ignored.
        for (Property prop : props) {
            String value = prop.value();
            if (value == null || value.isEmpty()) continue;

            // The value decodes to JSON, and textures.SKIN.metadata.model equal to "slim" selects
            // the slim arm model. A missing key or any parse exception leaves slim false, but the
            // raw value is still stored and true is returned.
            boolean slim = false;
            try {
                String decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                JsonObject root     = JsonParser.parseString(decoded).getAsJsonObject();
                JsonObject textures = root.getAsJsonObject("textures");
                if (textures != null && textures.has("SKIN")) {
                    JsonObject skin = textures.getAsJsonObject("SKIN");
                    if (skin.has("metadata")) {
                        JsonObject meta = skin.getAsJsonObject("metadata");
                        if (meta.has("model"))
                            slim = "slim".equals(meta.get("model").getAsString());
                    }
                }
            } catch (Exception ignored) {}

            // Kept in a field as well as synced so addAdditionalSaveData can write it as
            // FirstSeenSlim.
            this.firstSeenPlayerSlim = slim;
            entityData.set(DATA_SKIN_SLIM,     slim);
            entityData.set(DATA_SKIN_TEXTURE,  value);
            return true;
        }
        return false;
    }

    /**
     * Async fallback — only runs if trySyncTextureFromProfile found no properties.
     */
    private void startAsyncProfileFill(UUID uuid, String name) {
        // Runs only on the server and only while no fetch is pending. Otherwise the call does
        // nothing.
        if (skinFetchPending || level().isClientSide) return;
        if (!(level() instanceof ServerLevel serverLevel)) return;

        skinFetchPending = true;

        // fetchProfile blocks on a network request, so it runs on its own thread to keep the
        // server tick from stalling.
        Thread t = new Thread(() -> {
            try {
                var result = serverLevel.getServer()
                        .getSessionService()
                        .fetchProfile(uuid, true);
                GameProfile filled = result.profile();
                // A missing profile ends the attempt with nothing applied. The flag is cleared so
                // it no longer blocks a later call.
                if (filled == null) { skinFetchPending = false; return; }

                // Entity data must be changed on the server thread, so the result is handed back
                // through the server's task queue rather than applied here.
                serverLevel.getServer().execute(() -> {
                    trySyncTextureFromProfile(filled);
                    skinFetchPending = false;
                });
            } catch (Exception e) {
                skinFetchPending = false;
            }
        }, "echo-profile-fill-" + uuid.toString().substring(0, 8));
        // Daemon, so a lookup still waiting on the network cannot keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Show the first-seen player's name as a visible nametag above the Echo.
     */
    private void applyFirstSeenNametag() {
        // Returns without touching the name when no name was captured, for example after loading a
        // save whose FirstSeenName was empty.
        if (firstSeenPlayerName == null || firstSeenPlayerName.isEmpty()) return;
        // The flag tells the setCustomName override not to hide this name. It must be reset right
        // after, or later renames would stay visible too.
        settingFirstSeenName = true;
        setCustomName(Component.literal(firstSeenPlayerName));
        settingFirstSeenName = false;
        // Names set here stay visible; other custom names are hidden by setCustomName
        setCustomNameVisible(true);
    }

    /**
     * Guard read by setCustomName. Only applyFirstSeenNametag, applyProfileSkin and
     * applyCustomNameOnly set it, each for exactly one call.
     */
    private boolean settingFirstSeenName = false;

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Any rename made without the guard flag, such as a vanilla rename through setCustomName,
        // keeps the text but hides the tag.
        if (!settingFirstSeenName) setCustomNameVisible(false);
    }

    /* =========================================================
     * Accessors — skin + persistence
     * ========================================================= */
    public String  getSkinUUIDString()    { return entityData.get(DATA_SKIN_UUID); }
    public boolean isSkinSlim()           { return entityData.get(DATA_SKIN_SLIM); }
    public String  getSkinTextureValue()  { return entityData.get(DATA_SKIN_TEXTURE); }
    public UUID    getFirstSeenPlayerUUID() { return firstSeenPlayerUUID; }
    public String  getFirstSeenPlayerName() { return firstSeenPlayerName; }

    /**
     * Changes who commands the echo without changing its skin, name or first-seen identity. Both
     * are saved separately, as OwnerUUID and FirstSeenUUID.
     */
    public void setOwnerDirectly(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** Apply a freshly-fetched GameProfile + display name to this entity's visuals. */
    public void applyProfileSkin(GameProfile profile, String displayName) {
        // Replaces the displayed identity but not the owner. The skin and slim flag change only if
        // this profile carries textures, because this path has no async fallback.
        this.firstSeenPlayerUUID = profile.getId();
        this.firstSeenPlayerName = displayName;
        // Assumes the profile has an id, since toString() is called on it directly.
        entityData.set(DATA_SKIN_UUID, profile.getId().toString());
        trySyncTextureFromProfile(profile);
        settingFirstSeenName = true;
        setCustomName(Component.literal(displayName));
        settingFirstSeenName = false;
        setCustomNameVisible(true);
    }

    /** Set just the custom name without touching entity identity. */
    public void applyCustomNameOnly(String name) {
        // Same visible-name handling as applyFirstSeenNametag, but firstSeenPlayerName is left
        // alone, so a reload restores the first-seen name instead.
        settingFirstSeenName = true;
        setCustomName(Component.literal(name));
        settingFirstSeenName = false;
        setCustomNameVisible(true);
    }

    /* =========================================================
     * Behaviour mode
     * ========================================================= */
    public BehaviourMode getMode() {
        int ord = entityData.get(DATA_MODE);
        BehaviourMode[] vals = BehaviourMode.values();
        // A bad synced ordinal falls back to FOLLOW rather than throwing.
        return (ord >= 0 && ord < vals.length) ? vals[ord] : BehaviourMode.FOLLOW;
    }
    public void setMode(BehaviourMode mode) {
        entityData.set(DATA_MODE, mode.ordinal());
        // SIT stops the path, clears the target and poses immediately, without waiting for SitGoal
        // to start. FOLLOW also clears the target, while ATTACK keeps any current one.
        if (mode == BehaviourMode.SIT) {
            getNavigation().stop();
            setTarget(null);
            setPose(Pose.SITTING);
        } else {
            setPose(Pose.STANDING);
            if (mode == BehaviourMode.FOLLOW) setTarget(null);
        }
    }
    public boolean isSitting()    { return getMode() == BehaviourMode.SIT; }
    public boolean isFollowing()  { return getMode() == BehaviourMode.FOLLOW; }
    public boolean isAggressive() { return getMode() == BehaviourMode.ATTACK; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner cycles modes, and only on the server. Other players, or the client side,
        // fall through to the default interaction.
        if (!level().isClientSide && ownerUUID != null && ownerUUID.equals(player.getUUID())) {
            BehaviourMode[] modes = BehaviourMode.values();
            // Moves one step through the enum and wraps around. From FOLLOW (1) the next is 2,
            // ATTACK; from ATTACK (2), (2+1)%3 = 0 gives SIT.
            BehaviourMode next = modes[(getMode().ordinal() + 1) % modes.length];
            setMode(next);
            String label = switch (next) {
                case SIT    -> "Sit";
                case FOLLOW -> "Follow";
                case ATTACK -> "Attack";
            };
            // true sends the text to the action bar above the hotbar instead of chat.
            player.displayClientMessage(Component.literal("Echo Mode: " + label), true);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /* =========================================================
     * Goals
     * ========================================================= */
    @Override
    protected void registerGoals() {
        super.registerGoals();

        // Lower numbers run first. Defending the owner beats assisting the owner, and both beat
        // the generic target search.
        this.targetSelector.addGoal(1, new DefendOwnerGoal(this));
        this.targetSelector.addGoal(2, new AssistOwnerGoal(this));
        // Rechecks about once every 10 ticks, needs line of sight, and ignores reachability. The
        // predicate admits candidates only in ATTACK mode and never the owner or its echoes.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
                true, false, (e) -> getMode() == BehaviourMode.ATTACK &&
                !isAlliedWith(e) && !(e instanceof Player p && ownerUUID != null && ownerUUID.equals(p.getUUID()))));

        this.goalSelector.addGoal(0, new FloatGoal(this));
        // SitGoal holds MOVE, LOOK, JUMP and TARGET, so while sitting it blocks every lower goal
        // that needs any of those flags.
        this.goalSelector.addGoal(1, new SitGoal(this));
        // Item seeking outranks following, so an upgrade within range pulls the echo away from its
        // owner until it is reached or dropped.
        this.goalSelector.addGoal(2, new SeekItemGoal(this));
        // The 1.2 speed is discarded by this goal's constructor. Movement uses its own WALK_SPEED
        // and SPRINT_SPEED.
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.2, 4.0f, 12.0f));
        this.goalSelector.addGoal(4, new EchoMeleeGoal(this, 1.2, true));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 16.0f, 1.0f));
        // Looks at any living entity within 12 blocks when nothing higher needs the LOOK flag.
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, LivingEntity.class, 12.0f));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /* =========================================================
     * FollowOwnerGoal — starts beyond maxDist, stops within minDist
     * ========================================================= */
    private static class FollowOwnerGoal extends Goal {
        private final EchoEntity echo;
        private final float minDist;
        private final float maxDist;
        private int repathTimer = 0;

        /**
         * Compared squared in tick(), so sprinting starts once the owner is more than 8 blocks
         * away.
         */
        private static final float SPRINT_DIST = 8.0f;
        private static final double WALK_SPEED  = 1.2;
        private static final double SPRINT_SPEED = 1.6;

        /**
         * The speed parameter exists only to match the call site. tick() picks the speed from
         * distance instead.
         */
        FollowOwnerGoal(EchoEntity echo, double ignoredSpeed, float minDist, float maxDist) {
            this.echo    = echo;
            this.minDist = minDist;
            this.maxDist = maxDist;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Start and stop thresholds differ, which stops the echo from twitching at one edge. With
         * 4 and 12, an owner 10 blocks away does not start the goal, one 13 blocks away does, and
         * the echo then keeps walking until it is within 4 blocks.
         */
        public boolean canUse() {
            Player owner = echo.getOwner();
            // Any target wins over following. Combat goals and aiStep control movement while a
            // target exists.
            if (owner == null || echo.getTarget() != null) return false;
            if (echo.getMode() != BehaviourMode.FOLLOW) return false;
            // Only start moving once we're beyond maxDist
            return echo.distanceToSqr(owner) > (double) maxDist * maxDist;
        }

        public boolean canContinueToUse() {
            Player owner = echo.getOwner();
            if (owner == null || echo.getTarget() != null) return false;
            if (echo.getMode() != BehaviourMode.FOLLOW) return false;
            return echo.distanceToSqr(owner) > (double) minDist * minDist;
        }

        public void start() { repathTimer = 0; }
        /**
         * Sprint is cleared when following ends. aiStep also clears it once the path is done and
         * no target exists.
         */
        public void stop()  { echo.setSprinting(false); }

        public void tick() {
            Player owner = echo.getOwner();
            if (owner == null) return;

            echo.getLookControl().setLookAt(owner, 10.0f, echo.getMaxHeadXRot());

            double distSq  = echo.distanceToSqr(owner);
            boolean sprint = distSq > SPRINT_DIST * SPRINT_DIST;
            echo.setSprinting(sprint);

            // Since start() zeroes the counter and it increments before the test, the first moveTo
            // happens on the 10th tick of the goal, then every 10 ticks. On ticks 1 to 9 the echo
            // only turns toward the owner.
            if (++repathTimer % 10 == 0) {
                // Repath every 10 ticks
                echo.getNavigation().moveTo(owner, sprint ? SPRINT_SPEED : WALK_SPEED);
            }
        }
    }

    /* =========================================================
     * aiStep
     * ========================================================= */
    @Override
    public void aiStep() {
        // Vanilla AI, goal selection and movement run first, so everything below sees this tick's
        // goal results.
        super.aiStep();

        if (!level().isClientSide) {
            // Tame on first seen player in 40-block radius
            if (firstSeenPlayerUUID == null) {
                // Taming is attempted only while no first-seen player is recorded. A loaded save
                // that has FirstSeenUUID therefore never re-tames.
                Player nearest = level().getNearestPlayer(this, 40.0);
                if (nearest != null && this.getSensing().hasLineOfSight(nearest)) {
                    recordFirstSeenPlayer(nearest);
                }
            }

            // Clear allied/sitting targets
            LivingEntity currentTarget = getTarget();
            // Runs every tick after the goals, so any target a goal set that is an ally, or that
            // arrived while sitting, lasts at most one tick.
            if (currentTarget != null && (isAlliedWith(currentTarget) || isSitting())) {
                setTarget(null);
            }
        }

        // The cooldowns tick down regardless of target, so they expire while the echo is idle too.
        if (jumpCooldown    > 0) jumpCooldown--;
        if (shieldCooldown  > 0) shieldCooldown--;
        if (combatJumpWait  > 0) combatJumpWait--;

        // Equip throttled to once per 40 ticks (2 seconds)
        if (++equipTimer >= 40) {
            equipTimer = 0;
            doEquip();
        }

        // Runs every tick so the shield state follows swinging and bow use without delay.
        tickShield();

        LivingEntity target = getTarget();
        if (target != null) {
            // Desires are set before handleRangedAI runs, so a navigation stop in the bow window
            // overrides any flee or intercept path issued in this same tick.
            tickLocomotionDesires(target);
            handleRangedAI(target);
            // If using ranged but target has closed to melee range, switch
            if (isRangedWeapon(getMainHandItem()) && distanceToSqr(target) < BOW_MIN_SQ) {
                equipMeleeFromInventory();
            }
        } else {
            lateralDesire = 0f;
            forwardDesire = 0f;
            bowChargeTimer = 0;
            // An echo still on a path keeps the sprint FollowOwnerGoal set; a standing one drops it.
            if (isSprinting() && getNavigation().isDone()) setSprinting(false);
        }

        // Smooth the desired strafe; the result is added to the travel vector in travel()
        lateralVelocity += (lateralDesire - lateralVelocity) * 0.12f;
        forwardBias     += (forwardDesire - forwardBias) * 0.10f;
        // Tiny leftovers are snapped to zero so travel() sees both pending values as zero and
        // skips the strafe work.
        if (Math.abs(lateralVelocity) < 0.003f) lateralVelocity = 0f;
        if (Math.abs(forwardBias)     < 0.003f) forwardBias     = 0f;

        // Store as values consumed in travel()
        pendingStrafe  = lateralVelocity * 0.28f;
        pendingForward = forwardBias     * 0.22f;
    }

    /* =========================================================
     * Locomotion (called during aiStep)
     * ========================================================= */
    private void tickLocomotionDesires(LivingEntity target) {
        double distSq = distanceToSqr(target);
        double dist   = Math.sqrt(distSq);

        // bowMode needs a ranged weapon and a target strictly between 6 and 20 blocks, the same
        // window handleRangedAI and EchoMeleeGoal use.
        boolean bowMode  = isRangedWeapon(getMainHandItem())
                && distSq > BOW_MIN_SQ
                && distSq < BOW_RANGE_SQ;

        float healthFrac = this.getHealth() / this.getMaxHealth();
        // Flees below about one third of max health. At 20 max, 6 health (0.30) flees and 7 health
        // (0.35) does not.
        boolean fleeing  = healthFrac < 0.334f;

        // Smooth look toward target
        if (!fleeing) {
            // The pitch target aims eye to eye. Both angles ease 30% of the way each tick, and
            // pitch is clamped to ±30 degrees. Fleeing skips the turn so the body can face away.
            double dx = target.getX()                    - this.getX();
            double dy = target.getEyeY()                 - this.getEyeY();
            double dz = target.getZ()                    - this.getZ();
            double h  = Math.sqrt(dx * dx + dz * dz);
            // atan2 gives the angle from the +X axis. Subtracting 90 converts it to Minecraft yaw,
            // where 0 faces +Z.
            float wantYaw   = (float)(Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            float wantPitch = (float)-(Mth.atan2(dy, h)  * (180.0 / Math.PI));
            // Wrapping keeps the turn on the short side. A 90 degree gap turns 27 degrees this
            // tick, and 350 wraps to -10 and turns -3.
            this.setYRot(this.getYRot() + Mth.wrapDegrees(wantYaw - this.getYRot()) * 0.30f);
            this.yHeadRot = this.getYRot();
            this.setXRot(Mth.clamp(this.getXRot() + (wantPitch - this.getXRot()) * 0.30f, -30.0f, 30.0f));
        }

        // Lateral strafe — also used for sneaking up in bow mode
        if (--lateralHoldTimer <= 0) {
            // closenessFactor is 1 at distance 0 and 0 at 18 blocks or more. At 9 blocks it is
            // 0.5, so the hold is 10 + [0,15) + 17.5, about 27 to 42 ticks. Near targets therefore
            // re-roll strafe more often.
            float closenessFactor = (float) Mth.clamp(1.0 - dist / 18.0, 0.0, 1.0);
            lateralHoldTimer = (int)(10 + random.nextFloat() * 15 + (1f - closenessFactor) * 35);

            if (fleeing) {
                // Fleeing keeps only a small sideways wobble, at most 0.25 either way.
                lateralDesire = (random.nextBoolean() ? 1f : -1f) * (random.nextFloat() * 0.25f);
            } else if (bowMode) {
                // Sneak — prefer lateral movement over approaching
                lateralDesire = (random.nextBoolean() ? 1f : -1f) * (0.5f + random.nextFloat() * 0.5f);
            } else if (distSq < BOW_RANGE_SQ) {
                // Melee strafe
                float r = random.nextFloat();
                // Melee strafe draws: 55% stand straight, 23% light strafe at 0.30, 22% hard
                // strafe at 0.70, each side chosen by coin flip.
                if (r < 0.55f)      lateralDesire = 0f;
                else if (r < 0.78f) lateralDesire = (random.nextBoolean() ? 1f : -1f) * 0.30f;
                else                lateralDesire = (random.nextBoolean() ? 1f : -1f) * 0.70f;
            } else {
                // Beyond 20 blocks there is only a 20% chance of a slight 0.2 drift.
                lateralDesire = random.nextFloat() < 0.2f
                        ? (random.nextBoolean() ? 1f : -1f) * 0.2f : 0f;
            }
        }

        // Bow micro-management — keep distance, prefer lateral at optimal range
        if (--forwardHoldTimer <= 0) {
            // Forward choices are re-rolled every 6 to 19 ticks, faster than the lateral hold.
            forwardHoldTimer = 6 + random.nextInt(14);
            // Fleeing leaves forward motion to the flee path below.
            if (fleeing) {
                forwardDesire = 0f;
            } else if (bowMode) {
                // Too close (<~7.1 blocks): back off
                // Too far (>~16.7 blocks): close in
                // In between: mostly stop, strafe
                if (distSq < 50.4)       forwardDesire = -0.9f; // back up
                else if (distSq > 280.0) forwardDesire =  0.4f; // close gap
                else                     forwardDesire = (random.nextFloat() - 0.5f) * 0.3f; // micro-adjust
            } else {
                // Melee: occasional retreat
                float retreatBias = 0.10f + (1f - healthFrac) * 0.10f;
                // Retreat odds grow as health drops: 0.10 at full health, 0.15 at half, 0.20 near
                // zero. A retreat happens only inside 6 blocks and pushes back by 0.5 to 0.8.
                float r = random.nextFloat();
                if (r < retreatBias && distSq < BOW_MIN_SQ) forwardDesire = -0.5f - random.nextFloat() * 0.3f;
                else forwardDesire = 0f;
            }
        }

        // ── Sprint/walk movement decision ─────────────────────────────
        // Primary movement comes from navigation (set by goals). We only
        // manage sprint here.
        boolean wantSprint =
                fleeing ||
                        (!bowMode && forwardDesire >= -0.1f && distSq > 6.0 && distSq < BOW_RANGE_SQ);

        // Sprints when fleeing, or in melee approach while not retreating (forwardDesire at least
        // -0.1) and between about 2.45 and 20 blocks. The flag is written only when it changes.
        if (wantSprint != this.isSprinting()) {
            this.setSprinting(wantSprint);
        }

        // Flee navigation override
        if (fleeing && lateralHoldTimer % 15 == 0) {
            // Picks a point 16 blocks straight away from the target. It is re-issued whenever
            // lateralHoldTimer is a multiple of 15, so the flee path is refreshed as the timer
            // counts down.
            Vec3 away = this.position().add(this.position().subtract(target.position()).normalize().scale(16));
            this.getNavigation().moveTo(away.x, away.y, away.z, 1.4);
        }

        // Far from a moving target: head for where it is going
        if (!fleeing && !bowMode && distSq > 64.0 && lateralHoldTimer % 10 == 0) {
            // Beyond 8 blocks, with the target moving faster than 0.05 blocks per tick
            // horizontally, the echo paths to where the target will be in 30 ticks. A velocity of
            // (0.2, 0, 0) aims 6 blocks ahead on X, at the target's current height.
            Vec3 targetVel = target.getDeltaMovement();
            if (targetVel.horizontalDistance() > 0.05) {
                Vec3 intercept = target.position().add(targetVel.multiply(30, 0, 30));
                this.getNavigation().moveTo(intercept.x, intercept.y, intercept.z, 1.2);
            }
        }

        // Jump over obstacle
        if (onGround() && horizontalCollision && jumpCooldown <= 0) {
            // A blocked, grounded echo hops every 12 ticks at most, whether or not it is fleeing.
            jumpFromGround();
            jumpCooldown = 12;
        }

        // Melee jump — only when moving toward the target and not fleeing, limited frequency
        if (!fleeing && !bowMode && onGround() && isSprinting()
                && jumpCooldown <= 0 && combatJumpWait <= 0
                && forwardDesire >= 0f && distSq > 7.0 && distSq < 121.0
                && Math.abs(lateralVelocity) < 0.55f
                && random.nextInt(35) == 0) {
            // Rare lunge hop: about a 1 in 35 chance per tick while sprinting at the target
            // between about 2.65 and 11 blocks, not retreating and not strafing hard. Afterwards
            // combat jumps are locked for 40 to 99 ticks.
            jumpFromGround();
            jumpCooldown   = 16;
            combatJumpWait = 40 + random.nextInt(60);
        }

        // Erratic jump while strafing hard
        if (!fleeing && !bowMode && onGround()
                && jumpCooldown <= 0 && combatJumpWait <= 0
                && Math.abs(lateralVelocity) > 0.6f
                && distSq < 196.0 && random.nextInt(60) == 0) {
            // Strafe hop: needs smoothed lateral speed above 0.6, which mostly comes from the 0.70
            // melee strafe, within 14 blocks, with about a 1 in 60 chance per tick. Afterwards
            // combat jumps are locked for 30 to 69 ticks.
            jumpFromGround();
            jumpCooldown   = 20;
            combatJumpWait = 30 + random.nextInt(40);
        }
    }

    /* =========================================================
     * travel() override — inject combat strafe into the travel vector
     * ========================================================= */
    @Override
    public void travel(Vec3 travelVec) {
        // Nothing is added when both values are zero, which the snap-to-zero in aiStep makes
        // common.
        if (pendingStrafe != 0f || pendingForward != 0f) {
            // Only apply combat strafe while there is a target
            LivingEntity target = getTarget();
            if (target != null) {
                // Compute world-space strafe from yaw
                float yawRad = (float) Math.toRadians(this.getYRot());
                // Rotates the (strafe, forward) pair by the body yaw. At yaw 0, wx equals the
                // strafe and wz the forward value. At yaw 90, they swap, with the forward value
                // going negative on X.
                float sinYaw = Mth.sin(yawRad);
                float cosYaw = Mth.cos(yawRad);
                double wx = (double) pendingStrafe * cosYaw - (double) pendingForward * sinYaw;
                double wz = (double) pendingStrafe * sinYaw + (double) pendingForward * cosYaw;
                travelVec = new Vec3(travelVec.x + wx, travelVec.y, travelVec.z + wz);
                // Clear after consuming so we don't double-apply
                pendingStrafe  = 0f;
                pendingForward = 0f;
            }
        }
        // Vertical input is never changed, so jumps and gravity stay with vanilla movement.
        super.travel(travelVec);
    }

    /* =========================================================
     * Shield
     * ========================================================= */
    private void tickShield() {
        // Without a shield, or during the cooldown after a block, the shield is lowered and the
        // blocking flag cleared.
        boolean hasShield = this.getOffhandItem().getItem() instanceof ShieldItem;
        if (!hasShield || shieldCooldown > 0) {
            dropShield();
            return;
        }

        // Don't raise shield while attacking with main hand (mutual exclusion)
        // Also don't raise while shooting bow
        boolean shootingBow = isRangedWeapon(getMainHandItem())
                && getTarget() != null
                && distanceToSqr(getTarget()) > BOW_MIN_SQ
                && distanceToSqr(getTarget()) < BOW_RANGE_SQ;

        // Mainhand swings and shield use exclude each other. An idle echo holding a shield keeps
        // it raised, since nothing here needs a target.
        if (!swinging && !shootingBow) {
            raiseShield();
        } else {
            dropShield();
        }
    }

    private void raiseShield() {
        // Written only on a change, so the synced flag is not set again every tick the shield
        // stays raised.
        if (!entityData.get(DATA_BLOCKING)) entityData.set(DATA_BLOCKING, true);
        startUsingItem(InteractionHand.OFF_HAND);
    }

    private void dropShield() {
        if (entityData.get(DATA_BLOCKING)) entityData.set(DATA_BLOCKING, false);
        if (isUsingItem() && this.getUsedItemHand() == InteractionHand.OFF_HAND)
            stopUsingItem();
    }

    /**
     * These overrides make the synced DATA_BLOCKING flag the source of truth for use state.
     * completeUsingItem is skipped while blocking so shield use never finishes. Clients also see
     * the offhand shield as the item in use.
     */
    @Override public void completeUsingItem() { if (isBlocking()) return; super.completeUsingItem(); }
    public boolean isBlocking()               { return entityData.get(DATA_BLOCKING); }
    @Override public boolean isUsingItem()    { return entityData.get(DATA_BLOCKING) || super.isUsingItem(); }
    @Override public InteractionHand getUsedItemHand() { return isBlocking() ? InteractionHand.OFF_HAND : super.getUsedItemHand(); }
    @Override public ItemStack getUseItem()   { return isBlocking() ? this.getOffhandItem() : super.getUseItem(); }

    /* =========================================================
     * Damage
     * ========================================================= */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // A hit from the owner is taken in full, then the target is cleared so the echo does not
        // fight back.
        if (attacker instanceof Player p && ownerUUID != null && ownerUUID.equals(p.getUUID())) {
            boolean result = super.hurt(source, amount);
            setTarget(null);
            return result;
        }
        if (isBlocking() && attacker != null) {
            // A positive dot product means the attacker is in front of the echo, within 90 degrees
            // of its look direction. For projectiles getEntity is the shooter, so the shooter's
            // position decides.
            Vec3 dir = attacker.position().subtract(this.position()).normalize();
            if (dir.dot(this.getLookAngle()) > 0) {
                // A successful block cancels all damage, plays the block sound at pitch 0.8 to
                // 1.2, and keeps the shield down for 30 ticks.
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.SHIELD_BLOCK, this.getSoundSource(), 1.0f,
                        0.8f + this.random.nextFloat() * 0.4f);
                shieldCooldown = 30;
                dropShield();
                return false;
            }
        }
        return super.hurt(source, amount);
    }

    /* =========================================================
     * Death drops
     * ========================================================= */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Copies of every worn and held item drop, at full chance, half a block above the feet.
        // The loot table and vanilla equipment drop chances are bypassed.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack equipped = this.getItemBySlot(slot);
            if (!equipped.isEmpty())
                level.addFreshEntity(new ItemEntity(level, this.getX(), this.getY() + 0.5, this.getZ(), equipped.copy()));
        }
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty())
                level.addFreshEntity(new ItemEntity(level, this.getX(), this.getY() + 0.5, this.getZ(), s.copy()));
        }
        // The killer, if there is one, is passed through for experience credit.
        dropExperience(source.getEntity());
    }

    /* =========================================================
     * Ranged AI — range window, melee switch without arrows, charge timer
     * ========================================================= */
    private void handleRangedAI(LivingEntity target) {
        // Check order: no ranged weapon resets the draw; no arrows swaps to melee; outside the
        // window resets and lets the goals chase; inside, the echo aims and draws.
        if (!isRangedWeapon(getMainHandItem())) { bowChargeTimer = 0; return; }
        if (findInInventory(ArrowItem.class) == null) {
            bowChargeTimer = 0;
            equipMeleeFromInventory();
            return;
        }

        double distSq = distanceToSqr(target);

        // Out of bow range either side → stop drawing, pursue
        if (distSq < BOW_MIN_SQ || distSq > BOW_RANGE_SQ) {
            bowChargeTimer = 0;
            return;
        }

        // In range — stand still to aim, look at target
        this.getNavigation().stop();
        setSprinting(false);
        this.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ(), 30.0f, 30.0f);

        // Draw for 20 ticks (1 second), require LOS
        if (++bowChargeTimer >= 20 && this.getSensing().hasLineOfSight(target)) {
            shootArrow(target);
            bowChargeTimer = 0;
        }
    }

    private void shootArrow(LivingEntity target) {
        // findInInventory returns the live inventory stack, so the shrink below uses up the stored
        // arrows themselves.
        ItemStack arrows = findInInventory(ArrowItem.class);
        if (arrows == null) return;

        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, arrows, 1.0f, null);
        double dx = target.getX() - this.getX();
        // Aims at one third of the target's height, measured from the arrow's spawn height.
        double dy = target.getY(0.333D) - arrow.getY();
        double dz = target.getZ() - this.getZ();
        double h  = Math.sqrt(dx * dx + dz * dz);
        // Adds 20% of the horizontal distance as lift to offset the drop, so a target 15 blocks
        // away is aimed 3 blocks higher. Speed 1.6, spread 1.0.
        arrow.shoot(dx, dy + h * 0.2D, dz, 1.6f, 1.0f);

        this.level().addFreshEntity(arrow);
        this.swing(InteractionHand.MAIN_HAND);

        if (!this.level().isClientSide) {
            // One arrow is consumed per shot, on the server only.
            arrows.shrink(1);
            if (arrows.isEmpty()) clearEmptyStacks();
        }
    }

    /* =========================================================
     * pickUpItem — equip upgrades, store the rest
     * ========================================================= */
    @Override
    protected void pickUpItem(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        if (stack.isEmpty()) return;

        Item item = stack.getItem();

        // A better weapon is equipped at once and the old one is dropped on the ground. A weapon
        // that is not better goes into the inventory. If the inventory is full, the ground item
        // stays put.
        if (isMeleeWeapon(stack) || isRangedWeapon(stack)) {
            int groundScore  = weaponScore(stack);
            int currentScore = weaponScore(getMainHandItem());

            if (groundScore > currentScore) {
                ItemStack old = getMainHandItem();
                if (!old.isEmpty() && weaponScore(old) > 0)
                    level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), old.copy()));
                setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
                onItemPickup(itemEntity);
                itemEntity.discard();
            } else {
                // Copies are stored, so a failed add leaves the ground stack untouched.
                if (addToInventory(stack.copy())) {
                    onItemPickup(itemEntity);
                    itemEntity.discard();
                }
            }

        } else if (item instanceof ArmorItem armor) {
            EquipmentSlot slot     = armor.getEquipmentSlot();
            ItemStack     current  = this.getItemBySlot(slot);
            // Ties go to the inventory. Only a strictly higher armor score replaces the worn
            // piece, and the replaced piece is dropped.
            if (armorScore(stack) > armorScore(current)) {
                if (!current.isEmpty())
                    level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), current.copy()));
                setItemSlot(slot, stack.copy());
                onItemPickup(itemEntity);
                itemEntity.discard();
            } else {
                if (addToInventory(stack.copy())) { onItemPickup(itemEntity); itemEntity.discard(); }
            }

        } else if (item instanceof ShieldItem) {
            // A second shield goes to the inventory. The first is worn in the offhand immediately.
            if (!(getOffhandItem().getItem() instanceof ShieldItem)) {
                setItemSlot(EquipmentSlot.OFFHAND, stack.copy());
                onItemPickup(itemEntity);
                itemEntity.discard();
            } else {
                if (addToInventory(stack.copy())) { onItemPickup(itemEntity); itemEntity.discard(); }
            }
        } else if (item instanceof ArrowItem) {
            // The ground stack itself is passed, so arrows merged into partial stacks leave the
            // ground even when addToInventory returns false.
            if (addToInventory(stack)) { onItemPickup(itemEntity); itemEntity.discard(); }
        }
    }

    /* =========================================================
     * Equipment scoring
     * ========================================================= */
    private static int weaponScore(ItemStack s) {
        if (s == null || s.isEmpty()) return 0;
        Item item = s.getItem(); int base;
        // Sword beats axe beats pickaxe beats shovel at the same tier. Each point of tier damage
        // bonus adds 10, so an iron sword scores 520 and a diamond one 530.
        if (item instanceof SwordItem i)      base = 500 + (int)(i.getTier().getAttackDamageBonus() * 10);
        else if (item instanceof AxeItem i)   base = 400 + (int)(i.getTier().getAttackDamageBonus() * 10);
        else if (item instanceof PickaxeItem i) base = 300 + (int)(i.getTier().getAttackDamageBonus() * 10);
        else if (item instanceof ShovelItem i)  base = 200 + (int)(i.getTier().getAttackDamageBonus() * 10);
        else if (item instanceof TridentItem)   base = 570;
        else if (item instanceof TieredItem i)  base = 400 + (int)(i.getTier().getAttackDamageBonus() * 10);
        else if (item instanceof BowItem)       base = 100;
        else if (item instanceof CrossbowItem)  base = 110;
        else return 0;
        ItemEnchantments enc = s.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Every enchantment level adds 15. An iron sword with Sharpness III scores 520 + 45 = 565,
        // which beats a plain diamond sword at 530.
        for (Holder<Enchantment> e : enc.keySet()) base += enc.getLevel(e) * 15;
        return base;
    }

    private static boolean isMeleeWeapon(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        Item item = s.getItem();
        // Any tiered tool counts as melee, including pickaxes, shovels and hoes.
        return item instanceof TieredItem || item instanceof TridentItem;
    }

    private static boolean isRangedWeapon(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        Item item = s.getItem();
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    private static int armorScore(ItemStack s) {
        if (s == null || s.isEmpty() || !(s.getItem() instanceof ArmorItem a)) return 0;
        // Defense dominates: a diamond chestplate (8 defense, 2 toughness) scores 900 and an iron
        // one (6, 0) scores 600. Each enchantment level adds 20.
        int score = a.getDefense() * 100 + (int)(a.getToughness() * 50);
        ItemEnchantments enc = s.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> e : enc.keySet()) score += enc.getLevel(e) * 20;
        return score;
    }

    /* =========================================================
     * Equip routines
     * ========================================================= */
    private void doEquip() {
        // Server only. Order: mainhand, then the four armor slots, then the offhand.
        if (level().isClientSide) return;
        equipBestWeapon();
        equipBestArmor();
        equipBestOffhand();
    }

    /**
     * The threshold starts at the held weapon's score, and only strictly better items raise it.
     * Ties keep the current item, and among equal inventory items the lowest slot wins.
     */
    private void equipBestWeapon() {
        int  threshold = weaponScore(getMainHandItem());
        ItemStack bestItem = ItemStack.EMPTY;
        int  bestIdx   = -1;
        for (int i = INV_START; i <= INV_END; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty() || (!isMeleeWeapon(s) && !isRangedWeapon(s))) continue;
            int sc = weaponScore(s);
            if (sc > threshold) { threshold = sc; bestItem = s; bestIdx = i; }
        }
        if (bestIdx < 0) return;
        ItemStack current = getMainHandItem();
        // The replaced weapon goes back into the inventory. If the inventory is full, it is
        // dropped at the echo's feet instead.
        if (!current.isEmpty() && weaponScore(current) > 0)
            if (!addToInventory(current.copy()))
                level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), current.copy()));
        inventory.setItem(bestIdx, ItemStack.EMPTY);
        setItemSlot(EquipmentSlot.MAINHAND, bestItem.copy());
    }

    private void equipMeleeFromInventory() {
        // The threshold is 0 when a ranged weapon is held, so any melee weapon in the inventory
        // takes over. Afterwards equipBestWeapon will not bring the bow back, because a bow scores
        // below every melee weapon.
        int threshold = isMeleeWeapon(getMainHandItem()) ? weaponScore(getMainHandItem()) : 0;
        ItemStack bestItem = ItemStack.EMPTY; int bestIdx = -1;
        for (int i = INV_START; i <= INV_END; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty() || !isMeleeWeapon(s)) continue;
            int sc = weaponScore(s);
            if (sc > threshold) { threshold = sc; bestItem = s; bestIdx = i; }
        }
        if (bestIdx < 0) return;
        ItemStack current = getMainHandItem();
        if (!current.isEmpty() && weaponScore(current) > 0)
            if (!addToInventory(current.copy()))
                level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), current.copy()));
        inventory.setItem(bestIdx, ItemStack.EMPTY);
        setItemSlot(EquipmentSlot.MAINHAND, bestItem.copy());
    }

    private void equipBestArmor() {
        equipArmorSlot(EquipmentSlot.HEAD);
        equipArmorSlot(EquipmentSlot.CHEST);
        equipArmorSlot(EquipmentSlot.LEGS);
        equipArmorSlot(EquipmentSlot.FEET);
    }

    /**
     * Only armor made for this slot is considered, and it must strictly beat what is worn,
     * including an empty slot that scores 0.
     */
    private void equipArmorSlot(EquipmentSlot equipSlot) {
        ItemStack worn = this.getItemBySlot(equipSlot);
        int bestScore = armorScore(worn);
        ItemStack bestItem = ItemStack.EMPTY; int bestIdx = -1;
        for (int i = INV_START; i <= INV_END; i++) {
            ItemStack c = inventory.getItem(i);
            if (c.isEmpty() || !(c.getItem() instanceof ArmorItem a) || a.getEquipmentSlot() != equipSlot) continue;
            int sc = armorScore(c);
            if (sc > bestScore) { bestScore = sc; bestItem = c.copy(); bestIdx = i; }
        }
        if (bestIdx < 0) return;
        if (!worn.isEmpty())
            if (!addToInventory(worn.copy()))
                level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), worn.copy()));
        inventory.setItem(bestIdx, ItemStack.EMPTY);
        setItemSlot(equipSlot, bestItem);
    }

    private void equipBestOffhand() {
        // Runs only when the offhand holds no shield. It takes the first shield found in slot
        // order, without comparing shields.
        if (this.getOffhandItem().getItem() instanceof ShieldItem) return;
        ItemStack shield = ItemStack.EMPTY; int shieldIdx = -1;
        for (int i = INV_START; i <= INV_END; i++) {
            if (inventory.getItem(i).getItem() instanceof ShieldItem) {
                shield = inventory.getItem(i).copy(); shieldIdx = i; break;
            }
        }
        if (shieldIdx >= 0) {
            inventory.setItem(shieldIdx, ItemStack.EMPTY);
            setItemSlot(EquipmentSlot.OFFHAND, shield);
        }
    }

    /* =========================================================
     * Goal classes
     * ========================================================= */

    private static class SitGoal extends Goal {
        private final EchoEntity echo;
        SitGoal(EchoEntity echo) {
            this.echo = echo;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
        }
        /**
         * Tied directly to the synced mode, so the goal starts and stops exactly with SIT.
         */
        public boolean canUse()             { return echo.isSitting(); }
        public boolean canContinueToUse()   { return echo.isSitting(); }
        public void start() {
            echo.getNavigation().stop();
            echo.setTarget(null);
            echo.setPose(Pose.SITTING);
        }
        public void stop()  { echo.setPose(Pose.STANDING); }
        public void tick()  {
            // Horizontal motion is zeroed every tick while vertical is kept, so a sitting echo
            // still falls and floats.
            echo.setDeltaMovement(0, echo.getDeltaMovement().y, 0);
        }
    }

    private static class DefendOwnerGoal extends TargetGoal {
        private final EchoEntity echo;
        private LivingEntity attacker;
        /**
         * Timestamp of the last owner hurt event already acted on. Starting at -1 lets the first
         * recorded hit trigger the goal.
         */
        private int timestamp = -1;
        DefendOwnerGoal(EchoEntity echo) {
            super(echo, false);
            this.echo = echo;
            setFlags(EnumSet.of(Flag.TARGET));
        }
        public boolean canUse() {
            if (echo.isSitting()) return false;
            Player owner = echo.getOwner();
            if (owner == null) return false;
            this.attacker = owner.getLastHurtByMob();
            int ts = owner.getLastHurtByMobTimestamp();
            // Comparing timestamps makes each new hit on the owner trigger the goal once, rather
            // than on every tick while the attacker is remembered.
            if (attacker == null || ts == timestamp) return false;
            if (echo.isAlliedWith(attacker)) return false;
            return canAttack(attacker, TargetingConditions.DEFAULT);
        }
        public void start() {
            Player owner = echo.getOwner();
            // The timestamp is recorded when the goal starts, so the same hit is not handled again
            // after this target is lost.
            if (owner != null) this.timestamp = owner.getLastHurtByMobTimestamp();
            echo.setTarget(this.attacker);
            super.start();
        }
    }

    private static class AssistOwnerGoal extends TargetGoal {
        private final EchoEntity echo;
        private LivingEntity ownerTarget;
        private int timestamp = -1;
        AssistOwnerGoal(EchoEntity echo) {
            super(echo, false);
            this.echo = echo;
            setFlags(EnumSet.of(Flag.TARGET));
        }
        public boolean canUse() {
            if (echo.isSitting()) return false;
            Player owner = echo.getOwner();
            if (owner == null) return false;
            // The same pattern as DefendOwnerGoal, but it follows the mob the owner last hurt, so
            // the echo joins fights the owner starts.
            this.ownerTarget = owner.getLastHurtMob();
            int ts = owner.getLastHurtMobTimestamp();
            if (ownerTarget == null || ts == this.timestamp) return false;
            if (echo.isAlliedWith(ownerTarget)) return false;
            return canAttack(ownerTarget, TargetingConditions.DEFAULT);
        }
        public void start() {
            Player owner = echo.getOwner();
            if (owner != null) this.timestamp = owner.getLastHurtMobTimestamp();
            echo.setTarget(ownerTarget);
            super.start();
        }
    }

    /* =========================================================
     * SeekItemGoal — walks to nearby items that would be an upgrade
     * ========================================================= */
    static class SeekItemGoal extends Goal {
        private final EchoEntity mob;
        private ItemEntity target     = null;
        private int        repathTimer = 0;

        SeekItemGoal(EchoEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * canUse runs a full box search each time it is polled, and stores the nearest upgrade for
         * start().
         */
        public boolean canUse()   { target = findUpgrade(); return target != null; }
        public boolean canContinueToUse() {
            if (target == null || !target.isAlive() || target.getItem().isEmpty()) return false;
            // Stop when close enough, abandon if wandered too far
            if (mob.distanceToSqr(target) < 2.0) return false;
            return mob.distanceToSqr(target) < 42.0 * 42.0; // 42 block continue range
        }

        public void start() {
            repathTimer = 0;
            mob.getNavigation().moveTo(target, 1.2);
        }
        public void stop()  { target = null; mob.getNavigation().stop(); }

        public void tick() {
            if (target == null) return;
            // Every 15 ticks the path is renewed and the search re-run. The echo switches to
            // whichever upgrade is now nearest.
            if (++repathTimer % 15 == 0) {
                mob.getNavigation().moveTo(target, 1.2);
                // Re-scan — maybe something better appeared closer
                ItemEntity better = findUpgrade();
                if (better != null && better != target) {
                    target = better;
                    mob.getNavigation().moveTo(target, 1.2);
                }
            }
        }

        private ItemEntity findUpgrade() {
            AABB box = mob.getBoundingBox().inflate(ITEM_SEEK_RANGE); // 32 blocks
            List<ItemEntity> items = mob.level().getEntitiesOfClass(ItemEntity.class, box, ie -> {
                // Items still under pickup delay, such as ones just dropped by this echo, are
                // skipped so it does not chase them.
                if (ie.getItem().isEmpty() || ie.hasPickUpDelay()) return false;
                ItemStack s = ie.getItem(); Item it = s.getItem();
                if (isMeleeWeapon(s) || isRangedWeapon(s)) {
                    // Only chase weapons that actually beat current
                    return weaponScore(s) > weaponScore(mob.getMainHandItem());
                }
                if (it instanceof ArmorItem a)
                    return armorScore(s) > armorScore(mob.getItemBySlot(a.getEquipmentSlot()));
                if (it instanceof ShieldItem)
                    return !(mob.getOffhandItem().getItem() instanceof ShieldItem);
                // Arrows: only seek if holding a ranged weapon and none are in inventory
                if (it instanceof ArrowItem)
                    return isRangedWeapon(mob.getMainHandItem()) && mob.findInInventory(ArrowItem.class) == null;
                return false;
            });
            if (items.isEmpty()) return null;
            // Sorted by squared distance, so the nearest item wins regardless of how large the
            // upgrade is.
            items.sort(Comparator.comparingDouble(mob::distanceToSqr));
            return items.get(0);
        }
    }

    private static class EchoMeleeGoal extends MeleeAttackGoal {
        private final EchoEntity mob;
        EchoMeleeGoal(EchoEntity mob, double speed, boolean longMemory) {
            super(mob, speed, longMemory);
            this.mob = mob;
        }
        @Override public boolean canUse() {
            LivingEntity t = mob.getTarget();
            if (t == null) return false;
            if (mob.isAlliedWith(t)) return false;
            // Don't engage in melee if we have a bow and target is at mid-range
            // (ranged combat handled by handleRangedAI)
            double d = mob.distanceToSqr(t);
            // Inside the bow window, melee stays off so handleRangedAI controls the fight.
            if (isRangedWeapon(mob.getMainHandItem()) && d > BOW_MIN_SQ && d < BOW_RANGE_SQ)
                return false;
            return super.canUse();
        }
        @Override protected boolean canPerformAttack(LivingEntity target) {
            // With both widths 0.6, reach is 0.36 + 0.6 = 0.96. The limit is 0.96 × 2.8 ≈ 2.69
            // squared, about 1.64 blocks, and the echo also needs the attack cooldown done and
            // line of sight.
            double reach = mob.getBbWidth() * mob.getBbWidth() + target.getBbWidth();
            return isTimeToAttack()
                    && mob.distanceToSqr(target) < (reach * 2.8)
                    && mob.getSensing().hasLineOfSight(target);
        }
        /**
         * The aggressive flag is on only while this goal runs.
         */
        @Override public void start() { super.start(); mob.setAggressive(true); }
        @Override public void stop()  { super.stop();  mob.setAggressive(false); }
    }

    /* =========================================================
     * Inventory helpers
     * ========================================================= */
    <T extends Item> ItemStack findInInventory(Class<T> cls) {
        // Returns the first matching stack in slot order as the live reference, not a copy, or
        // null when none match.
        for (int i = INV_START; i <= INV_END; i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty() && cls.isInstance(s.getItem())) return s;
        }
        return null;
    }

    private boolean addToInventory(ItemStack stack) {
        for (int i = INV_START; i <= INV_END; i++) {
            ItemStack slot = inventory.getItem(i);
            // First tops up matching partial stacks, then uses the first empty slot. The passed
            // stack is shrunk as it merges, which is why callers pass copies; arrow pickup passes
            // the ground stack, so arrows that merge leave the ground even when the rest don't fit.
            if (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int xfer = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(xfer); stack.shrink(xfer);
                if (stack.isEmpty()) return true;
            }
        }
        // The remainder goes into the first empty slot. A false return still keeps any counts
        // already merged in the first pass.
        for (int i = INV_START; i <= INV_END; i++) {
            if (inventory.getItem(i).isEmpty()) { inventory.setItem(i, stack.copy()); return true; }
        }
        return false;
    }

    private void clearEmptyStacks() {
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (!inventory.getItem(i).isEmpty() && inventory.getItem(i).getCount() <= 0)
                inventory.setItem(i, ItemStack.EMPTY);
    }

    /* =========================================================
     * NBT persistence
     * ========================================================= */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only non-empty slots are written, each tagged with its slot index as a byte.
        ListTag list = new ListTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty()) {
                CompoundTag ct = new CompoundTag();
                ct.putByte("Slot", (byte) i);
                list.add(s.save(level().registryAccess(), ct));
            }
        }
        tag.put("EchoInventory", list);
        // Identity fields are written only once the echo has been tamed. A null name is written as
        // an empty string.
        if (firstSeenPlayerUUID != null) {
            tag.putUUID("FirstSeenUUID",    firstSeenPlayerUUID);
            tag.putString("FirstSeenName",  firstSeenPlayerName != null ? firstSeenPlayerName : "");
            tag.putBoolean("FirstSeenSlim", firstSeenPlayerSlim);
            tag.putString("FirstSeenTexture", entityData.get(DATA_SKIN_TEXTURE));
        }
        // The owner is written separately from the first-seen player, because setOwnerDirectly can
        // make them differ.
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        tag.putInt("BehaviourMode", getMode().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("EchoInventory", Tag.TAG_LIST)) {
            ListTag list = tag.getList("EchoInventory", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct  = list.getCompound(i);
                // Masking reads the byte as unsigned 0 to 255. The size check then drops any slot
                // outside 0 to 35.
                int         slot = ct.getByte("Slot") & 255;
                if (slot < inventory.getContainerSize())
                    ItemStack.parse(level().registryAccess(), ct)
                            .ifPresent(s -> inventory.setItem(slot, s));
            }
            // Re-equips right after the inventory loads, so better stored gear is worn at once.
            doEquip();
        }
        if (tag.hasUUID("FirstSeenUUID")) {
            firstSeenPlayerUUID = tag.getUUID("FirstSeenUUID");
            firstSeenPlayerName = tag.getString("FirstSeenName");
            firstSeenPlayerSlim = tag.getBoolean("FirstSeenSlim");
            entityData.set(DATA_SKIN_UUID,    firstSeenPlayerUUID.toString());
            entityData.set(DATA_SKIN_SLIM,    firstSeenPlayerSlim);
            entityData.set(DATA_SKIN_TEXTURE, tag.getString("FirstSeenTexture"));
            // Runs after the fields are set, because it reads firstSeenPlayerName.
            applyFirstSeenNametag(); // restore nametag on load
        }
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        if (tag.contains("BehaviourMode")) {
            BehaviourMode[] modes = BehaviourMode.values();
            int ord = tag.getInt("BehaviourMode");
            // setMode also applies the pose and target rules. An out-of-range ordinal loads as
            // FOLLOW.
            setMode(ord >= 0 && ord < modes.length ? modes[ord] : BehaviourMode.FOLLOW);
        } else if (tag.contains("Sitting") && tag.getBoolean("Sitting")) {
            setMode(BehaviourMode.SIT);
        }
    }

    /* =========================================================
     * Sounds
     * ========================================================= */
    @Override protected SoundEvent getHurtSound(DamageSource ds) {
        // Reuses the player hurt and death sounds, looked up by their registry ids.
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.player.hurt"));
    }
    @Override protected SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.player.death"));
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity entity) {
        // Passengers sit 0.35 blocks lower than the default riding point.
        return super.getPassengerRidingPosition(entity).add(0, -0.35F, 0);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
        // The placement predicate rejects every position, and REPLACE discards other registered
        // predicates, so spawns that check placement rules are refused.
        event.register(EchoClonesModEntities.ECHO.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) -> false,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Player-like base stats: 20 health, a bare-hand attack of 1, and a follow range of 40,
        // which matches the taming radius in aiStep.
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 0.6)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // Allows summons, spawn eggs, commands, dispensers and events only. Natural and
        // chunk-generation spawns fail this check.
        return spawnType == MobSpawnType.MOB_SUMMONED
                || spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.COMMAND
                || spawnType == MobSpawnType.DISPENSER
                || spawnType == MobSpawnType.EVENT;
    }

    /**
     * Echoes never despawn with distance and always persist.
     */
    @Override public boolean removeWhenFarAway(double d)         { return false; }
    @Override public boolean requiresCustomPersistence()          { return true; }


    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // One fixed 0.6 by 1.8 box for every pose, sitting included.
        return EntityDimensions.fixed(0.6f, 1.8f);
    }
}
