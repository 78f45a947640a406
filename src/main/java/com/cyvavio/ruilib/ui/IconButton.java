/*
 * A focusable button that shows a UiIcon and runs its action when activated, with its required
 * accessible name also serving as its tooltip. A left-button press inside the bounds only arms the
 * pressed flag and takes focus. The matching release runs the action if the cursor is still
 * inside. Enter, keypad Enter or Space run it at once while the button is focused.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class IconButton extends UiComponent {
	public enum Symbol {
		LOCK_OPEN,
		LOCK_CLOSED
	}

	private final Runnable action;
	private UiIcon icon;
	private Component accessibleName;
	private boolean pressed;
	private boolean selected;
	/**
	 * Set only by the Symbol constructor and cleared by setIcon. While it is non-null and the skin
	 * is not pixelated, render draws a hand-built lock shape instead of the icon.
	 */
	private Symbol legacySymbol;

	public IconButton(Component name, Component glyph, Runnable action) {
		this(name, UiIcon.glyph(glyph), action);
	}

	public IconButton(Component name, Symbol symbol, Runnable action) {
		// A null symbol throws before the delegated constructor runs, because arguments are
		// evaluated before this(...) is called.
		this(name, Objects.requireNonNull(symbol) == Symbol.LOCK_OPEN ? UiIcons.LOCK_OPEN : UiIcons.LOCK_CLOSED,
				action);
		legacySymbol = symbol;
	}

	public IconButton(Component name, UiIcon icon, Runnable action) {
		setAccessibleName(name);
		this.icon = Objects.requireNonNull(icon);
		this.action = Objects.requireNonNull(action);
	}

	public Component accessibleName() {
		return accessibleName;
	}

	public IconButton setIcon(UiIcon icon) {
		this.icon = Objects.requireNonNull(icon);
		legacySymbol = null;
		return this;
	}

	public IconButton setAccessibleName(Component name) {
		// The check runs before any field changes, so a rejected name leaves the previous name and
		// tooltip in place.
		if (Objects.requireNonNull(name).getString().isBlank())
			throw new IllegalArgumentException("IconButton requires a name");
		accessibleName = name;
		tooltip(name);
		return this;
	}

	public IconButton setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	protected UiSize measureIntrinsic(net.minecraft.client.gui.Font font, UiTheme theme, int maxWidth, int maxHeight) {
		// The icon width plus left and right padding, floored at the minimum button height. For
		// example, a 9 px icon with 4 + 4 padding and a 20 px minimum gives a width of 20. The
		// height adds 6 px to the icon under the same floor.
		int size = Math.max(theme.tokens().buttonMinimumHeight(),
				icon.width(font, theme) + theme.tokens().buttonPadding().left() + theme.tokens().buttonPadding().right());
		return new UiSize(size, Math.max(theme.tokens().buttonMinimumHeight(), icon.height(font, theme) + 6))
				.constrain(maxWidth, maxHeight);
	}

	@Override
	public void render(UiContext context) {
		boolean hover = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
		// When the skin's button call returns false, the background is painted here instead: a
		// chip when selected, otherwise a button with animated hover, press and focus.
		if (!context.theme().skin().button(context, bounds(),
				new UiVisualState(isEnabled(), hover ? 1 : 0, pressed ? 1 : 0, selected ? 1 : 0,
						isFocused() ? 1 : 0))) {
			if (selected)
				UiPaint.chip(context, bounds(), true, hover, isEnabled(), isFocused());
			else
				UiPaint.button(context, bounds(), animate(context, "hover", hover ? 1 : 0),
						animate(context, "press", pressed ? 1 : 0), isEnabled(),
						animate(context, "focus", isFocused() ? 1 : 0));
		}
		if (legacySymbol != null && !context.theme().skin().pixelated()) {
			int x = bounds().centerX() - 5;
			int y = bounds().centerY() - 5;
			int color = isEnabled() ? context.theme().palette().text() : context.theme().palette().mutedText();

			UiPaint.outline(context, new Bounds(x, y + 4, 10, 7), color);
			UiPaint.outline(context, new Bounds(x + 2, y, 6, 6), color);

			// For LOCK_OPEN, a 2x4 strip in the button colour paints over the right side of the
			// upper outline.
			if (legacySymbol == Symbol.LOCK_OPEN)
				UiPaint.rect(context, new Bounds(x + 6, y + 2, 2, 4), context.theme().palette().button());

			UiPaint.rect(context, new Bounds(x + 4, y + 7, 2, 2), color);
		} else {
			// Pixelated skins shift the icon one pixel right and down while pressed. The scissor
			// clips the icon to the button, and the finally block releases it even if rendering
			// throws.
			int pressOffset = context.theme().skin().pixelated() && pressed && isEnabled() ? 1 : 0;
			context.graphics().enableScissor(bounds().x(), bounds().y(), bounds().right(), bounds().bottom());
			try {
				icon.render(context, bounds().centerX() - icon.width(context.font(), context.theme()) / 2 + pressOffset,
						bounds().centerY() - icon.height(context.font(), context.theme()) / 2 + pressOffset,
						context.theme().skin().buttonText(context.theme(), isEnabled(), selected));
			} finally {
				context.graphics().disableScissor();
			}
		}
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
		// Any armed press consumes the release, even outside the bounds, so dragging off the
		// button cancels the action.
		if (!pressed || button != 0)
			return false;
		pressed = false;
		if (isEnabled() && bounds().contains(mouseX, mouseY))
			action.run();
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!isEnabled() || !isFocused() || keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER)
			return false;
		action.run();
		return true;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}
}
