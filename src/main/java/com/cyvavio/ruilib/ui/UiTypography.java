package com.cyvavio.ruilib.ui;

/**
 * Relative text scale model.
 *
 * @param smallScale scale for secondary labels
 * @param bodyScale scale for normal controls
 * @param headingScale scale for section headings
 * @param titleScale scale for page and modal titles
 */
public record UiTypography(
		float smallScale,
		float bodyScale,
		float headingScale,
		float titleScale) {

	public static final UiTypography DEFAULT = new UiTypography(
			0.90F,
			1.00F,
			1.15F,
			1.30F);

	/**
	 * Rejects zero, negative, NaN and infinite scales. NaN fails Float.isFinite.
	 */
	public UiTypography {
		if (!valid(smallScale)
				|| !valid(bodyScale)
				|| !valid(headingScale)
				|| !valid(titleScale)) {
			throw new IllegalArgumentException(
					"Font scales must be finite and greater than zero");
		}
	}

	/**
	 * A null style throws NullPointerException. The switch has no default, so a new UiTextStyle
	 * constant will not compile until it gets a case here.
	 */
	public float scale(UiTextStyle style) {
		return switch (style) {
			case SMALL -> this.smallScale;
			case BODY -> this.bodyScale;
			case HEADING -> this.headingScale;
			case TITLE -> this.titleScale;
		};
	}

	private static boolean valid(float scale) {
		return Float.isFinite(scale) && scale > 0F;
	}
}
