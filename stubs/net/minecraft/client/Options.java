// Stand-in for the game's options: fullscreen and GUI scale (0 = auto).
package net.minecraft.client;

public class Options {
	private final OptionInstance<Boolean> fullscreen = new OptionInstance<>(false);
	private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

	public OptionInstance<Boolean> fullscreen() {
		return fullscreen;
	}

	public OptionInstance<Integer> guiScale() {
		return guiScale;
	}
}
