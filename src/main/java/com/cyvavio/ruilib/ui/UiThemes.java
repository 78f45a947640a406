package com.cyvavio.ruilib.ui;

import java.util.Objects;

/** Thread-safe global default theme registry for retained UILib screens. */
public final class UiThemes {
    /**
     * volatile makes a theme set on one thread visible to later reads on others. Screens relayout
     * on their next ensureThemeLayout call.
     */
    private static volatile UiTheme globalTheme = UiTheme.DARK;

    private UiThemes() { }

    /** Returns the currently active global theme. */
    public static UiTheme globalTheme() { return globalTheme; }

    /**
     * Replaces the global theme for screens without an explicit theme override.
     *
     * @throws NullPointerException if theme is null
     */
    public static void setGlobalTheme(UiTheme theme) { globalTheme = Objects.requireNonNull(theme, "theme"); }

    /** Restores UILib's default dark theme. */
    public static void resetGlobalTheme() { globalTheme = UiTheme.DARK; }
}
