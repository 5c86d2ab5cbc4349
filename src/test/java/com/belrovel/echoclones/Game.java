package com.belrovel.echoclones;

import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.belrovel.echoclones.init.EchoClonesModEntityRenderers;
import com.belrovel.echoclones.init.EchoClonesModItems;
import com.mojang.authlib.GameProfile;
import host.MojangApi;
import host.ModLoading;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;

/** The game's side of a test: the mod loaded on the client, a world whose session service is a loopback Mojang API. */
final class Game {
    static final Class<?>[] MOD = { EchoClonesMod.class, EchoClonesModItems.class, EchoClonesModEntities.class, EchoClonesModEntityRenderers.class };
    static final MojangApi API = startApi();
    final ModLoading.Loaded loaded;
    final ServerLevel level = new ServerLevel(new MinecraftServer(API));

    Game() throws Exception {
        loaded = ModLoading.load(Dist.CLIENT, MOD);
        System.setProperty("echoclones.mojangApi", API.baseUrl());
    }

    private static MojangApi startApi() {
        try {
            MojangApi api = new MojangApi();
            api.addAccount("Aurelia", uuid("Aurelia"), "http://textures.minecraft.net/texture/a11ce", true);
            api.addAccount("Bramwell", uuid("Bramwell"), "http://textures.minecraft.net/texture/b0b", false);
            return api;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static UUID uuid(String name) { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

    /** The profile the session service gives for one of the API's accounts, with its textures property. */
    static GameProfile profile(String name) { return API.fetchProfile(uuid(name), true).profile(); }

    static String textures(String name) { return profile(name).getProperties().get("textures").iterator().next().value(); }

    /** A player with no textures in its profile, as on an offline server. */
    Player player(String name, double x, double z) {
        Player player = new Player(level, new GameProfile(uuid(name), name));
        player.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(player);
        return player;
    }

    /** An echo summoned by command at the given place; the nearest player becomes its owner on its first tick. */
    EchoEntity summon(double x, double z) {
        EchoEntity echo = EchoClonesModEntities.ECHO.get().create(level);
        echo.moveTo(x, 64, z, 0, 0);
        echo.finalizeSpawn(level, level.getCurrentDifficultyAt(echo.blockPosition()), MobSpawnType.COMMAND, null);
        level.addFreshEntity(echo);
        tick(1);
        return echo;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    /** Waits for the echo's background skin lookups to end, then ticks once to apply what they handed on. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 1000 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("echo-")); i++) {
            Thread.sleep(10);
        }
        level.tick();
    }
}
