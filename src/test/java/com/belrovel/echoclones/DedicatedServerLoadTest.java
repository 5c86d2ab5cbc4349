package com.belrovel.echoclones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.belrovel.echoclones.init.EchoClonesModEntityRenderers;
import host.ModLoading;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (one per test class), as a dedicated server would load the mod. */
class DedicatedServerLoadTest {
    @Test
    void aDedicatedServerLoadsTheEchoButNotItsRenderer() throws Exception {
        ModLoading.Loaded loaded = ModLoading.load(Dist.DEDICATED_SERVER, Game.MOD);
        assertNotNull(EchoClonesModEntities.ECHO.get());
        assertFalse(loaded.subscribers().contains(EchoClonesModEntityRenderers.class));
        assertTrue(loaded.renderers().isEmpty());
    }
}
