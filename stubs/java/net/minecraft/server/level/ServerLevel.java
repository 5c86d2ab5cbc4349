// Stand-in for Minecraft's ServerLevel: ticks its live entities, then runs the server's queued tasks.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    /**
     * The pos is ignored and a blank instance is returned. Minecraft works it out from world time
     * and how long the chunk has been inhabited.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    public void tick() {
        for (Entity entity : List.copyOf(entities)) if (entity.isAlive()) entity.tick();
        server.runTasks();
    }
}
