package com.belrovel.echoclones;

import com.belrovel.echoclones.init.EchoClonesModEntities;
import com.belrovel.echoclones.init.EchoClonesModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * The class the loader constructs: it hands the mod's registers to the mod event bus, which fills them.
 */
@Mod("echo_clones")
public class EchoClonesMod {
	public EchoClonesMod(IEventBus modEventBus) {
		EchoClonesModItems.REGISTRY.register(modEventBus);
		EchoClonesModEntities.REGISTRY.register(modEventBus);
	}
}
