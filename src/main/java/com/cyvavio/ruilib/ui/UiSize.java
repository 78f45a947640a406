package com.cyvavio.ruilib.ui;

/**
 * Immutable component size in GUI pixels. Negative dimensions are illegal.
 */
public record UiSize(int width, int height) {
    /** Empty size. */
    public static final UiSize ZERO = new UiSize(0, 0);

    public UiSize {
        if (width < 0 || height < 0) throw new IllegalArgumentException("UI size cannot be negative");
    }

    /** Returns each axis clamped to a non-negative maximum. */
    public UiSize constrain(int maxWidth, int maxHeight) {
        // A negative maximum counts as 0. Example: 120x30 constrained to (100, -5) gives 100x0.
        return new UiSize(Math.min(width, Math.max(0, maxWidth)), Math.min(height, Math.max(0, maxHeight)));
    }
}
