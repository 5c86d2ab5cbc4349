// Stand-in for blaze3d's PoseStack: keeps only the uniform scale of each pushed pose.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Float> scales = new ArrayDeque<>(java.util.List.of(1f));

    public void pushPose() { scales.push(scales.peek()); }
    public void popPose() { scales.pop(); }
    public void scale(float x, float y, float z) { scales.push(scales.pop() * x); }
    public float currentScale() { return scales.peek(); }
}
