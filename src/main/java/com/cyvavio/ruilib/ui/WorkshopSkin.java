/*
 * Paints controls in a pixel-art style. surface() fills a box, then, unless the variant is PLAIN
 * or the box is under 3×3, adds a palette border and a one-pixel bevel just inside it. button()
 * chooses a fill from the palette by visual state and passes it to surface() as the override, so
 * the variant constants never decide a button's fill.
 */
package com.cyvavio.ruilib.ui;

/** Pixel-art skin with bevelled surfaces. INSET surfaces use the display fill, TITLE_PLATE surfaces use the
 *  title fill, and text is drawn pixelated via {@link #pixelated()}. */
public final class WorkshopSkin implements UiSkin {
	/** Top/left lit edge of raised surfaces. */
	public static final int EDGE_LIGHT = 0xFFF5F2E7;
	/**
	 * Bottom/right shadow of raised surfaces; inset surfaces swap the roles, with INSET_DARK on
	 * top/left.
	 */
	public static final int EDGE_DARK = 0xFF77756F;
	public static final int INSET_LIGHT = 0xFFE3E0D4;
	public static final int INSET_DARK = 0xFF585750;
	public static final int TITLE = 0xFFE4D6B9;
	public static final int DISPLAY = 0xFF97978B;
	public static final int WELL = 0xFF8B887E;
	public static final int ROW = 0xFFB2AFA3;
	public static final int ROW_ALT = 0xFFA8A59A;
	public static final int TEXT_BUTTON = 0xFFF5F2E8;
	public static final int TEXT_SELECTED = 0xFFDCF3A4;
	public static final int INPUT = 0xFF6D6A60;
	public static final int INPUT_TEXT = 0xFFF4EEE1;
	public static final int INPUT_HINT = 0xFFC9C4B7;
	public static final int TOOLTIP = 0xFF100B19;
	public static final int TOOLTIP_BORDER = 0xFF56406F;
	public static final int PLOT = 0xFF5F6159;
	public static final int PLOT_GRID = 0xFF74766A;

	@Override
	public boolean pixelated() {
		return true;
	}

	@Override
	public UiSkinMetrics metrics() {
		return UiSkinMetrics.WORKSHOP;
	}

	@Override
	public int buttonText(UiTheme t, boolean enabled, boolean selected) {
		// A disabled flag wins over selected, so a disabled selected button still gets the
		// disabled colour.
		return !enabled ? 0xFF64655F : selected ? TEXT_SELECTED : TEXT_BUTTON;
	}

	@Override
	public int inputText(UiTheme t, boolean enabled) {
		return enabled ? INPUT_TEXT : 0xFFB0ADA3;
	}

	@Override
	public boolean surface(UiContext c, Bounds b, SurfaceVariant variant, Integer override) {
		// Fill precedence is override, then the INSET or TITLE_PLATE constant, then the palette's
		// panel colour.
		final int fill = override != null ? override
				: variant == SurfaceVariant.INSET ? DISPLAY
						: variant == SurfaceVariant.TITLE_PLATE ? TITLE : c.theme().palette().panel();
		UiPaint.rect(c, b, fill);
		// A box under 3 pixels in either dimension has no room for a border around a bevel, so
		// only the fill is drawn.
		if (variant == SurfaceVariant.PLAIN || b.width() < 3 || b.height() < 3) {
			return true;
		}
		UiPaint.outline(c, b, c.theme().palette().border());
		final Bounds inner = b.inset(Insets.all(1));
		final boolean inset = variant == SurfaceVariant.INSET;
		final int hi = inset ? INSET_DARK : EDGE_LIGHT;
		final int lo = inset ? INSET_LIGHT : EDGE_DARK;
		// top/left highlight, bottom/right shadow: raised reads light->dark, inset reads dark->light.
		UiPaint.rect(c, new Bounds(inner.x(), inner.y(), inner.width(), 1), hi);
		UiPaint.rect(c, new Bounds(inner.x(), inner.y(), 1, inner.height()), hi);
		UiPaint.rect(c, new Bounds(inner.x(), inner.bottom() - 1, inner.width(), 1), lo);
		UiPaint.rect(c, new Bounds(inner.right() - 1, inner.y(), 1, inner.height()), lo);
		return true;
	}

	@Override
	public boolean button(UiContext c, Bounds b, UiVisualState s) {
		final UiPalette p = c.theme().palette();
		// States are doubles; 0.5 is the cutoff, so selected 0.4 counts as unselected, while any
		// hover above 0.0 triggers the hover fill.
		final boolean selected = s.selected() >= 0.5;
		final int fill = !s.enabled() ? p.disabled()
				: selected || s.pressed() >= 0.5 ? p.buttonPressed() : s.hover() > 0.0 ? p.buttonHover() : p.button();
		// Only enabled buttons sink; a disabled pressed button stays raised.
		surface(c, b, s.enabled() && (s.pressed() >= 0.5 || selected) ? SurfaceVariant.INSET : SurfaceVariant.RAISED, fill);
		if (s.focused() > 0.0 && s.enabled()) {
			// Inset by 2 so the ring sits inside the border and bevel.
			UiPaint.outline(c, b.inset(Insets.all(2)), p.focus());
		}
		return true;
	}
}
