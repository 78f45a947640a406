package com.cyvavio.ruilib.ui;

/**
 * Drawn-per-art dimensions a {@link UiSkin} declares: the frame inset, icon size,
 * scrollbar widths and popup row height.
 */
public record UiSkinMetrics(
    int frameInset,
    int iconSize,
    int scrollbarWidth,
    int scrollbarHitWidth,
    int popupRowHeight
) {
    /** Metrics of the palette-drawn default surfaces. */
    public static final UiSkinMetrics DEFAULT = new UiSkinMetrics(1, 10, 4, 8, 20);

    /** Metrics for the workshop skin's frames. */
    public static final UiSkinMetrics WORKSHOP = new UiSkinMetrics(3, 9, 4, 8, 20);
}
