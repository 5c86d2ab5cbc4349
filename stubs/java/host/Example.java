// The example: a survival player uses an Echo Totem in the stand-in host, and sees what the echo becomes.
package host;

import com.belrovel.echoclones.EchoClonesMod;
import com.belrovel.echoclones.client.renderer.EchoRenderer;
import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.belrovel.echoclones.init.EchoClonesModEntityRenderers;
import com.belrovel.echoclones.init.EchoClonesModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: <player name> [<totem name>]");
            System.exit(2);
        }
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "WARN");
        ModLoading.Loaded loaded = ModLoading.load(Dist.CLIENT, EchoClonesMod.class, EchoClonesModItems.class,
                EchoClonesModEntities.class, EchoClonesModEntityRenderers.class);
        try (MojangApi api = new MojangApi()) {
            api.addAccount("Aurelia", UUID.fromString("5f0c8a3e-2b1d-4c6e-9a7f-3d2e1b0c9a8f"),
                    "http://textures.minecraft.net/texture/3b60a1f6d562f52aaebbf1434f1de147933a3affe0e764fa49ea057536623cd3", true);
            api.addAccount("Bramwell", UUID.fromString("a1b2c3d4-e5f6-4a7b-8c9d-0e1f2a3b4c5d"),
                    "http://textures.minecraft.net/texture/1a4af718455d4aab528e7a61f86fa25e6a369d1768dcb13f7df319a713eb810b", false);
            System.setProperty("echoclones.mojangApi", api.baseUrl());

            ServerLevel level = new ServerLevel(new MinecraftServer(api));
            Player player = new Player(level, new GameProfile(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[0]).getBytes(StandardCharsets.UTF_8)), args[0]));
            player.moveTo(10.5, 64, -3.5, 90, 0);
            level.addFreshEntity(player);
            ItemStack totem = new ItemStack(EchoClonesModItems.ECHO_TOTEM.get());
            if (args.length > 1) totem.set(DataComponents.CUSTOM_NAME, Component.literal(args[1]));
            player.setItemInHand(InteractionHand.MAIN_HAND, totem);

            totem.use(level, player, InteractionHand.MAIN_HAND);
            EchoEntity echo = null;
            for (int tick = 0; tick < 200 && (echo == null || echoThreadsRunning()); tick++) {
                level.tick();
                echo = level.getEntitiesOfClass(EchoEntity.class, player.getBoundingBox().inflate(2), e -> true).stream().findFirst().orElse(null);
                Thread.sleep(10);
            }
            level.tick(); // runs what the last lookup handed to the server thread
            if (echo == null) throw new IllegalStateException("no echo appeared");

            System.out.printf("Echo at %.1f %.1f %.1f, facing %.0f%n", echo.getX(), echo.getY(), echo.getZ(), echo.getYRot());
            System.out.println("Owner: " + level.getPlayerByUUID(echo.getOwnerUUID()).getGameProfile().getName());
            System.out.println("Shown name: " + echo.getCustomName().getString() + (echo.isCustomNameVisible() ? " (visible)" : " (hidden)"));
            System.out.println("Skin UUID: " + echo.getSkinUUIDString());
            System.out.println("Slim arms: " + echo.isSkinSlim());
            System.out.println("Texture stored: " + !echo.getSkinTextureValue().isEmpty());
            System.out.println("Totems left: " + totem.getCount());
            System.out.println("Sounds: " + level.sounds.stream().map(s -> s.event().location().toString()).collect(Collectors.joining(", ")));

            echo.interact(player, InteractionHand.MAIN_HAND);
            System.out.println("Owner interacts: " + player.lastMessage.getString() + (player.lastMessageOnActionBar ? " (action bar)" : ""));

            EchoRenderer renderer = (EchoRenderer) loaded.renderers().get(EchoClonesModEntities.ECHO.get());
            renderer.render(echo, echo.getYRot(), 0, new PoseStack(), null, 0);
            System.out.println("Rendered: " + renderer.drawn.texture() + ", " + (((PlayerModel<?>) renderer.drawn.model()).slim ? "slim" : "wide")
                    + " model, scale " + renderer.drawn.scale());
        }
    }

    /** The echo's skin lookups run on threads named echo-...; they end once they have handed their result on. */
    private static boolean echoThreadsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("echo-"));
    }
}
