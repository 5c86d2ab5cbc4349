/*
 * Draws an EchoEntity as a player-shaped mob whose skin and arm shape come from data stored on the
 * entity. getTextureLocation builds a GameProfile from the entity's skin UUID string, name and
 * base64 textures value, then asks the client skin manager for a texture. render picks the wide or
 * slim PlayerModel into the inherited model field on every call, then delegates to MobRenderer at
 * player scale. Armor, held-item and stuck-arrow layers are attached once in the constructor.
 */
package com.belrovel.echoclones.client.renderer;

import com.belrovel.echoclones.entity.EchoEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ArrowLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EchoRenderer extends MobRenderer<EchoEntity, PlayerModel<EchoEntity>> {

	private final PlayerModel<EchoEntity> wideModel;
	private final PlayerModel<EchoEntity> slimModel;

	public EchoRenderer(EntityRendererProvider.Context ctx) {

		// The initial model is the wide one with a 0.5 shadow radius; render overwrites the model
		// before each draw, so this choice only matters before the first frame.
		super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);

		this.wideModel = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false);
		// The slim layer is baked with the slim-arms flag set, so the two fields differ only in
		// arm width.
		this.slimModel = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);

		this.addLayer(new HumanoidArmorLayer<>(this,
				new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
				new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
				ctx.getModelManager()));
		this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
		this.addLayer(new ArrowLayer<>(ctx, this));
	}

	@Override
	public ResourceLocation getTextureLocation(EchoEntity entity) {
		String b64 = entity.getSkinTextureValue();
		String uuidStr = entity.getSkinUUIDString();

		UUID uuid = null;
		// An empty string skips parsing, and a malformed one is swallowed, so both cases reach the
		// fallback below.
		if (!uuidStr.isEmpty()) {
			try {
				uuid = UUID.fromString(uuidStr);
			} catch (Exception ignored) {
			}
		}
		// A fixed fallback id keeps the GameProfile constructor from ever getting a null UUID.
		if (uuid == null)
			uuid = new UUID(0, 0);

		String name = entity.getFirstSeenPlayerName();
		GameProfile profile = new GameProfile(uuid, name != null ? name : "");

		// The textures property is added only when a value is stored; without it, the skin manager
		// sees a profile that has only an id and a name.
		if (b64 != null && !b64.isEmpty()) {
			profile.getProperties().put("textures",
					new Property("textures", b64));
		}

		PlayerSkin skin = Minecraft.getInstance().getSkinManager().getInsecureSkin(profile);
		return skin.texture();
	}

	@Override
	public void render(EchoEntity entity, float yaw, float partialTick,
	                   PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

		boolean slim = entity.isSkinSlim();

		String b64 = entity.getSkinTextureValue();
		String uuidStr = entity.getSkinUUIDString();
		// A stored texture value keeps the entity's own slim flag. Without one, the skin looked up
		// by UUID decides: for example, an empty value, a valid UUID and a SLIM result select
		// slimModel. Any failure keeps the stored flag.
		if (b64 == null || b64.isEmpty()) {
			if (!uuidStr.isEmpty()) {
				try {
					UUID uuid = UUID.fromString(uuidStr);
					String name = entity.getFirstSeenPlayerName();
					GameProfile profile = new GameProfile(uuid, name != null ? name : "");
					PlayerSkin skin = Minecraft.getInstance().getSkinManager()
							.getInsecureSkin(profile);
					slim = skin.model() == PlayerSkin.Model.SLIM;
				} catch (Exception ignored) {
				}
			}
		}

		// This is the MobRenderer model field, so the swap reaches every layer that reads the
		// parent model in this frame.
		this.model = slim ? slimModel : wideModel;

		// Player's model scale = 0.9375 (15/16)
		poseStack.pushPose();
		poseStack.scale(0.9375f, 0.9375f, 0.9375f);
		// The scale is pushed before super.render so the body and all layers shrink together;
		// popPose restores the stack for whatever is drawn next.
		super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
		poseStack.popPose();
	}
}
