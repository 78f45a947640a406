// Stand-in for the game's window: the GLFW handle (0 when headless), its size in pixels and the
// GUI scale.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

public final class Window {
	private final long handle;
	private int width;
	private int height;
	private int guiScale = 1;
	private boolean fullscreen;

	public Window(long handle, int width, int height) {
		this.handle = handle;
		this.width = width;
		this.height = height;
	}

	public long getWindow() {
		return handle;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Called when GLFW reports a new framebuffer size. */
	public void onResize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public double getGuiScale() {
		return guiScale;
	}

	public void setGuiScale(int guiScale) {
		this.guiScale = guiScale;
	}

	/** The chosen scale, or with 0 (auto) the largest that keeps the GUI at least 320x240. */
	public int calculateScale(int chosen) {
		int scale = 1;
		while (scale != chosen && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
		return scale;
	}

	public int getGuiScaledWidth() {
		return (width + guiScale - 1) / guiScale;
	}

	public int getGuiScaledHeight() {
		return (height + guiScale - 1) / guiScale;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void toggleFullScreen() {
		fullscreen = !fullscreen;
		long monitor = GLFW.glfwGetPrimaryMonitor();
		GLFWVidMode mode = GLFW.glfwGetVideoMode(monitor);
		GLFW.glfwSetWindowMonitor(handle, fullscreen ? monitor : 0, 0, 0, fullscreen ? mode.width() : 854,
				fullscreen ? mode.height() : 480, GLFW.GLFW_DONT_CARE);
	}
}
