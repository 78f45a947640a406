package com.cyvavio.ruilib.ui;

import java.util.Objects;

/**
 * Shared spacing and size constants used by reusable controls.
 *
 * @param panelPadding padding used by panel chrome
 * @param cardPadding padding used by card-like row surfaces
 * @param smallGap compact gap between related controls
 * @param mediumGap normal gap between controls
 * @param largeGap gap between unrelated sections
 * @param buttonPadding text button padding
 * @param buttonMinimumWidth minimum text button width
 * @param buttonMinimumHeight minimum text button height
 * @param typography scale for the shared text styles
 * @param radii shared shape radii
 * @param motion timing and easing for shared visual transitions
 */
public record UiTokens(
		Insets panelPadding,
		Insets cardPadding,
		int smallGap,
		int mediumGap,
		int largeGap,
		Insets buttonPadding,
		int buttonMinimumWidth,
		int buttonMinimumHeight,
		UiTypography typography,
		UiRadii radii,
		UiMotion motion) {

	/**
	 * Keeps the eight-argument form. Typography, radii and motion take their DEFAULT values.
	 */
	public UiTokens(
			Insets panelPadding,
			Insets cardPadding,
			int smallGap,
			int mediumGap,
			int largeGap,
			Insets buttonPadding,
			int buttonMinimumWidth,
			int buttonMinimumHeight) {
		this(
				panelPadding,
				cardPadding,
				smallGap,
				mediumGap,
				largeGap,
				buttonPadding,
				buttonMinimumWidth,
				buttonMinimumHeight,
				UiTypography.DEFAULT,
				UiRadii.DEFAULT,
				UiMotion.DEFAULT);
	}

	/**
	 * Builds motion from the given duration with EASE_IN_OUT easing. Typography and radii stay at
	 * their DEFAULT values.
	 */
	public UiTokens(
			Insets panelPadding,
			Insets cardPadding,
			int smallGap,
			int mediumGap,
			int largeGap,
			Insets buttonPadding,
			int buttonMinimumWidth,
			int buttonMinimumHeight,
			int transitionDurationMillis) {
		this(
				panelPadding,
				cardPadding,
				smallGap,
				mediumGap,
				largeGap,
				buttonPadding,
				buttonMinimumWidth,
				buttonMinimumHeight,
				UiTypography.DEFAULT,
				UiRadii.DEFAULT,
				new UiMotion(
						transitionDurationMillis,
						UiEasing.EASE_IN_OUT));
	}

	/**
	 * Every constructor ends here, so these checks also cover the default-filling forms. Gaps and
	 * minimum sizes may be zero but not negative. Insets values are not range-checked here.
	 */
	public UiTokens {
		if (smallGap < 0
				|| mediumGap < 0
				|| largeGap < 0
				|| buttonMinimumWidth < 0
				|| buttonMinimumHeight < 0) {
			throw new IllegalArgumentException("UI tokens cannot be negative");
		}

		// These null checks run after the range check. A call with both a negative gap and a null
		// inset reports the negative value.
		Objects.requireNonNull(panelPadding, "panelPadding");
		Objects.requireNonNull(cardPadding, "cardPadding");
		Objects.requireNonNull(buttonPadding, "buttonPadding");
		Objects.requireNonNull(typography, "typography");
		Objects.requireNonNull(radii, "radii");
		Objects.requireNonNull(motion, "motion");
	}

	/**
	 * Shortcut for callers that only need the duration.
	 */
	public int transitionDurationMillis() {
		return this.motion.transitionDurationMillis();
	}
}
