// Stand-in for Minecraft's LivingEntityRenderer: render records the model, texture and scale it would draw with.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;
    public final List<RenderLayer<T, M>> layers = new ArrayList<>();
    @Nullable public Drawn drawn;

    public record Drawn(EntityModel<?> model, ResourceLocation texture, float scale) {}

    /**
     * shadowRadius is dropped here; Minecraft's renderer keeps it.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public M getModel() { return model; }
    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Only records model, texture and current scale; Minecraft's also sets up the model and
        // draws it and its layers.
        drawn = new Drawn(model, getTextureLocation(entity), poseStack.currentScale());
    }
}
