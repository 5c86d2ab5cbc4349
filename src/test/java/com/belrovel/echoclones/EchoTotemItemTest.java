/*
 * Tests the echo totem item. A use on a client level only triggers the activation display, while a
 * use on the server summons an echo at the user, owned by the user, and uses up the totem unless
 * the player is in creative. The totem's name decides whose skin the echo looks up, through the
 * loopback API that Game points echoclones.mojangApi at. The last test swaps in a failing server
 * to show what survives when lookups go wrong.
 */
package com.belrovel.echoclones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModItems;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class EchoTotemItemTest {
    private final Game game = new Game();

    EchoTotemItemTest() throws Exception {}

    /** The player uses a totem, named when a name is given; returns the echoes in the world once lookups are done. */
    private List<EchoEntity> use(Player player, String totemName) throws InterruptedException {
        ItemStack totem = new ItemStack(EchoClonesModItems.ECHO_TOTEM.get());
        if (totemName != null) totem.set(DataComponents.CUSTOM_NAME, Component.literal(totemName));
        player.setItemInHand(InteractionHand.MAIN_HAND, totem);
        totem.use(game.level, player, InteractionHand.MAIN_HAND);
        // Three ticks let the summon happen. settle then waits for the lookup threads and ticks
        // once more so their results are applied.
        game.tick(3);
        game.settle();
        // The 64-block box is enough because every test keeps its users at least 100 blocks apart.
        return game.level.getEntitiesOfClass(EchoEntity.class, player.getBoundingBox().inflate(64), e -> true);
    }

    @Test
    void usingTheTotemSummonsOneOwnedEchoAtThePlayerAndUsesItUp() throws Exception {
        // Level(true) stands for the client side. There the use only hands this same stack to the
        // item activation display.
        Player client = new Player(new Level(true), game.player("Wren", 0, 0).getGameProfile());
        ItemStack shown = new ItemStack(EchoClonesModItems.ECHO_TOTEM.get());
        client.setItemInHand(InteractionHand.MAIN_HAND, shown);
        shown.use(client.level(), client, InteractionHand.MAIN_HAND);
        assertSame(shown, Minecraft.getInstance().gameRenderer.itemActivationItem);

        Player player = game.player("Wren", 3.5, -2.5);
        // The fractional coordinates and a yaw of 45 show the echo copies the user's exact
        // position and facing.
        player.setYRot(45);
        List<EchoEntity> echoes = use(player, null);
        assertEquals(1, echoes.size());
        EchoEntity echo = echoes.get(0);
        assertEquals(List.of(3.5, 64.0, -2.5, 45f), List.of(echo.getX(), echo.getY(), echo.getZ(), echo.getYRot()));
        assertEquals(MobSpawnType.MOB_SUMMONED, echo.getSpawnType());
        assertEquals(player.getUUID(), echo.getOwnerUUID());
        // The first sound recorded is the totem's, played at the user's position.
        Level.Sound sound = game.level.sounds.get(0);
        assertEquals(List.of(SoundEvents.TOTEM_USE, 3.5, 64.0, -2.5), List.of(sound.event(), sound.x(), sound.y(), sound.z()));
        assertTrue(player.getMainHandItem().isEmpty());

        // In creative mode a second use summons another echo (two in range) but leaves the single
        // totem in hand.
        player.getAbilities().instabuild = true;
        assertEquals(2, use(player, null).size());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void theEchoTakesTheSkinOfTheTrimmedTotemNameOrElseOfItsUser() throws Exception {
        // The padded lowercase name resolves to the Aurelia account. The echo takes its UUID, slim
        // texture and spelling of the name.
        EchoEntity named = use(game.player("Wren", 0, 0), "  aurelia ").get(0);
        assertEquals(Game.uuid("Aurelia").toString(), named.getSkinUUIDString());
        assertEquals(Game.textures("Aurelia"), named.getSkinTextureValue());
        assertTrue(named.isSkinSlim());
        assertEquals("Aurelia", named.getCustomName().getString());
        assertTrue(named.isCustomNameVisible());

        // With no totem name, the user's own account is looked up, which gives Bramwell's wide
        // skin.
        EchoEntity own = use(game.player("Bramwell", 100, 0), null).get(0);
        assertEquals(Game.uuid("Bramwell").toString(), own.getSkinUUIDString());
        assertEquals(false, own.isSkinSlim());
        assertTrue(own.getSkinTextureValue().length() > 0);
    }

    @Test
    void anUnknownNameAnotherStatusOrMalformedJsonLeaveOnlyTheRequestedName() throws Exception {
        // The server listens on a free loopback port and answers every path with the same cut-off
        // JSON body after 100 ms. It sends 500 for Broken, 200 for Garbled and 404 for anything
        // else.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "{\"id\": ".getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(100); // the latency of a real network
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(path.endsWith("/Broken") ? 500 : path.endsWith("/Garbled") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // Set after Game's constructor, this points the mod's lookups at the failing server
        // instead.
        System.setProperty("echoclones.mojangApi", "http://127.0.0.1:" + api.getAddress().getPort());
        try {
            int x = 0;
            for (String name : List.of("Nobody", "Broken", "Garbled")) {
                // Each player stands 100 blocks further on, so each use finds only its own echo.
                Player player = game.player("Wren", x += 100, 0);
                EchoEntity echo = use(player, name).get(0);
                assertEquals(name, echo.getCustomName().getString());
                assertTrue(echo.isCustomNameVisible());
                // In every failure case the echo keeps the requested name, uses the user's UUID
                // and has an empty texture.
                assertEquals(player.getUUID().toString(), echo.getSkinUUIDString(), name);
                assertEquals("", echo.getSkinTextureValue(), name);
            }
        } finally {
            // The server is stopped in finally, so it shuts down even when an assertion fails.
            api.stop(0);
        }
    }
}
