// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new ConcurrentHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        // A duplicate id replaces the value; Minecraft's registry rejects it.
        byId.put(id, value);
        return value;
    }

    @Nullable public T get(ResourceLocation id) { return byId.get(id); }

    @Nullable public ResourceLocation getKey(T value) {
        return byId.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
