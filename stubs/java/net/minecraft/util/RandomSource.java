// Stand-in for Minecraft's RandomSource: java.util.Random under the game's name.
package net.minecraft.util;

public class RandomSource extends java.util.Random {}
