/*
 * Immutable per-frame bundle of drawing target, font, theme, mouse position, screen size, frame
 * timestamp and opacity passed down the component tree. The shorter constructors fill in the
 * global theme, the current System.nanoTime() and full opacity. The compact constructor rejects a
 * null graphics, font or theme and clamps opacity to 0..1. Each with-method returns a new context
 * with one thing changed.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Shared per-frame rendering and input context passed through a UI tree. */
public record UiContext(
        GuiGraphics graphics,
        Font font,
        UiTheme theme,
        double mouseX,
        double mouseY,
        int screenWidth,
        int screenHeight,
        long frameTimeNanos,
        double opacity) {
    public UiContext(GuiGraphics graphics, Font font, double mouseX, double mouseY,
            int screenWidth, int screenHeight) {
        this(graphics, font, UiThemes.globalTheme(), mouseX, mouseY, screenWidth,
                screenHeight);
    }

    public UiContext(GuiGraphics graphics, Font font, UiTheme theme, double mouseX,
            double mouseY, int screenWidth, int screenHeight) {
        // The time is read once here, so components animating from this context and its copies
        // share one timestamp for the frame.
        this(graphics, font, theme, mouseX, mouseY, screenWidth, screenHeight,
                System.nanoTime());
    }

    public UiContext(GuiGraphics graphics, Font font, UiTheme theme, double mouseX,
            double mouseY, int screenWidth, int screenHeight, long frameTimeNanos) {
        this(graphics, font, theme, mouseX, mouseY, screenWidth, screenHeight,
                frameTimeNanos, 1.0);
    }

    public UiContext {
        Objects.requireNonNull(graphics, "graphics");
        Objects.requireNonNull(font, "font");
        Objects.requireNonNull(theme, "theme");
        // Out-of-range values are clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        opacity = Math.max(0.0, Math.min(1.0, opacity));
    }

    public UiContext withTheme(UiTheme theme) {
        return new UiContext(graphics, font, theme, mouseX, mouseY, screenWidth,
                screenHeight, frameTimeNanos, opacity);
    }

    /** Returns a context with the selected-surface text colours when the skin is pixelated. */
    public UiContext selectedSurface() {
        // Non-pixelated skins return this same instance unchanged.
        if (!theme.skin().pixelated()) {
            return this;
        }
        // Only the text colours change, to the WorkshopSkin selected constants; tokens and skin
        // carry over.
        return withTheme(new UiTheme(theme.palette().withText(WorkshopSkin.TEXT_SELECTED, WorkshopSkin.TEXT_BUTTON),
                theme.tokens(), theme.skin()));
    }

    /** Multiplies the inherited opacity so nested transitions compose deterministically. */
    public UiContext withOpacity(double opacity) {
        // The argument is clamped before multiplying, so a parent at 0.5 and a request of 0.6 give
        // 0.3, and a request of 2.0 cannot brighten past the parent.
        return new UiContext(graphics, font, theme, mouseX, mouseY, screenWidth,
                screenHeight, frameTimeNanos,
                this.opacity * Math.max(0.0, Math.min(1.0, opacity)));
    }
}
