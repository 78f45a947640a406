package com.cyvavio.ruilib.ui;

/**
 * Semantic surface customization hooks. A skin may replace a component's outer frame
 * and its structural metrics.
 */
public interface UiSkin {
    /**
     * Uses every default: not pixelated, DEFAULT metrics, and draws no surface or button frame
     * itself.
     */
    UiSkin DEFAULT = new UiSkin() {};

    /** Whether surfaces are drawn as crisp pixel art. */
    default boolean pixelated() {
        return false;
    }

    /** Structural metrics this skin's art was drawn for. */
    default UiSkinMetrics metrics() {
        return UiSkinMetrics.DEFAULT;
    }

    /** Optional override for semantic panel frames; returns whether the skin drew it. */
    default boolean surface(
        UiContext context,
        Bounds bounds,
        SurfaceVariant variant,
        Integer fillOverride
    ) {
        return false;
    }

    /** Optional button outer-frame override; returns whether the skin drew it. */
    default boolean button(UiContext context, Bounds bounds, UiVisualState state) {
        return false;
    }

    /** Button foreground color for the skin's fill. */
    default int buttonText(UiTheme theme, boolean enabled, boolean selected) {
        // The selected flag does not change the default color; only enabled picks text over
        // mutedText.
        return enabled ? theme.palette().text() : theme.palette().mutedText();
    }

    /** Input foreground color for the skin's input background. */
    default int inputText(UiTheme theme, boolean enabled) {
        return enabled ? theme.palette().text() : theme.palette().mutedText();
    }
}
