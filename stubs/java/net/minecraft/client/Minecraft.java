// Stand-in for Minecraft's client: the game renderer and the skin manager.
package net.minecraft.client;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.SkinManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final SkinManager skinManager = new SkinManager();

    public static Minecraft getInstance() { return INSTANCE; }
    public SkinManager getSkinManager() { return skinManager; }
}
