// Stand-in for the game's Button: a box with a centred label that runs its action on click, Enter
// or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Imitates the game's button, whose builder defaults to 150 by 20 and whose key press also needs
 * focus, activity and visibility.
 */
public class Button extends AbstractWidget {
	private final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		onPress.onPress(this);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// 257 = Enter, 32 = Space, 335 = keypad Enter
		if (!active || !visible || !isFocused() || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
		onPress.onPress(this);
		return true;
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		boolean hovered = isMouseOver(mouseX, mouseY) || isFocused() && active;
		// Flat colour fills here, unlike the game, which draws textured button sprites.
		graphics.fill(getX(), getY(), getX() + width, getY() + height, !active ? 0xFF2A2A2A : hovered ? 0xFF6A6A6A : 0xFF4A4A4A);
		graphics.renderOutline(getX(), getY(), width, height, hovered ? 0xFFFFFFFF : 0xFF101010);
		var font = Minecraft.getInstance().font;
		String label = font.plainSubstrByWidth(getMessage().getString(), width - 4);
		graphics.drawString(font, label, getX() + (width - font.width(label)) / 2, getY() + (height - 8) / 2,
				active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
	}

	public interface OnPress {
		void onPress(Button button);
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Button build() {
			return new Button(x, y, width, height, message, onPress);
		}
	}
}
