package com.cyvavio.ruilib.ui;

import java.util.Objects;

/**
 * Complete visual contract for UILib components.
 *
 * @param palette semantic colors
 * @param tokens layout and visual scale tokens
 * @param skin semantic surface renderer; defaults to palette-token drawing
 */
public record UiTheme(UiPalette palette, UiTokens tokens, UiSkin skin) {
    /**
     * The two-argument form uses the default skin and still passes through the null checks below.
     */
    public UiTheme(UiPalette palette, UiTokens tokens) {
        this(palette, tokens, UiSkin.DEFAULT);
    }

    /** Workshop theme drawn by {@link WorkshopSkin} with unscaled typography and no radii or motion. */
    public static final UiTheme WORKSHOP = new UiTheme(new UiPalette(-1728053248, -3750724, -6842485, -14408925,
            -8948369, -12567240, -9935785, -4930440, -6710640, -5592677, -8946334, -7171702, -467040, -1728053248,
            -9600692, -5602755, -6923704),
            new UiTokens(Insets.all(8), Insets.all(6), 2, 4, 8, Insets.symmetric(4, 3), 20, 20,
            new UiTypography(1.0F, 1.0F, 1.0F, 1.0F), new UiRadii(0, 0, 0, 0), new UiMotion(0, UiEasing.LINEAR)),
            new WorkshopSkin());

    /** Default dark theme. */
    public static final UiTheme DARK = new UiTheme(new UiPalette(-435154151, -266657751, -182310605, -12892587,
            -13287347, -986121, -5392443, -9979913, -13616569, -12825764, -14274243, -14341583, -7615489, -1728053248,
            -10238067, -1526193, -1741965),
            new UiTokens(Insets.all(8), Insets.all(6), 4, 8, 16, Insets.symmetric(10, 5), 64, 20, UiTypography.DEFAULT,
            UiRadii.DEFAULT, UiMotion.DEFAULT));

    /** Light theme. */
    public static final UiTheme LIGHT = new UiTheme(new UiPalette(-789000, -1, -460036, -3024670, -1972499, -14669514,
            -10129020, -14326805, -1511947, -2300171, -3352085, -1775636, -12877066, 1712265002, -15169973, -6659072,
            -3263674),
            new UiTokens(Insets.all(8), Insets.all(6), 4, 8, 16, Insets.symmetric(10, 5), 64, 20, UiTypography.DEFAULT,
            UiRadii.DEFAULT, UiMotion.DEFAULT));

    /**
     * Creates a theme.
     *
     * @throws NullPointerException if palette, tokens, or skin is null
     */
    public UiTheme {
        // This compact constructor runs for every construction path, so palette, tokens and skin
        // are never null.
        Objects.requireNonNull(palette, "palette"); Objects.requireNonNull(tokens, "tokens"); Objects.requireNonNull(skin, "skin");
    }
}
