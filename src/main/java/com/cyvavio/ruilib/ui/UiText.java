package com.cyvavio.ruilib.ui;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text measurement and drawing helpers, optionally scaled by a theme's typography.
 */
public final class UiText {
    /** Horizontal text overflow policy for retained components. */
    public enum Overflow {
        /** Draw beyond the owner bounds. */
        VISIBLE,
        /** Clip at the owner bounds. */
        CLIP,
        /** Replace the truncated tail with an ellipsis. */
        ELLIPSIS,
        /** Wrap onto multiple lines. */
        WRAP
    }

    /**
     * Builds the visual prefix that fits within width.
     *
     * @return the original text when it fits, otherwise a truncated prefix followed by
     *         "...", or empty when not even the dots fit
     */
    public static FormattedCharSequence ellipsize(Font font, Component value, int width) {
        // A non-positive width always yields empty text.
        if (width <= 0) return FormattedCharSequence.EMPTY;
        if (font.width(value) <= width) return value.getVisualOrderText();
        Component suffix = Component.literal("...");
        if (font.width(suffix) > width) return FormattedCharSequence.EMPTY;
        // Math.max(1, ...) keeps the split width positive. Only the first wrapped line is kept, so
        // with width 40 and dots 9 wide, the prefix gets 31 pixels.
        List<FormattedCharSequence> prefix = font.split(value, Math.max(1, width - font.width(suffix)));
        // An empty split still yields the dots alone.
        return FormattedCharSequence.composite(
            prefix.isEmpty() ? FormattedCharSequence.EMPTY : prefix.get(0), suffix.getVisualOrderText());
    }

    private UiText() {}

    /**
     * Measures raw text with the given font.
     */
    public static int width(Font font, String text) {
        return font.width(text);
    }

    /**
     * Measures a Component with the given font.
     */
    public static int width(Font font, Component text) {
        return font.width(text);
    }

    /**
     * Measures raw text after applying the theme's body text scale.
     */
    public static int width(Font font, String text, UiTheme theme) {
        return width(font, text, theme, UiTextStyle.BODY);
    }

    /**
     * Measures a Component after applying the theme's body text scale.
     */
    public static int width(Font font, Component text, UiTheme theme) {
        return width(font, text, theme, UiTextStyle.BODY);
    }

    /**
     * Measures raw text after applying the requested theme text style's scale.
     */
    public static int width(Font font, String text, UiTheme theme, UiTextStyle style) {
        return scaled(font.width(text), theme, style);
    }

    /**
     * Measures a Component after applying the requested theme text style's scale.
     */
    public static int width(Font font, Component text, UiTheme theme, UiTextStyle style) {
        return scaled(font.width(text), theme, style);
    }

    /**
     * Returns the line height without applying a theme scale.
     */
    public static int height(Font font) {
        Objects.requireNonNull(font);
        // The line height is a fixed 9 pixels; the font is only checked for null.
        return 9;
    }

    /**
     * Returns the line height after applying the theme's body text scale.
     */
    public static int height(Font font, UiTheme theme) {
        return height(font, theme, UiTextStyle.BODY);
    }

    /**
     * Returns the line height after applying the requested theme text style's scale.
     */
    public static int height(Font font, UiTheme theme, UiTextStyle style) {
        Objects.requireNonNull(font);
        return scaled(9, theme, style);
    }

    /**
     * Measures raw text with a UiContext and its theme.
     */
    public static int width(UiContext context, String text) {
        return width(context.font(), text, context.theme());
    }

    /**
     * Measures a Component with a UiContext and its theme.
     */
    public static int width(UiContext context, Component text) {
        return width(context.font(), text, context.theme());
    }

    /**
     * Returns the UiContext font's themed line height.
     */
    public static int height(UiContext context) {
        return height(context.font(), context.theme());
    }

    /** Applies the style's typography scale, never returning less than 1 pixel. */
    private static int scaled(int size, UiTheme theme, UiTextStyle style) {
        // Example: a 9-pixel line at scale 1.25 rounds 11.25 to 11. A result rounding to 0 is
        // raised to 1.
        return Math.max(1, Math.round(size * theme.tokens().typography().scale(style)));
    }

    public static void draw(UiContext context, String text, int x, int y, int color) {
        UiPaint.text(context, text, x, y, color);
    }

    public static void draw(UiContext context, Component text, int x, int y, int color) {
        UiPaint.text(context, text, x, y, color);
    }
}
