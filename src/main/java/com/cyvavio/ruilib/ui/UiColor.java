/*
 * Wraps a packed 32-bit ARGB int with alpha in the top byte and offers named constants plus three
 * builders. rgb forces full alpha. named maps a trimmed, case-insensitive name, including a few
 * aliases, to a constant. hex parses six or eight hex digits and routes six-digit input through
 * rgb.
 */
package com.cyvavio.ruilib.ui;

import java.util.Locale;
import java.util.Objects;

/** ARGB color value. */
public record UiColor(int argb) {
    public static final UiColor WHITE = new UiColor(0xFF_FFFFFF);
    public static final UiColor BLACK = new UiColor(0xFF_000000);
    public static final UiColor RED = new UiColor(0xFF_FF0000);
    public static final UiColor GREEN = new UiColor(0xFF_008000);
    public static final UiColor BLUE = new UiColor(0xFF_0000FF);
    public static final UiColor YELLOW = new UiColor(0xFF_FFFF00);
    public static final UiColor CYAN = new UiColor(0xFF_00FFFF);
    public static final UiColor MAGENTA = new UiColor(0xFF_FF00FF);
    public static final UiColor ORANGE = new UiColor(0xFF_FFA500);
    public static final UiColor PURPLE = new UiColor(0xFF_800080);
    public static final UiColor PINK = new UiColor(0xFF_FFC0CB);
    public static final UiColor BROWN = new UiColor(0xFF_A52A2A);
    public static final UiColor GRAY = new UiColor(0xFF_808080);
    public static final UiColor SILVER = new UiColor(0xFF_C0C0C0);
    public static final UiColor MAROON = new UiColor(0xFF_800000);
    public static final UiColor OLIVE = new UiColor(0xFF_808000);
    public static final UiColor LIME = new UiColor(0xFF_00FF00);
    public static final UiColor TEAL = new UiColor(0xFF_008080);
    public static final UiColor NAVY = new UiColor(0xFF_000080);
    public static final UiColor TRANSPARENT = new UiColor(0);

    public static UiColor rgb(int rgb) {
        // Drops every bit above the low 24 and sets alpha to 0xFF; for example, 0x12345678 becomes
        // 0xFF345678.
        return new UiColor(0xFF_000000 | (rgb & 0x00FF_FFFF));
    }

    public static UiColor named(String name) {
        // Trimming and lowercasing with Locale.ROOT let " Grey " match the gray case regardless of
        // the default locale.
        String normalized = Objects.requireNonNull(name, "name").trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "white" -> WHITE;
            case "black" -> BLACK;
            case "red" -> RED;
            case "green" -> GREEN;
            case "blue" -> BLUE;
            case "yellow" -> YELLOW;
            case "cyan", "aqua" -> CYAN;
            case "magenta", "fuchsia" -> MAGENTA;
            case "orange" -> ORANGE;
            case "purple" -> PURPLE;
            case "pink" -> PINK;
            case "brown" -> BROWN;
            case "gray", "grey" -> GRAY;
            case "silver" -> SILVER;
            case "maroon" -> MAROON;
            case "olive" -> OLIVE;
            case "lime" -> LIME;
            case "teal" -> TEAL;
            case "navy" -> NAVY;
            case "transparent" -> TRANSPARENT;
            // The message shows the caller's original name, not the normalized one.
            default -> throw new IllegalArgumentException("Unknown UI color name: " + name);
        };
    }

    /** Parses {@code RRGGBB} as opaque or {@code AARRGGBB} with explicit alpha. */
    public static UiColor hex(String hex) {
        String value = Objects.requireNonNull(hex, "hex").trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        // Length is checked after the optional # is removed, so "#FFAA00" passes and "#FFF" is
        // rejected here.
        if (value.length() != 6 && value.length() != 8) {
            throw new IllegalArgumentException("Color hex must use RRGGBB or AARRGGBB");
        }
        try {
            // Parsed as a long because eight digits with a high alpha, such as FF000000, exceed
            // the int range; the cast keeps the low 32 bits, giving the negative int that carries
            // that alpha.
            long parsed = Long.parseLong(value, 16);
            return value.length() == 6 ? rgb((int) parsed) : new UiColor((int) parsed);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Invalid UI color hex: " + hex, exception);
        }
    }
}
