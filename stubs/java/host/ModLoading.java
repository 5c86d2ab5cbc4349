// Stand-in for FML's mod loading: constructs the @Mod class, registers the subscribers on their bus and posts the mod bus events.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoading {
    /** What a load did: the mod instance, the subscriber classes registered, and on the client each type's renderer. */
    public record Loaded(Object mod, List<Class<?>> subscribers, Map<EntityType<?>, EntityRenderer<?>> renderers) {}

    private static Loaded loaded;

    /** Loads the mod as FML would on the given dist; a second load in the same JVM hands back the first one's result. */
    public static synchronized Loaded load(Dist dist, Class<?>... modClasses) throws ReflectiveOperationException {
        if (loaded != null) return loaded;
        List.of(Items.AIR, SoundEvents.TOTEM_USE); // vanilla's bootstrap fills its registries before any mod loads
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        IEventBus gameBus = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException(type + " belongs on the mod bus");
        }).build();
        Object mod = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : modClasses) {
            if (type.isAnnotationPresent(Mod.class)) mod = type.getConstructor(IEventBus.class).newInstance(modBus);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
                subscribers.add(type);
            }
        }
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        if (dist == Dist.CLIENT) {
            EntityRenderersEvent.RegisterRenderers event = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            event.providers.forEach((type, provider) -> renderers.put(type, provider.create(new EntityRendererProvider.Context())));
        }
        return loaded = new Loaded(mod, subscribers, renderers);
    }
}
