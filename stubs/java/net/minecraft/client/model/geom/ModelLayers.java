// Stand-in for Minecraft's ModelLayers: the player layers the mod bakes.
package net.minecraft.client.model.geom;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation();
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation();
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation();
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation();
}
