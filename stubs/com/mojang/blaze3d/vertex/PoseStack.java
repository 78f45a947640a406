// Stand-in for the game's pose stack: a stack of 2D transforms (z has no effect here).
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
	private final Deque<AffineTransform> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new AffineTransform());
	}

	public void pushPose() {
		stack.push(new AffineTransform(stack.peek()));
	}

	public void popPose() {
		stack.pop();
	}

	public void translate(double x, double y, double z) {
		stack.peek().translate(x, y);
	}

	public void scale(float x, float y, float z) {
		stack.peek().scale(x, y);
	}

	/** The current transform from GUI coordinates to unscaled GUI coordinates. */
	public AffineTransform last() {
		return stack.peek();
	}
}
