/*
 * Checks the client renderer for the echo: its layer list, then what it draws for three skin
 * states. For each state the test reads the texture, arm model and scale back from renderer.drawn
 * after a render call.
 */
package com.belrovel.echoclones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrovel.echoclones.client.renderer.EchoRenderer;
import com.belrovel.echoclones.entity.EchoEntity;
import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class EchoRendererTest {
    @Test
    void theEchoIsDrawnAsAPlayerWithItsSkinAndArmModelAtFifteenSixteenths() throws Exception {
        Game game = new Game();
        // The renderer is the one mod loading registered for the client, not one built here.
        EchoRenderer renderer = (EchoRenderer) game.loaded.renderers().get(EchoClonesModEntities.ECHO.get());
        assertEquals(List.of(HumanoidArmorLayer.class, ItemInHandLayer.class, ArrowLayer.class),
                renderer.layers.stream().map(Object::getClass).toList());

        EchoEntity echo = EchoClonesModEntities.ECHO.get().create(game.level);
        // A UUID whose default skin is slim, stored as wide and with no texture: the looked-up skin decides.
        UUID slimByDefault = new UUID(0, 2);
        List<String> drawn = new java.util.ArrayList<>();
        // Aurelia and Bramwell apply profiles that carry textures. The empty entry instead loads a
        // tag holding only a first-seen UUID and name.
        for (String name : List.of("Aurelia", "Bramwell", "")) {
            if (name.isEmpty()) {
                CompoundTag tag = new CompoundTag();
                tag.putUUID("FirstSeenUUID", slimByDefault);
                tag.putString("FirstSeenName", "Nobody");
                echo.load(tag);
            } else {
                echo.applyProfileSkin(Game.profile(name), name);
            }
            PoseStack poses = new PoseStack();
            renderer.render(echo, 0, 0, poses, null, 0);
            drawn.add(renderer.drawn.texture().path() + " " + (((PlayerModel<?>) renderer.drawn.model()).slim ? "slim" : "wide")
                    + " " + renderer.drawn.scale() + " " + poses.currentScale());
        }
        // The expected results are Aurelia's slim skin, Bramwell's wide skin, and, with no
        // texture, the default slim skin for that UUID. The drawn scale is 0.9375 (15/16) each
        // time, while the pose stack's own scale reads 1.0 again after render.
        assertEquals(List.of("skins/a11ce slim 0.9375 1.0", "skins/b0b wide 0.9375 1.0",
                "textures/entity/player/slim/alex.png slim 0.9375 1.0"), drawn);
    }
}
