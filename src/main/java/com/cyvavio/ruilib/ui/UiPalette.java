package com.cyvavio.ruilib.ui;

/**
 * Semantic RUI colors for every framework surface.
 *
 * <p>Component code references roles rather than concrete ARGB values. Colors are
 * non-premultiplied ARGB integers.</p>
 */
public record UiPalette(int screen,
                        int panel,
                        int card,
                        int border,
                        int divider,
                        int text,
                        int mutedText,
                        int accent,
                        int button,
                        int buttonHover,
                        int buttonPressed,
                        int disabled,
                        int focus,
                        int overlay,
                        int success,
                        int warning,
                        int error) {

    /** Creates a palette with default overlay and status colors. */
    public UiPalette(int screen,
                     int panel,
                     int card,
                     int border,
                     int divider,
                     int text,
                     int mutedText,
                     int accent,
                     int button,
                     int buttonHover,
                     int buttonPressed,
                     int disabled,
                     int focus) {
        // Fills overlay, success, warning and error with fixed ARGB values. All other roles pass
        // through unchanged.
        this(screen, panel, card, border, divider, text, mutedText, accent,
                button, buttonHover, buttonPressed, disabled, focus,
                0x99000000, 0xFF63C78D, 0xFFE8B64F, 0xFFE56B73);
    }

    /** Returns a copy with the given primary and secondary text colors. */
    public UiPalette withText(int primary, int secondary) {
        // `primary` replaces text and `secondary` replaces mutedText. Every other role, including
        // the overlay and status colors, is copied over.
        return new UiPalette(screen, panel, card, border, divider, primary, secondary, accent,
                button, buttonHover, buttonPressed, disabled, focus,
                overlay, success, warning, error);
    }
}
