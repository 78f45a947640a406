package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A compact question-mark marker that shows contextual help in a tooltip.
 */
public final class InfoBox extends UiComponent {
	/** Side length of the marker in pixels. */
	public static final int SIZE = 9;

	private static final String MARK = "?";

	/** Creates an info box whose help text is the supplied lines. */
	public InfoBox(Component... lines) {
		tooltip(lines);
	}

	/** Creates an info box that shows the supplied tooltip. */
	public InfoBox(Tooltip tooltip) {
		tooltip(tooltip);
	}

	@Override
	protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
		// Pixelated skins get 12 px instead of 9 for the title-plate surface.
		int size = theme.skin().pixelated() ? SIZE + 3 : SIZE;
		return new UiSize(size, size).constrain(maxWidth, maxHeight);
	}

	@Override
	public void render(UiContext context) {
		Bounds bounds = bounds();
		boolean hovered = isEnabled() && bounds.contains(context.mouseX(), context.mouseY());
		UiPalette palette = context.theme().palette();
		if (context.theme().skin().pixelated()) {
			// The pixelated path returns early, so hover is not shown; focus is drawn as an
			// outline.
			context.theme().skin().surface(context, bounds, SurfaceVariant.TITLE_PLATE, null);
			if (isFocused())
				UiPaint.outline(context, bounds, palette.focus());
			UiPaint.text(context, MARK, bounds.centerX() - context.font().width(MARK) / 2,
					bounds.centerY() - context.font().lineHeight / 2 + 1, palette.text());
			return;
		}
		if (hovered)
			UiPaint.rect(context, bounds, UiPaint.withAlpha(palette.buttonHover(), 0.6));
		UiPaint.outline(context, bounds, hovered ? palette.accent() : palette.border());
		// The non-pixelated mark sits 1 px further right than in the pixelated path.
		UiPaint.text(context, MARK, bounds.centerX() - context.font().width(MARK) / 2 + 1,
				bounds.centerY() - context.font().lineHeight / 2 + 1,
				hovered ? palette.text() : palette.mutedText());
	}

	@Override
	public boolean isFocusable() {
		return true;
	}
}
