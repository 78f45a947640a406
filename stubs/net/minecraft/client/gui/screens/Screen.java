// Stand-in for the game's Screen: holds widgets, hands mouse, scroll, key and character input to
// them, and tracks which one has focus and whether it is being dragged.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Font font;
	protected final List<Renderable> renderables = new ArrayList<>();
	private final List<AbstractWidget> children = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Sizes the screen and builds its widgets anew. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		renderables.clear();
		children.clear();
		focused = null;
		init();
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	public AbstractWidget getFocused() {
		return focused;
	}

	public void setFocused(AbstractWidget widget) {
		if (focused != null) focused.setFocused(false);
		focused = widget;
		if (widget != null) widget.setFocused(true);
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (AbstractWidget child : children) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				if (button == 0) setDragging(true);
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		setDragging(false);
		return focused != null && focused.isMouseOver(mouseX, mouseY) && focused.mouseReleased(mouseX, mouseY, button);
	}

	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		for (AbstractWidget child : children) {
			if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		return false;
	}

	/**
	 * Unlike the game, Tab and the arrow keys do not move focus between widgets, and Escape always
	 * closes the screen, with no check of whether it should.
	 */
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// 256 = Escape
		if (keyCode == 256) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	public boolean charTyped(char codePoint, int modifiers) {
		return focused != null && focused.charTyped(codePoint, modifiers);
	}

	public void onClose() {
		Minecraft.getInstance().setScreen(null);
	}

	public void removed() {
	}

	public void tick() {
	}

	/**
	 * The game's default is true, which pauses a single-player game while the screen is open; here
	 * no screen pauses unless it overrides this.
	 */
	public boolean isPauseScreen() {
		return false;
	}

	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
	}

	/** Dims whatever was drawn behind the screen. */
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, width, height, 0xA0101010);
	}

	public static boolean hasShiftDown() {
		return keyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || keyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	public static boolean hasControlDown() {
		return keyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || keyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	/** Ctrl+A alone. */
	public static boolean isSelectAll(int keyCode) {
		return keyCode == GLFW.GLFW_KEY_A && hasControlDown() && !hasShiftDown();
	}

	private static boolean keyDown(int key) {
		long window = Minecraft.getInstance().getWindow().getWindow();
		return window != 0 && GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
	}
}
