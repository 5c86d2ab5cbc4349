// Stand-in for Minecraft's EntityRendererProvider and its Context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /**
         * Any layer gives an empty part; Minecraft's returns that layer's baked parts.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
        public ModelManager getModelManager() { return new ModelManager(); }
        public ItemInHandRenderer getItemInHandRenderer() { return new ItemInHandRenderer(); }
    }
}
