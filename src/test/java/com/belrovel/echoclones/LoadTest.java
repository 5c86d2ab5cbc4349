/*
 * Checks that loading the mod on the client registers the totem item and echo type under their
 * echo_clones ids. It also checks the echo's attributes of 20 max health and 40 follow range, and
 * that an EchoRenderer is installed. The spawn placement check is made for every spawn type at the
 * origin, and none may pass.
 */
package com.belrovel.echoclones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belrovel.echoclones.client.renderer.EchoRenderer;
import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.belrovel.echoclones.item.EchoTotemItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void loadingRegistersTheTotemTheEchoItsAttributesSpawnRuleAndRenderer() throws Exception {
        Game game = new Game();
        assertInstanceOf(EchoTotemItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.parse("echo_clones:echo_totem")));
        assertSame(EchoClonesModEntities.ECHO.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("echo_clones:echo")));

        EchoEntity echo = EchoClonesModEntities.ECHO.get().create(game.level);
        assertEquals(20, echo.getMaxHealth());
        assertEquals(40, echo.getAttributeValue(Attributes.FOLLOW_RANGE));
        // SpawnPlacements is asked about every spawn type at BlockPos.ZERO and each must fail,
        // even the five that the entity's own checkSpawnRules allows in EchoEntityTest.
        for (MobSpawnType type : MobSpawnType.values()) {
            assertFalse(SpawnPlacements.checkSpawnRules(EchoClonesModEntities.ECHO.get(), game.level, type, BlockPos.ZERO, new RandomSource()));
        }
        assertInstanceOf(EchoRenderer.class, game.loaded.renderers().get(EchoClonesModEntities.ECHO.get()));
    }
}
