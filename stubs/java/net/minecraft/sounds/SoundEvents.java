// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent SHIELD_BLOCK = register("item.shield.block");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent PLAYER_DEATH = register("entity.player.death");

    private static SoundEvent register(String id) {
        return BuiltInRegistries.SOUND_EVENT.register(ResourceLocation.withDefaultNamespace(id), new SoundEvent(ResourceLocation.withDefaultNamespace(id)));
    }
}
