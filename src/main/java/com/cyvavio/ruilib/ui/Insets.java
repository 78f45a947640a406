package com.cyvavio.ruilib.ui;

/**
 * Immutable spacing in GUI pixels for each side, in CSS order: top, right, bottom, left.
 */
public record Insets(int top, int right, int bottom, int left) {
    /** The same spacing on every side. */
    public static Insets all(int value) { return new Insets(value, value, value, value); }

    /** Horizontal spacing on the left and right, vertical spacing on the top and bottom. */
    public static Insets symmetric(int horizontal, int vertical) {
        return new Insets(vertical, horizontal, vertical, horizontal);
    }
}
