/*
 * Registers EchoRenderer as the renderer for the ECHO entity type when the client-side mod bus
 * fires the renderer registration event.
 */
package com.belrovel.echoclones.init;

import com.belrovel.echoclones.client.renderer.EchoRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class EchoClonesModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(EchoClonesModEntities.ECHO.get(), EchoRenderer::new);
	}
}
