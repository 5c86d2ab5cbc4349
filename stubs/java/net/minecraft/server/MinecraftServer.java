// Stand-in for Minecraft's MinecraftServer: the session service, and tasks queued for the server thread.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    private final MinecraftSessionService sessionService;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(MinecraftSessionService sessionService) { this.sessionService = sessionService; }

    public MinecraftSessionService getSessionService() { return sessionService; }
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; the level calls this at the end of its tick, on the server thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
