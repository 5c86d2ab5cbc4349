/*
 * Declares the echo entity type in a deferred register that the mod event bus fills. It also
 * answers two mod-bus events, one supplying the echo's attribute set and one passing
 * spawn-placement registration to the entity class. ECHO.get() only resolves once the register has
 * run, so it is read inside the event handler rather than in a static initializer.
 */
package com.belrovel.echoclones.init;

import com.belrovel.echoclones.entity.EchoEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's entity types under the "echo_clones" namespace, so the echo's id is echo_clones:echo,
 * and gives the echo its attributes and spawn placement.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class EchoClonesModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "echo_clones");

	/**
	 * The supplier runs during registration. EchoEntity::new is the factory behind every
	 * ECHO.get().create(level) call the tests make.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<EchoEntity>> ECHO = REGISTRY.register("echo",
			() -> EntityType.Builder.<EchoEntity>of(EchoEntity::new, MobCategory.MISC).build("echo"));

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Without this attribute set the type has no max health or follow range to read; LoadTest
		// expects 20 and 40 from this builder.
		event.put(ECHO.get(), EchoEntity.createAttributes().build());
	}

	@SubscribeEvent
	public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
		// The placement rules live in EchoEntity.init, so this handler only forwards the event.
		EchoEntity.init(event);
	}
}
