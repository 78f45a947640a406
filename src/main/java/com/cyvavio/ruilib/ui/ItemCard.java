/*
 * A focusable card that draws a button or chip background, a 16 px item icon and a label clipped
 * with an ellipsis, and runs onClick when activated. It keeps its own copy of the stack, and the
 * stack accessor hands out further copies. A left-button press arms the pressed flag and takes
 * focus, and the release runs onClick only if the cursor is still inside. Enter, keypad Enter or
 * Space run it at once while the card is focused.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A selectable card showing an item icon and a label.
 */
public final class ItemCard extends UiComponent {
	private static final int ICON_SIZE = 16;
	private static final int HORIZONTAL_PADDING = 6;
	private static final int GAP = 6;
	private static final int MINIMUM_WIDTH = 52;
	private static final int MINIMUM_HEIGHT = 28;

	private final Runnable onClick;
	private final ItemStack stack;
	private final Component label;
	private boolean selected;
	private boolean pressed;

	public ItemCard(ItemStack stack, Component label) {
		this(stack, label, false, () -> {
		});
	}

	public ItemCard(ItemStack stack, Component label, Runnable onClick) {
		this(stack, label, false, onClick);
	}

	public ItemCard(ItemStack stack, Component label, boolean selected, Runnable onClick) {
		this.stack = Objects.requireNonNull(stack, "stack").copy();
		this.label = Objects.requireNonNull(label, "label");
		this.selected = selected;
		this.onClick = Objects.requireNonNull(onClick, "onClick");
	}

	public ItemStack stack() {
		return stack.copy();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
		// For example, a 40 px label gives 12 + 16 + 6 + 40 = 74 px.
		int width = HORIZONTAL_PADDING * 2 + ICON_SIZE + GAP + UiText.width(font, label, theme);
		// With 9 px text the height is 16 + 8 = 24, which the 28 px minimum raises to 28.
		int height = Math.max(ICON_SIZE, UiText.height(font, theme)) + 8;
		return new UiSize(Math.max(MINIMUM_WIDTH, width), Math.max(MINIMUM_HEIGHT, height))
				.constrain(maxWidth, maxHeight);
	}

	@Override
	public void render(UiContext context) {
		boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
		double hover = animate(context, "hover", hovered ? 1.0 : 0.0);
		double focus = animate(context, "focus", isFocused() ? 1.0 : 0.0);
		double selection = animate(context, "selected", selected ? 1.0 : 0.0);
		double press = animate(context, "press", pressed ? 1.0 : 0.0);
		// Selected cards use the chip look, with animated selection, hover and focus. Other cards
		// use the button look with an animated press.
		if (selected)
			UiPaint.chip(context, bounds(), selection, hover, isEnabled(), focus);
		else
			UiPaint.button(context, bounds(), hover, press, isEnabled(), focus);
		int iconX = bounds().x() + HORIZONTAL_PADDING;
		int iconY = bounds().centerY() - ICON_SIZE / 2;
		ItemRenderer.render(context, stack, iconX, iconY);
		int color = isEnabled() ? context.theme().palette().text() : context.theme().palette().mutedText();
		int textX = iconX + ICON_SIZE + GAP;
		int textY = bounds().centerY() - UiText.height(context) / 2;
		// Pixelated skins pick the label colour themselves, including the selected state, and
		// override the text or muted-text colour above.
		if (context.theme().skin().pixelated())
			color = context.theme().skin().buttonText(context.theme(), isEnabled(), selected);
		// The free width is divided by the body text scale before ellipsizing. For example, 60 px
		// free at scale 1.5 gives a limit of 40. A negative result is clamped to 0.
		UiPaint.text(context, UiText.ellipsize(context.font(), label, Math.max(0,
				(int) ((bounds().right() - textX - HORIZONTAL_PADDING) / context.theme().tokens().typography().bodyScale()))),
				textX, textY, color, UiTextStyle.BODY);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (!isEnabled() || button != 0 || !bounds().contains(mouseX, mouseY))
			return false;
		pressed = true;
		setFocused(true);
		return true;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Any armed press consumes the release, even outside the bounds, so releasing off the card
		// cancels onClick.
		if (!pressed || button != 0)
			return false;
		pressed = false;
		if (isEnabled() && bounds().contains(mouseX, mouseY))
			onClick.run();
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!isEnabled() || !isFocused()
				|| keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER && keyCode != GLFW.GLFW_KEY_SPACE)
			return false;
		onClick.run();
		return true;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public ItemStack itemTooltipAt(double mouseX, double mouseY) {
		// The item tooltip appears only while the card is enabled and the cursor is inside it.
		return isEnabled() && bounds().contains(mouseX, mouseY) ? stack : ItemStack.EMPTY;
	}
}
