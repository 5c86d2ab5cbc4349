/*
 * Declares the item deferred register for the echo_clones namespace and its one entry, echo_totem,
 * built by EchoTotemItem's constructor.
 */
package com.belrovel.echoclones.init;

import com.belrovel.echoclones.item.EchoTotemItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EchoClonesModItems {
	public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("echo_clones");

	public static final DeferredItem<Item> ECHO_TOTEM = REGISTRY.register("echo_totem", EchoTotemItem::new);
}
