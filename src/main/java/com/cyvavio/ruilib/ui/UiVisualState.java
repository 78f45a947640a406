package com.cyvavio.ruilib.ui;

/**
 * Presentation intent derived from the interaction state.
 */
public record UiVisualState(
		boolean enabled,
		double hover,
		double pressed,
		double selected,
		double focused) {
}
