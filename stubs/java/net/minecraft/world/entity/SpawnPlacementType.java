// Stand-in for Minecraft's SpawnPlacementType: where a natural spawn may stand.
package net.minecraft.world.entity;

public interface SpawnPlacementType {}
