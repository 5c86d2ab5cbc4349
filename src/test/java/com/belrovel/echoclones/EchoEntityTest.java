/*
 * Exercises the echo in a test world. Each test builds a fresh Game with Wren at the origin, and
 * Wren, as the nearest player, becomes owner of echoes summoned near there. Tests then step the
 * world with game.tick and assert on mode cycling, following, targeting, melee and bow combat,
 * shield blocks, loot handling, death drops, save and load, and spawn rules. game.summon ticks
 * once before returning, so ownership is settled before a test body continues. Skin lookups run on
 * background threads and need game.settle before their results show.
 */
package com.belrovel.echoclones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.entity.EchoEntity.BehaviourMode;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class EchoEntityTest {
    /**
     * JUnit builds a new instance per test method, so every test gets its own world and players.
     */
    private final Game game = new Game();
    /**
     * Wren stands at the origin, so echoes summoned a few blocks away take Wren as owner.
     */
    private final Player owner = game.player("Wren", 0, 0);

    /**
     * The Game constructor declares Exception, so this constructor has to as well.
     */
    EchoEntityTest() throws Exception {}

    /**
     * The box is the owner's bounds grown by 200 blocks. That covers every entity these tests
     * count, all of which stay near the origin.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return game.level.getEntitiesOfClass(type, owner.getBoundingBox().inflate(200), e -> true);
    }

    private ItemEntity drop(EchoEntity echo, ItemStack stack) {
        // The stack is spawned on the echo's own position, so it can be picked up on the next
        // tick. The returned entity lets a test check how much of the stack is left.
        ItemEntity item = new ItemEntity(game.level, echo.getX(), echo.getY(), echo.getZ(), stack);
        game.level.addFreshEntity(item);
        return item;
    }

    /**
     * distanceToSqr gives the squared distance; the root turns it into blocks for the thresholds
     * below.
     */
    private static double distance(Entity a, Entity b) { return Math.sqrt(a.distanceToSqr(b)); }

    @Test
    void aSummonedEchoAdoptsTheFirstPlayerInSightAsOwnerAndSkin() throws Exception {
        // Bramwell stands 45 blocks from the stray at z=45, and the stray is asserted to stay
        // without an owner.
        Player far = game.player("Bramwell", 300, 0);
        EchoEntity stray = game.summon(300, 45);
        assertNull(stray.getOwnerUUID());

        // Rowan's profile carries Aurelia's texture property, which Game registers as slim. The
        // echo therefore takes the skin straight from this profile, with Rowan's UUID and name.
        GameProfile textured = new GameProfile(Game.uuid("Rowan"), "Rowan");
        String textures = Game.textures("Aurelia");
        textured.getProperties().put("textures", new Property("textures", textures));
        Player rowan = new Player(game.level, textured);
        rowan.moveTo(-100, 64, 0, 0, 0);
        game.level.addFreshEntity(rowan);
        EchoEntity echo = game.summon(-100, 30);
        assertEquals(rowan.getUUID(), echo.getOwnerUUID());
        assertEquals("Rowan", echo.getCustomName().getString());
        assertTrue(echo.isCustomNameVisible());
        assertEquals(rowan.getUUID().toString(), echo.getSkinUUIDString());
        assertEquals(textures, echo.getSkinTextureValue());
        assertTrue(echo.isSkinSlim());

        // Bramwell is 10 blocks away and becomes owner. His profile has no textures, so the
        // texture only appears after settle lets the background lookup finish and hand its result
        // over.
        EchoEntity filled = game.summon(300, 10);
        assertEquals(far.getUUID(), filled.getOwnerUUID());
        game.settle();
        assertFalse(filled.getSkinTextureValue().isEmpty());
    }

    @Test
    void theOwnersInteractionCyclesFollowAttackSitAndSittingHoldsStill() {
        EchoEntity echo = game.summon(0, 2);
        Player other = game.player("Bramwell", 0, 3);
        // A player who is not the owner gets PASS, and the mode stays at the default FOLLOW.
        assertEquals(InteractionResult.PASS, echo.interact(other, InteractionHand.MAIN_HAND));
        assertEquals(BehaviourMode.FOLLOW, echo.getMode());

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // A fresh path each round lets the SIT branch show that sitting clears navigation.
            echo.getNavigation().moveTo(9, 64, 9, 1.0);
            assertEquals(InteractionResult.SUCCESS, echo.interact(owner, InteractionHand.MAIN_HAND));
            assertTrue(owner.lastMessageOnActionBar);
            shown.add(owner.lastMessage.getString() + "/" + echo.getMode());
            if (echo.getMode() == BehaviourMode.SIT) {
                assertEquals(Pose.SITTING, echo.getPose());
                assertNull(echo.getTarget());
                assertTrue(echo.getNavigation().isDone());
                // Horizontal velocity and a target set while sitting must both be gone after one
                // tick: x and z motion read back as 0.0.
                echo.setDeltaMovement(0.5, 0, 0.5);
                echo.setTarget(other);
                game.tick(1);
                assertEquals(List.of(0.0, 0.0), List.of(echo.getDeltaMovement().x, echo.getDeltaMovement().z));
                assertNull(echo.getTarget());
            }
        }
        // Starting from FOLLOW, three owner interactions give ATTACK, SIT, then FOLLOW again. Each
        // switch shows a message on the action bar.
        assertEquals(List.of("Echo Mode: Attack/ATTACK", "Echo Mode: Sit/SIT", "Echo Mode: Follow/FOLLOW"), shown);
        assertEquals(Pose.STANDING, echo.getPose());
    }

    @Test
    void aFollowingEchoComesBackFromBeyondTwelveBlocksSprintingPastEight() {
        EchoEntity echo = game.summon(0, 2);
        // The owner moves 25 blocks away, beyond both the 12-block return and 8-block sprint
        // distances in the test name. The echo sprints within 12 ticks, and after 100 more it is
        // within 4 blocks and walking.
        owner.moveTo(0, 64, 25, 0, 0);
        game.tick(12);
        assertTrue(echo.isSprinting());
        game.tick(100);
        assertTrue(distance(echo, owner) < 4, "distance " + distance(echo, owner));
        assertFalse(echo.isSprinting());
    }

    @Test
    void theEchoTurnsOnWhoeverHurtsItsOwnerAndWhatItsOwnerHits() {
        EchoEntity echo = game.summon(0, 2);
        Player attacker = game.player("Bramwell", 6, 0);
        Player victim = game.player("Aurelia", -6, 0);
        // Whoever hurts the owner becomes the target within one tick. The asserts below show that
        // whoever the owner hurts becomes the target within two.
        owner.hurt(new DamageSource(attacker), 1);
        game.tick(1);
        assertSame(attacker, echo.getTarget());

        echo.setTarget(null);
        victim.hurt(new DamageSource(owner), 1);
        game.tick(2);
        assertSame(victim, echo.getTarget());
    }

    @Test
    void attackModeTargetsTheNearestStrangerAndAlliesOrSittingDropTheTarget() {
        EchoEntity echo = game.summon(0, 2);
        EchoEntity ally = game.summon(0, 3);
        Player stranger = game.player("Bramwell", 0, 12);
        echo.setMode(BehaviourMode.ATTACK);
        // ATTACK mode picks a target by itself, and the loop caps the wait at 200 ticks. The echo
        // at z=3 shares Wren as owner, yet the expected pick is the stranger at z=12.
        for (int i = 0; i < 200 && echo.getTarget() == null; i++) game.tick(1);
        assertSame(stranger, echo.getTarget());

        echo.setMode(BehaviourMode.FOLLOW);
        // An echo with the same owner is dropped as a target within one tick.
        echo.setTarget(ally);
        game.tick(1);
        assertNull(echo.getTarget());
        echo.setMode(BehaviourMode.SIT);
        // While sitting, even the owner's hit on the stranger leaves the echo with no target.
        stranger.hurt(new DamageSource(owner), 1);
        game.tick(2);
        assertNull(echo.getTarget());
    }

    @Test
    void withATargetTheEchoSprintsInAndHitsAtMostEveryTwentyTicks() {
        EchoEntity echo = game.summon(0, 2);
        Player foe = game.player("Bramwell", 0, 12);
        // The owner's hit makes the foe, 10 blocks off, the echo's target. After one tick the echo
        // is sprinting toward it.
        foe.hurt(new DamageSource(owner), 1);
        game.tick(1);
        assertTrue(echo.isSprinting());
        List<Integer> hits = new ArrayList<>();
        for (int tick = 0; tick < 100; tick++) {
            float health = foe.getHealth();
            game.tick(1);
            // Each tick where the foe's health falls is recorded, and the check below needs at
            // least 20 ticks between any two recorded hits.
            if (foe.getHealth() < health) hits.add(tick);
        }
        assertFalse(hits.isEmpty());
        for (int i = 1; i < hits.size(); i++) assertTrue(hits.get(i) - hits.get(i - 1) >= 20, hits.toString());
    }

    @Test
    void belowAThirdOfItsHealthTheEchoFlees() {
        EchoEntity echo = game.summon(0, 2);
        Player foe = game.player("Bramwell", 0, 6);
        // 6 of 20 health is under a third (about 6.67). The foe starts 4 blocks away, and over 400
        // ticks the gap has to pass 8 blocks at some point.
        echo.setHealth(6);
        echo.setTarget(foe);
        double farthest = 0;
        for (int tick = 0; tick < 400; tick++) {
            game.tick(1);
            farthest = Math.max(farthest, distance(echo, foe));
        }
        assertTrue(farthest > 8, "farthest " + farthest);
    }

    @Test
    void withABowAndArrowsTheEchoShootsFromRangeAndOtherwiseTakesItsBestMeleeWeapon() {
        EchoEntity echo = game.summon(0, 2);
        Player foe = game.player("Bramwell", 0, 12);
        echo.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        echo.inventory.setItem(0, new ItemStack(Items.ARROW, 5));
        echo.setTarget(foe);
        // Five arrows and 41 ticks give two shots, leaving 3 in slot 0. The echo stays more than 9
        // blocks off, and its x leaves 0.
        game.tick(41);
        assertEquals(2, all(AbstractArrow.class).size());
        assertEquals(3, echo.inventory.getItem(0).getCount());
        assertTrue(distance(echo, foe) > 9);
        assertTrue(Math.abs(echo.getX()) > 1, "no sideways strafe"); // the navigation stands still; travel() strafes

        echo.inventory.setItem(1, new ItemStack(Items.IRON_SWORD));
        // With the foe 3 blocks away, one tick is enough to swap the bow for the iron sword in
        // slot 1.
        foe.moveTo(echo.getX(), 64, echo.getZ() + 3, 0, 0);
        game.tick(1);
        assertEquals(Items.IRON_SWORD, echo.getMainHandItem().getItem());

        // With the arrows gone, even at 12 blocks the bow gives way to the diamond sword in slot
        // 5.
        echo.inventory.setItem(0, ItemStack.EMPTY);
        echo.inventory.setItem(5, new ItemStack(Items.DIAMOND_SWORD));
        echo.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        foe.moveTo(echo.getX(), 64, echo.getZ() + 12, 0, 0);
        game.tick(1);
        assertEquals(Items.DIAMOND_SWORD, echo.getMainHandItem().getItem());
    }

    /** An echo with a shield raised, facing +Z. */
    private EchoEntity shielded() {
        EchoEntity echo = game.summon(0, 2);
        echo.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // One tick lets the echo raise the shield. Yaw 0 then faces +Z, so a player at positive z
        // is in front of it.
        game.tick(1);
        echo.setYRot(0);
        assertTrue(echo.isBlocking());
        return echo;
    }

    @Test
    void aRaisedShieldBlocksAHitFromTheFrontThenStaysDown() {
        EchoEntity echo = shielded();
        Player front = game.player("Bramwell", 0, 5);
        // A hit from the front returns false and costs no health, and the last sound played is the
        // shield block.
        assertFalse(echo.hurt(new DamageSource(front), 5));
        assertEquals(20, echo.getHealth());
        assertEquals(SoundEvents.SHIELD_BLOCK, game.level.sounds.get(game.level.sounds.size() - 1).event());
        // After the block the shield is down at 29 ticks and raised again by 31.
        game.tick(29);
        assertFalse(echo.isBlocking());
        game.tick(2);
        assertTrue(echo.isBlocking());
    }

    @Test
    void hitsFromBehindOrFromTheOwnerGoThroughTheShield() {
        EchoEntity echo = shielded();
        Player behind = game.player("Bramwell", 0, -5);
        // A hit from z=-5, behind the echo, lands in full: 20 becomes 15.
        assertTrue(echo.hurt(new DamageSource(behind), 5));
        assertEquals(15, echo.getHealth());

        owner.moveTo(0, 64, 5, 0, 0);
        echo.setTarget(behind);
        assertTrue(echo.isBlocking());
        // The owner stands in front, yet the hit still lands (15 becomes 10) and the echo's target
        // is cleared.
        assertTrue(echo.hurt(new DamageSource(owner), 5));
        assertEquals(10, echo.getHealth());
        assertNull(echo.getTarget());
    }

    @Test
    void lootUpgradesAreSoughtAndEquippedTheRestStoredAndTheBestReequippedEveryFortyTicks() {
        EchoEntity echo = game.summon(0, 2);
        ItemEntity far = drop(echo, new ItemStack(Items.IRON_SWORD));
        // The sword lies 24 blocks away; within 120 ticks the echo walks to it, picks it up and
        // holds it.
        far.moveTo(0, 64, 24, 0, 0);
        game.tick(120);
        assertFalse(far.isAlive());
        assertEquals(Items.IRON_SWORD, echo.getMainHandItem().getItem());

        // A chestplate and a shield dropped on the echo fill its empty chest and offhand slots in
        // one tick.
        for (Item item : List.of(Items.IRON_CHESTPLATE, Items.SHIELD)) drop(echo, new ItemStack(item));
        game.tick(1);
        assertEquals(Items.IRON_CHESTPLATE, echo.getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertEquals(Items.SHIELD, echo.getOffhandItem().getItem());

        // The diamond sword and chestplate replace the iron ones, which end up as the only item
        // entities in the world. The second shield and the arrow go into storage slots 0 and 1.
        for (Item item : List.of(Items.DIAMOND_SWORD, Items.DIAMOND_CHESTPLATE, Items.SHIELD, Items.ARROW)) drop(echo, new ItemStack(item));
        game.tick(1);
        assertEquals(Items.DIAMOND_SWORD, echo.getMainHandItem().getItem());
        assertEquals(Items.DIAMOND_CHESTPLATE, echo.getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertEquals(Set.of(Items.IRON_SWORD, Items.IRON_CHESTPLATE),
                all(ItemEntity.class).stream().map(e -> e.getItem().getItem()).collect(Collectors.toSet()));
        assertEquals(List.of(Items.SHIELD, Items.ARROW), List.of(echo.inventory.getItem(0).getItem(), echo.inventory.getItem(1).getItem()));

        // With the three slots emptied, they hold the iron sword, iron chestplate and shield again
        // after 40 ticks.
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.CHEST, EquipmentSlot.OFFHAND)) echo.setItemSlot(slot, ItemStack.EMPTY);
        game.tick(40);
        assertEquals(List.of(Items.IRON_SWORD, Items.IRON_CHESTPLATE, Items.SHIELD), List.of(echo.getMainHandItem().getItem(),
                echo.getItemBySlot(EquipmentSlot.CHEST).getItem(), echo.getOffhandItem().getItem()));

        // Every slot is full except slot 5, which holds 60 arrows. Of 10 dropped arrows only 4 fit
        // to make a stack of 64, and 6 stay on the ground.
        for (int i = 0; i < 36; i++) echo.inventory.setItem(i, new ItemStack(Items.SHIELD));
        echo.inventory.setItem(5, new ItemStack(Items.ARROW, 60));
        ItemEntity arrows = drop(echo, new ItemStack(Items.ARROW, 10));
        game.tick(1);
        assertEquals(List.of(64, 6), List.of(echo.inventory.getItem(5).getCount(), arrows.getItem().getCount()));
    }

    @Test
    void aSwordBeatsAnAxeEnchantmentsCountAndABowLosesToAnyTool() {
        EchoEntity echo = game.summon(0, 2);
        ItemStack enchanted = new ItemStack(Items.IRON_SWORD);
        Holder<Enchantment> sharpness = Holder.direct(new Enchantment());
        enchanted.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(sharpness, 1)));
        // Each row lists the held stack, the dropped stack and the stack expected in hand after
        // one tick. The sword stays over a diamond axe, an enchanted iron sword beats a plain
        // diamond sword, and a wooden shovel replaces a bow.
        List<List<ItemStack>> heldPickedKept = List.of(
                List.of(new ItemStack(Items.IRON_SWORD), new ItemStack(Items.DIAMOND_AXE), new ItemStack(Items.IRON_SWORD)),
                List.of(new ItemStack(Items.DIAMOND_SWORD), enchanted, enchanted),
                List.of(new ItemStack(Items.BOW), new ItemStack(Items.WOODEN_SHOVEL), new ItemStack(Items.WOODEN_SHOVEL)));
        for (List<ItemStack> c : heldPickedKept) {
            echo.setItemSlot(EquipmentSlot.MAINHAND, c.get(0));
            drop(echo, c.get(1));
            game.tick(1);
            assertEquals(c.get(2).getItem(), echo.getMainHandItem().getItem());
            // Enchantments are compared too, so the exact stack is checked, not only the item
            // kind.
            assertEquals(c.get(2).getOrDefault(DataComponents.ENCHANTMENTS, null), echo.getMainHandItem().getOrDefault(DataComponents.ENCHANTMENTS, null));
            // Leftover item entities are removed so they cannot feed into the next row.
            all(ItemEntity.class).forEach(Entity::discard);
        }
    }

    @Test
    void onDeathEverythingDropsWithExperienceAndThePlayersSounds() {
        EchoEntity echo = game.summon(0, 2);
        echo.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        echo.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        echo.inventory.setItem(3, new ItemStack(Items.ARROW, 17));
        // 5 damage and then 50 kill the 20-health echo. The worn and stored stacks drop unchanged,
        // one orb worth 5 appears, and only the player hurt and death sounds play.
        echo.hurt(new DamageSource(null), 5);
        echo.hurt(new DamageSource(null), 50);
        assertFalse(echo.isAlive());
        assertEquals(Map.of(Items.IRON_SWORD, 1, Items.IRON_CHESTPLATE, 1, Items.ARROW, 17), all(ItemEntity.class).stream()
                .collect(Collectors.toMap(e -> e.getItem().getItem(), e -> e.getItem().getCount())));
        assertEquals(5, all(ExperienceOrb.class).get(0).value);
        assertEquals(List.of(SoundEvents.PLAYER_HURT, SoundEvents.PLAYER_DEATH), game.level.sounds.stream().map(s -> s.event()).toList());
    }

    private EchoEntity load(CompoundTag tag) {
        // The echo is created from the type and filled from the tag without being added to the
        // world.
        EchoEntity echo = EchoClonesModEntities.ECHO.get().create(game.level);
        echo.load(tag);
        return echo;
    }

    @Test
    void inventoryFirstSeenPlayerOwnerAndModeSurviveASaveAndLoad() {
        EchoEntity echo = game.summon(0, 2);
        // Aurelia's profile sets the first-seen UUID, name, slim flag and texture. All of them,
        // plus slot 7, the owner and SIT, must survive saveWithoutId and load.
        echo.applyProfileSkin(Game.profile("Aurelia"), "Aurelia");
        echo.inventory.setItem(7, new ItemStack(Items.ARROW, 12));
        echo.setMode(BehaviourMode.SIT);
        EchoEntity loaded = load(echo.saveWithoutId(new CompoundTag()));
        assertEquals(List.of(Items.ARROW, 12), List.of(loaded.inventory.getItem(7).getItem(), loaded.inventory.getItem(7).getCount()));
        assertEquals(List.of(Game.uuid("Aurelia"), "Aurelia", true, echo.getSkinTextureValue(), owner.getUUID(), BehaviourMode.SIT),
                List.of(loaded.getFirstSeenPlayerUUID(), loaded.getCustomName().getString(), loaded.isSkinSlim(),
                        loaded.getSkinTextureValue(), loaded.getOwnerUUID(), loaded.getMode()));
        assertTrue(loaded.isCustomNameVisible());
    }

    @Test
    void aLegacySittingFlagLoadsAsSitAndAnInvalidModeAsFollow() {
        CompoundTag legacy = new CompoundTag();
        // A tag holding only Sitting loads as SIT. An out-of-range BehaviourMode of 7 overrides
        // Sitting and falls back to FOLLOW.
        legacy.putBoolean("Sitting", true);
        assertEquals(BehaviourMode.SIT, load(legacy).getMode());
        CompoundTag invalid = new CompoundTag();
        invalid.putInt("BehaviourMode", 7);
        invalid.putBoolean("Sitting", true);
        assertEquals(BehaviourMode.FOLLOW, load(invalid).getMode());
    }

    @Test
    void onlySummonedEggCommandDispenserAndEventSpawnsPassAndTheEchoNeverDespawns() {
        EchoEntity echo = EchoClonesModEntities.ECHO.get().create(game.level);
        Set<MobSpawnType> passing = Set.of(MobSpawnType.MOB_SUMMONED, MobSpawnType.SPAWN_EGG, MobSpawnType.COMMAND,
                MobSpawnType.DISPENSER, MobSpawnType.EVENT);
        // Each spawn type is checked: only the five in passing are allowed, and every other one
        // fails.
        for (MobSpawnType type : MobSpawnType.values()) assertEquals(passing.contains(type), echo.checkSpawnRules(game.level, type), type.name());
        // Even 10,000 away the echo is not removed, and it asks to be kept saved.
        assertFalse(echo.removeWhenFarAway(10_000));
        assertTrue(echo.requiresCustomPersistence());
    }

    @Test
    void aNameFromANameTagIsHidden() {
        EchoEntity echo = game.summon(0, 2);
        assertTrue(echo.isCustomNameVisible());
        // A summoned echo shows its name. A name set afterwards, as a name tag does, is hidden.
        echo.setCustomName(Component.literal("Rex"));
        assertFalse(echo.isCustomNameVisible());
    }
}
