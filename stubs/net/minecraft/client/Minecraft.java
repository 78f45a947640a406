// Stand-in for the game client: the font, the open screen, the player, the window, the mouse,
// the options and the game directory. The stand-in client's main creates the one instance.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
	private static Minecraft instance;
	public final Font font = new Font();
	public final File gameDirectory;
	public final Options options = new Options();
	public final MouseHandler mouseHandler = new MouseHandler();
	public LocalPlayer player;
	public Screen screen;
	private final Window window;
	private boolean running = true;

	public Minecraft(File gameDirectory, Window window) {
		this.gameDirectory = gameDirectory;
		this.window = window;
		instance = this;
		resizeDisplay();
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	/** No loading overlay is ever shown by the stand-in. */
	public Object getOverlay() {
		return null;
	}

	/** Closes the open screen and opens the next one at the GUI-scaled size; null returns to the game. */
	public void setScreen(Screen next) {
		if (screen != null) screen.removed();
		screen = next;
		if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	/** Recomputes the GUI scale for the window's size and lays the open screen out again. */
	public void resizeDisplay() {
		window.setGuiScale(window.calculateScale(options.guiScale().get()));
		if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
