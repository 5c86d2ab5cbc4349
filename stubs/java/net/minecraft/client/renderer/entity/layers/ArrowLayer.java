// Stand-in for Minecraft's ArrowLayer.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public class ArrowLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {
    /**
     * Ignores its arguments; Minecraft's layer keeps the parent renderer.
     */
    public ArrowLayer(EntityRendererProvider.Context context, LivingEntityRenderer<T, M> parent) {}
}
