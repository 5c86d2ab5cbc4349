// Stand-in for NeoForge's RegisterEvent: posted once; each DeferredRegister fills its registry then.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {}
