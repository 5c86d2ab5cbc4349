// Stand-in for Minecraft's DataComponentMap: which components an item stack has.
package net.minecraft.core.component;

public interface DataComponentMap {
    boolean has(DataComponentType<?> type);
}
