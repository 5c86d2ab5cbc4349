// Stand-in for Minecraft's HolderLookup: the registry access that item stacks are saved and parsed with.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
