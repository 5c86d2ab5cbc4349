/*
 * Makes the echo totem a one-use summoner. Using it starts a 32-tick use; on one server tick of
 * that use, it plays the totem sound, spawns an EchoEntity at the player that the player owns, and
 * spends the stack unless the player is in creative. The target name is the stack's trimmed custom
 * name, or otherwise the user's own profile name. A daemon thread then looks that name up through
 * the Mojang username API, whose base URL can be overridden by the echoclones.mojangApi property.
 * Next it fetches the full profile through the server session service, and each outcome is handed
 * back to the server thread as either a profile skin or a name only.
 */
package com.belrovel.echoclones.item;

import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EchoTotemItem extends Item {
    private static final Logger LOGGER = LogManager.getLogger("EchoTotemItem");

    /**
     * Single-item stacks, so one totem is spent per summon.
     */
    public EchoTotemItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // onUseTick compares the remaining ticks against this value, so changing it moves the tick
        // on which the summon fires.
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // displayItemActivation is client-only; the side check plus the separate @OnlyIn method
        // keep the server from reaching it.
        if (level.isClientSide) triggerAnimation(stack);
        player.startUsingItem(hand);
        // No item is spent here; the shrink happens in onUseTick once the summon actually runs.
        return InteractionResultHolder.consume(stack);
    }

    @OnlyIn(Dist.CLIENT)
    private static void triggerAnimation(ItemStack stack) {
        Minecraft.getInstance().gameRenderer.displayItemActivation(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        if (level.isClientSide) return;
        if (!(entity instanceof Player player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Fire only on the first tick of use
        int duration = getUseDuration(stack, entity);
        // With a duration of 32, only the call where 31 ticks remain passes, so one use spawns one
        // echo.
        if (remainingTicks != duration - 1) return;

        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.0f);

        // A stack renamed to "  Steve " targets "Steve"; an unnamed stack targets the user.
        String targetName = stack.getComponents().has(DataComponents.CUSTOM_NAME)
                ? stack.getHoverName().getString().trim()
                : player.getGameProfile().getName();

        EchoEntity echo = new EchoEntity(EchoClonesModEntities.ECHO.get(), serverLevel);
        // The echo faces the player's yaw with pitch 0, and finalizeSpawn runs before
        // addFreshEntity so it enters the world initialised.
        echo.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
        echo.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(echo.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        echo.setOwnerDirectly(player.getUUID());
        serverLevel.addFreshEntity(echo);

        // Creative players keep the totem.
        if (!player.getAbilities().instabuild) stack.shrink(1);

        // ── Mojang API skin resolution on a background thread ─────────────────
        Thread t = new Thread(
                () -> resolveSkinByName(targetName, echo, serverLevel),
                "echo-totem-skin-" + targetName);
        // As a daemon thread, a slow lookup cannot keep the JVM alive; the echo it captures is
        // changed only through server.execute.
        t.setDaemon(true);
        t.start();
    }

    private static void resolveSkinByName(String name, EchoEntity echo, ServerLevel level) {
        try {
            // Step 1: Mojang username → UUID
            String uuidApiUrl = System.getProperty("echoclones.mojangApi", "https://api.mojang.com") + "/users/profiles/minecraft/"
                    + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
            HttpURLConnection conn = (HttpURLConnection) new URL(uuidApiUrl).openConnection();
            // Seven-second connect and read timeouts bound how long a stalled request can hold the
            // thread.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            conn.setRequestProperty("User-Agent", "EchoClones/1.0");

            int code = conn.getResponseCode();
            // Both 204 and 404 are treated as "no such account".
            if (code == 204 || code == 404) {
                // No account with that name — fall back to name-only
                LOGGER.warn("EchoTotemItem: no Mojang account found for '{}'", name);
                level.getServer().execute(() -> echo.applyCustomNameOnly(name));
                return;
            }
            if (code != 200) {
                LOGGER.warn("EchoTotemItem: Mojang username API returned HTTP {}", code);
                level.getServer().execute(() -> echo.applyCustomNameOnly(name));
                return;
            }

            JsonObject uuidJson;
            try (InputStreamReader r = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                uuidJson = JsonParser.parseReader(r).getAsJsonObject();
            }

            // Raw UUID has no dashes
            String rawUuid = uuidJson.get("id").getAsString();
            // Prefer the name as Mojang returns it
            String mojangName = uuidJson.has("name") ? uuidJson.get("name").getAsString() : name;

            // Splits the 32-character id at 8-4-4-4-12 so UUID.fromString accepts it; a shorter id
            // throws, and the catch below applies a name-only fallback.
            String dashedUuid = rawUuid.substring(0, 8) + "-" + rawUuid.substring(8, 12) + "-"
                    + rawUuid.substring(12, 16) + "-" + rawUuid.substring(16, 20) + "-"
                    + rawUuid.substring(20);
            UUID uuid = UUID.fromString(dashedUuid);

            LOGGER.info("EchoTotemItem: resolved '{}' to {}", mojangName, uuid);

            // Step 2: fetch complete profile (with textures) via the server's session service
            var sessionService = level.getServer().getSessionService();
            // A null profile from the session service falls back to the Mojang-cased name.
            GameProfile filled = sessionService.fetchProfile(uuid, true).profile();
            if (filled == null) {
                LOGGER.warn("EchoTotemItem: fetchProfile returned null for {}", uuid);
                level.getServer().execute(() -> echo.applyCustomNameOnly(mojangName));
                return;
            }

            // Entity state is changed only on the server thread, so both the profile and the name
            // are passed through execute.
            level.getServer().execute(() -> echo.applyProfileSkin(filled, mojangName));

        } catch (Exception e) {
            // Network, JSON and id-format errors all end here, keeping the user's original name
            // rather than the Mojang-cased one.
            LOGGER.error("EchoTotemItem: skin resolution failed for '{}'", name, e);
            level.getServer().execute(() -> echo.applyCustomNameOnly(name));
        }
    }
}
