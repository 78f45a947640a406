// Stand-in for the game's mouse handler: the pointer position in window pixels.
package net.minecraft.client;

public class MouseHandler {
	private double xpos;
	private double ypos;

	public double xpos() {
		return xpos;
	}

	public double ypos() {
		return ypos;
	}

	public void onMove(double xpos, double ypos) {
		this.xpos = xpos;
		this.ypos = ypos;
	}
}
