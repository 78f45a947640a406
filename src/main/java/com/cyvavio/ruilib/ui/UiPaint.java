/*
 * Draws the toolkit's widget surfaces and text onto the GuiGraphics held by a UiContext, and keeps
 * no state of its own. Most widget methods first hand the work to the theme's skin. When the skin
 * reports that it drew, or the theme is pixelated, they stop there; otherwise they blend palette
 * colors with mixColor and draw rounded shapes. Filled shapes end in rect, which drops empty
 * bounds and scales alpha by the context opacity, and rounded shapes are built one pixel row at a
 * time from cornerInset. Boolean overloads map each state to 0 or 1 and forward to double
 * overloads that blend animated progress, while text passes through withTextScale's translated and
 * scaled pose.
 */
package com.cyvavio.ruilib.ui;

import com.cyvavio.ruilib.platform.UiPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Reusable Minecraft drawing primitives that draw through a {@link UiContext}.
 *
 * <p>Every method is stateless.</p>
 */
public final class UiPaint {
    /**
     * Depth added to the pose by tooltip so its quads sit in front of widgets drawn at lower depth
     * in the same frame.
     */
    private static final float TOOLTIP_Z_INDEX = 600.0F;

    /**
     * Only static methods are offered; the private constructor blocks instances.
     */
    private UiPaint() {
    }

    /** Fills one screen-space rectangle, scaling the color's alpha by the context opacity. */
    public static void rect(UiContext context, Bounds bounds, int color) {
        // Zero or negative sizes draw nothing. Rows that roundedRect insets down to zero width
        // also end here and are dropped.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // Bounds are passed in corner form (x, y, right, bottom). Alpha is multiplied by the
        // context opacity here, so a caller that already scaled a color gets both factors
        // multiplied together.
        context.graphics().fill(
                bounds.x(),
                bounds.y(),
                bounds.right(),
                bounds.bottom(),
                withAlpha(color, context.opacity()));
    }

    /** Draws a one-pixel outline around {@code bounds}. */
    public static void outline(UiContext context, Bounds bounds, int color) {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // Unlike rect, the square outline is handed to UiPlatform with width and height rather
        // than right and bottom, and it still gets the context opacity.
        UiPlatform.outline(
                context.graphics(),
                bounds.x(),
                bounds.y(),
                bounds.width(),
                bounds.height(),
                withAlpha(color, context.opacity()));
    }

    /**
     * Fills a rounded rectangle.
     *
     * <p>Each row is drawn as a one-pixel-high strip, inset near the top and bottom corners.</p>
     */
    public static void roundedRect(UiContext context, Bounds bounds, int color, int radius) {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // The radius is clamped to between 0 and half the shorter side, so the top and bottom
        // corner bands never overlap. For example, width 20, height 10 and radius 8 give 5.
        int effectiveRadius = Math.min(Math.max(0, radius),
                Math.min(bounds.width(), bounds.height()) / 2);
        // With no radius every inset would be 0, so one fill replaces height separate one-pixel
        // strips.
        if (effectiveRadius == 0) {
            rect(context, bounds, color);
            return;
        }
        // Each row is a full-width strip shrunk by the same inset on both sides. With radius 4 and
        // height 10, rows 0 to 3 get insets 2, 1, 1, 0, and rows 6 to 9 mirror them as 0, 1, 1, 2.
        for (int row = 0; row < bounds.height(); row++) {
            int inset = cornerInset(row, bounds.height(), effectiveRadius);
            rect(context, new Bounds(
                            bounds.x() + inset,
                            bounds.y() + row,
                            bounds.width() - inset * 2,
                            1),
                    color);
        }
    }

    /**
     * Draws a rounded one-pixel outline with horizontal strips.
     *
     * <p>The first and last rows are drawn in full; the other rows draw only the gap between the
     * outer and the inner rounded edge on each side.</p>
     */
    public static void roundedOutline(UiContext context, Bounds bounds, int color, int radius) {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // Same clamp as roundedRect, so a fill and an outline given equal bounds and radius trace
        // the same outer edge.
        int effectiveRadius = Math.min(Math.max(0, radius),
                Math.min(bounds.width(), bounds.height()) / 2);
        if (effectiveRadius == 0) {
            // A zero radius falls back to the square platform outline.
            outline(context, bounds, color);
            return;
        }

        for (int row = 0; row < bounds.height(); row++) {
            // left and right are this row's outer edge, the same span roundedRect fills for the
            // row.
            int outerInset = cornerInset(row, bounds.height(), effectiveRadius);
            int left = bounds.x() + outerInset;
            int right = bounds.right() - outerInset;
            // The first and last rows are painted solid between the outer edges and form the flat
            // top and bottom border. Their larger outer inset starts the corner curve.
            if (row == 0 || row == bounds.height() - 1) {
                rect(context, new Bounds(left, bounds.y() + row, Math.max(0, right - left), 1), color);
                continue;
            }

            // The inner shape is the bounds shrunk by one pixel on each side, with radius one less
            // and height two less. Outer row r therefore maps to inner row r - 1.
            int innerRow = row - 1;
            // Below 3 pixels wide there are no interior columns, so only the first and last rows
            // get painted.
            if (bounds.width() >= 3) {
                int innerRadius = Math.max(0, effectiveRadius - 1);
                int innerInset = cornerInset(innerRow, bounds.height() - 2, innerRadius);
                int innerLeft = bounds.x() + 1 + innerInset;
                int innerRight = bounds.right() - 1 - innerInset;
                // Each side paints only the span from the outer edge to the inner edge. On
                // straight rows this is one pixel. With radius 4 at row 1, the outer inset is 1
                // and the inner inset is 1, so left is x+1, innerLeft is x+2, and the span is one
                // pixel.
                if (innerLeft > left) {
                    rect(context, new Bounds(left, bounds.y() + row, innerLeft - left, 1), color);
                }
                if (innerRight < right) {
                    rect(context, new Bounds(innerRight, bounds.y() + row, right - innerRight, 1), color);
                }
            }
        }
    }

    /**
     * Returns how far a row is pulled in from each side for a circular corner. distance counts
     * rows away from the straight middle, with the band row next to the middle at 0. The inset is
     * radius minus the floored half-chord sqrt(radius² - distance²). Example: radius 4 and row 0
     * give distance 3, so the inset is 4 - floor(√7) = 2.
     */
    private static int cornerInset(int row, int height, int radius) {
        int distance = 0;
        // The top band is tested first. When the height is exactly twice the radius, the bands
        // meet but each row still falls in only one of them.
        if (row < radius) {
            distance = radius - row - 1;
        } else if (row >= height - radius) {
            distance = row - (height - radius);
        }
        // Rows outside both bands and band rows next to the middle get 0. Inside the bands
        // distance is at most radius - 1, so the square-root argument stays positive.
        if (distance <= 0) {
            return 0;
        }
        return Math.max(0, radius - (int) Math.floor(
                Math.sqrt(radius * radius - distance * distance)));
    }

    /** Draws the default rounded panel using the context theme. */
    public static void panel(UiContext context, Bounds bounds) {
        // A skin that returns true has drawn the raised surface itself, so the rounded fallback is
        // skipped.
        if (context.theme().skin().surface(context, bounds, SurfaceVariant.RAISED, null)) {
            return;
        }
        int radius = context.theme().tokens().radii().large();
        roundedRect(context, bounds, context.theme().palette().panel(), radius);
        roundedOutline(context, bounds, context.theme().palette().border(), radius);
    }

    /** Draws a panel whose colors are scaled by {@code opacity}. */
    public static void panel(UiContext context, Bounds bounds, double opacity) {
        // The skin gets the context from withOpacity(opacity). The fallback instead scales the
        // palette alpha by opacity, and rect then multiplies by this context's opacity. For
        // example, an opaque panel with opacity 0.5 and context opacity 1 ends at alpha 128.
        if (context.theme().skin().surface(context.withOpacity(opacity), bounds, SurfaceVariant.RAISED, null)) {
            return;
        }
        int radius = context.theme().tokens().radii().large();
        roundedRect(context, bounds, withAlpha(context.theme().palette().panel(), opacity), radius);
        roundedOutline(context, bounds, withAlpha(context.theme().palette().border(), opacity), radius);
    }

    /** Draws a toast with an accent strip clipped to the rounded silhouette. */
    public static void toast(UiContext context, Bounds bounds, int accentColor) {
        if (context.theme().skin().surface(context, bounds, SurfaceVariant.RAISED, null)) {
            // On the skin path only a plain accent bar 3 pixels wide is added, 3 pixels in from
            // the top-left and 6 pixels shorter than the toast. Math.max keeps very short toasts
            // from getting a negative height.
            rect(context, new Bounds(
                    bounds.x() + 3,
                    bounds.y() + 3,
                    3,
                    Math.max(0, bounds.height() - 6)), accentColor);
            return;
        }

        // The radius is clamped here rather than left to roundedRect because the same value also
        // drives the accent clipping and the outline.
        int radius = Math.min(
                context.theme().tokens().radii().large(),
                Math.min(bounds.width(), bounds.height()) / 2);
        roundedRect(context, bounds, context.theme().palette().panel(), radius);

        // inner is the area inside the one-pixel border. The accent follows its rounded shape,
        // with radius one less, so it stays inside the border curve.
        Bounds inner = new Bounds(
                bounds.x() + 1,
                bounds.y() + 1,
                Math.max(0, bounds.width() - 2),
                Math.max(0, bounds.height() - 2));
        int innerRadius = Math.max(0, radius - 1);
        // The accent covers at most the first 3 columns of inner, and fewer if inner is narrower.
        int accentRight = Math.min(inner.right(), inner.x() + 3);
        for (int row = 0; row < inner.height(); row++) {
            int inset = cornerInset(row, inner.height(), innerRadius);
            int left = inner.x() + inset;
            // Each row runs from the inner rounded edge to the accent limit or the inner right
            // edge, whichever is nearer. Rows where the corner inset swallows the strip are
            // skipped.
            int right = Math.min(accentRight, inner.right() - inset);
            if (right > left) {
                rect(context, new Bounds(left, inner.y() + row, right - left, 1), accentColor);
            }
        }
        // The border is drawn last, so it lies over both the fill and the accent.
        roundedOutline(context, bounds, context.theme().palette().border(), radius);
    }

    /** Draws the default content card surface. */
    public static void card(UiContext context, Bounds bounds) {
        // The card color is given to the skin as the surface fill; the theme's medium radius is
        // used only by the fallback.
        if (context.theme().skin().surface(context, bounds, SurfaceVariant.RAISED, context.theme().palette().card())) {
            return;
        }
        int radius = context.theme().tokens().radii().medium();
        roundedRect(context, bounds, context.theme().palette().card(), radius);
        roundedOutline(context, bounds, context.theme().palette().border(), radius);
    }

    /** Draws a boolean-state selectable card. */
    public static void card(UiContext context,
                            Bounds bounds,
                            boolean hovered,
                            boolean selected,
                            boolean focused) {
        card(context, bounds, hovered ? 1.0 : 0.0, selected ? 1.0 : 0.0, focused ? 1.0 : 0.0);
    }

    /** Draws a selectable card with normalized interaction progress. */
    public static void card(UiContext context,
                            Bounds bounds,
                            double hover,
                            double selected,
                            double focused) {
        // Pixelated themes draw selectable cards as skin buttons with no pressed progress. The
        // skin's return value is not checked, so the rounded fallback never runs for such themes.
        if (context.theme().skin().pixelated()) {
            context.theme().skin().button(context, bounds,
                    new UiVisualState(true, hover, 0.0, selected, focused));
            return;
        }
        UiPalette palette = context.theme().palette();
        // Hover first moves the card color toward the panel color, then selection moves the result
        // toward buttonPressed. At full selection the fill is buttonPressed whatever the hover.
        int fill = mixColor(mixColor(palette.card(), palette.panel(), hover), palette.buttonPressed(), selected);
        int radius = context.theme().tokens().radii().medium();
        roundedRect(context, bounds, fill, radius);
        // Focus is blended last, so at full focus the border is the focus color even when
        // selected.
        int border = mixColor(mixColor(palette.border(), palette.accent(), selected), palette.focus(), focused);
        roundedOutline(context, bounds, border, radius);
    }

    /** Draws a divider rectangle. */
    public static void divider(UiContext context, Bounds bounds) {
        rect(context, bounds, context.theme().palette().divider());
    }

    /** Draws button background and focus state using boolean inputs. */
    public static void button(UiContext context,
                              Bounds bounds,
                              boolean hovered,
                              boolean pressed,
                              boolean enabled,
                              boolean focused) {
        button(context, bounds, hovered ? 1.0 : 0.0, pressed ? 1.0 : 0.0, enabled, focused ? 1.0 : 0.0);
    }

    /** Draws button background and focus state using animated normalized inputs. */
    public static void button(UiContext context,
                              Bounds bounds,
                              double hover,
                              double pressed,
                              boolean enabled,
                              double focused) {
        // The skin gets pressed progress but no selection (0.0). If it reports having drawn, the
        // palette fallback is skipped.
        if (context.theme().skin().button(context, bounds, new UiVisualState(enabled, hover, pressed, 0.0, focused))) {
            return;
        }
        UiPalette palette = context.theme().palette();
        int fill;
        // Disabled buttons ignore hover and pressed progress, but the focus blend on the border
        // below still applies.
        if (!enabled) {
            fill = palette.disabled();
        } else {
            // Hover blends toward buttonHover, then pressed blends that result toward
            // buttonPressed. With hover 1 and pressed 0.5 the fill sits halfway between
            // buttonHover and buttonPressed.
            fill = mixColor(mixColor(palette.button(), palette.buttonHover(), hover),
                    palette.buttonPressed(), pressed);
        }
        int radius = context.theme().tokens().radii().small();
        roundedRect(context, bounds, fill, radius);
        roundedOutline(context, bounds, mixColor(palette.border(), palette.focus(), focused), radius);
    }

    /** Draws a toggle switch using boolean inputs. */
    public static void toggle(UiContext context,
                              Bounds bounds,
                              boolean selected,
                              boolean hovered,
                              boolean enabled,
                              boolean focused) {
        toggle(context, bounds,
                selected ? 1.0 : 0.0,
                hovered ? 1.0 : 0.0,
                enabled,
                focused ? 1.0 : 0.0);
    }

    /** Draws an animated-state toggle switch. */
    public static void toggle(UiContext context,
                              Bounds bounds,
                              double selected,
                              double hovered,
                              boolean enabled,
                              double focused) {
        UiPalette palette = context.theme().palette();
        // Pixelated toggles use a fixed 24x14 track placed after the left padding and centred
        // vertically.
        if (context.theme().skin().pixelated()) {
            Bounds track = new Bounds(bounds.x() + context.theme().tokens().buttonPadding().left(),
                    bounds.centerY() - 7, 24, 14);
            context.theme().skin().surface(context, track, SurfaceVariant.INSET, WorkshopSkin.WELL);
            // The 10x10 knob sits 2 pixels in and jumps 10 pixels right once selected reaches 0.5,
            // so it snaps instead of sliding and keeps a 2-pixel margin on both ends.
            Bounds knob = new Bounds(track.x() + 2 + (selected >= 0.5 ? 10 : 0), track.y() + 2, 10, 10);
            context.theme().skin().button(context, knob,
                    new UiVisualState(enabled, hovered, 0.0, selected, focused));
            return;
        }
        Insets padding = context.theme().tokens().buttonPadding();
        // The track height is the bounds height after vertical padding, clamped to 10..14. For
        // example, height 20 with padding 4 top and bottom gives 12.
        int trackHeight = Math.max(10, Math.min(14, bounds.height() - padding.top() - padding.bottom()));
        int trackY = bounds.centerY() - trackHeight / 2;
        int trackX = bounds.x() + padding.left();
        int trackColor;
        if (!enabled) {
            trackColor = palette.disabled();
        } else {
            // Hover tints the button color first, then selection blends toward the accent, so a
            // fully selected track is the accent color.
            trackColor = mixColor(palette.button(), palette.buttonHover(), hovered);
            trackColor = mixColor(trackColor, palette.accent(), selected);
        }
        Bounds track = new Bounds(trackX, trackY, 24, trackHeight);
        // roundedRect clamps the pill radius to half the track height, which gives the track round
        // ends.
        int radius = context.theme().tokens().radii().pill();
        roundedRect(context, track, trackColor, radius);
        roundedOutline(context, track, mixColor(palette.border(), palette.focus(), focused), radius);

        // The knob is 4 pixels shorter than the track, with a minimum of 6, and travels 24 - knob
        // - 4 pixels, leaving 2 pixels at each end. A track height of 12 gives knob 8 and knobX
        // from trackX+2 at selected 0 to trackX+14 at selected 1.
        int knob = Math.max(6, trackHeight - 4);
        int knobX = (int) Math.round(trackX + 2 + selected * (24 - knob - 4));
        roundedRect(context, new Bounds(knobX, trackY + 2, knob, knob),
                enabled ? palette.text() : palette.mutedText(), context.theme().tokens().radii().pill());
    }

    /** Draws a radio indicator filling {@code indicator}, using boolean inputs. */
    public static void radio(UiContext context,
                             Bounds indicator,
                             boolean selected,
                             boolean hovered,
                             boolean enabled,
                             boolean focused) {
        radio(context, indicator,
                selected ? 1.0 : 0.0,
                hovered ? 1.0 : 0.0,
                enabled,
                focused ? 1.0 : 0.0);
    }

    /** Draws an animated-state radio indicator. */
    public static void radio(UiContext context,
                             Bounds indicator,
                             double selected,
                             double hovered,
                             boolean enabled,
                             double focused) {
        UiPalette palette = context.theme().palette();
        if (context.theme().skin().pixelated()) {
            // Pixelated radios draw a ring of radius 2 inside the indicator. Any focus above zero
            // switches it to the focus color, and the centre appears only from selected 0.5, so
            // neither is animated.
            Bounds ring = indicator.inset(Insets.all(1));
            roundedOutline(context, ring,
                    !enabled ? palette.disabled() : focused > 0.0 ? palette.focus() : palette.border(), 2);
            if (selected >= 0.5) {
                // The centre is filled inside the ring and uses the disabled color when the
                // control is off.
                rect(context, indicator.inset(Insets.all(3)),
                        enabled ? palette.text() : palette.disabled());
            }
            return;
        }
        // Half the shorter side turns the rounded shape into a circle for square indicators.
        int radius = Math.min(indicator.width(), indicator.height()) / 2;
        // Muted text moves toward text with hover and again with selection, then toward the focus
        // color. A disabled radio uses the disabled color whatever its progress.
        int ring = !enabled ? palette.disabled()
                : mixColor(mixColor(mixColor(palette.mutedText(), palette.text(), hovered),
                palette.text(), selected), palette.focus(), focused);
        // The filled centre fades in as selected scales its alpha. It is drawn before the ring so
        // the ring edge stays on top.
        if (selected > 0.0) {
            roundedRect(context, indicator,
                    withAlpha(enabled ? palette.text() : palette.disabled(), selected), radius);
        }
        roundedOutline(context, indicator, ring, radius);
    }

    /**
     * Draws a reusable selection chip.
     *
     * <p>The selected state blends the background toward the accent color. Focus is drawn as a
     * separate outline.</p>
     */
    public static void chip(UiContext context,
                            Bounds bounds,
                            boolean selected,
                            boolean hovered,
                            boolean enabled,
                            boolean focused) {
        chip(context, bounds,
                selected ? 1.0 : 0.0,
                hovered ? 1.0 : 0.0,
                enabled,
                focused ? 1.0 : 0.0);
    }

    /** Draws an animated-state selection chip. */
    public static void chip(UiContext context,
                            Bounds bounds,
                            double selected,
                            double hovered,
                            boolean enabled,
                            double focused) {
        // Chips go to the skin as buttons with selection but no pressed progress; a true return
        // skips the palette fallback.
        if (context.theme().skin().button(context, bounds, new UiVisualState(enabled, hovered, 0.0, selected, focused))) {
            return;
        }
        UiPalette palette = context.theme().palette();
        int fill;
        if (!enabled) {
            fill = palette.disabled();
        } else {
            // Chips start from the card color, move toward buttonHover with hover, then toward the
            // accent with selection.
            fill = mixColor(mixColor(palette.card(), palette.buttonHover(), hovered),
                    palette.accent(), selected);
        }
        int radius = context.theme().tokens().radii().pill();
        roundedRect(context, bounds, fill, radius);
        roundedOutline(context, bounds, mixColor(palette.border(), palette.focus(), focused), radius);
    }

    /**
     * Draws a label centred in bounds, with offset added to both x and y. Non-pixelated themes
     * centre the text without clipping. Pixelated themes ellipsize it to the width less 8 and clip
     * it to the bounds shrunk by 2 pixels on each side.
     */
    static void controlLabel(UiContext context, Component label, Bounds bounds, int offset, int color) {
        if (!context.theme().skin().pixelated()) {
            textCentered(context, label, bounds.centerX() + offset,
                    bounds.centerY() - UiText.height(context) / 2 + offset, color);
            return;
        }
        // Bounds under 5 pixels in either direction leave nothing once the 2-pixel clip inset is
        // taken, so nothing is drawn.
        if (bounds.width() < 5 || bounds.height() < 5) {
            return;
        }
        FormattedCharSequence shown = UiText.ellipsize(
                context.font(), label, Math.max(0, bounds.width() - 8));
        // The scissor is released in finally, so an exception while drawing cannot leave clipping
        // active for later draws.
        context.graphics().enableScissor(
                bounds.x() + 2, bounds.y() + 2, bounds.right() - 2, bounds.bottom() - 2);
        try {
            text(context, shown, bounds.centerX() - context.font().width(shown) / 2 + offset,
                    bounds.centerY() - UiText.height(context) / 2 + offset, color, UiTextStyle.BODY);
        } finally {
            context.graphics().disableScissor();
        }
    }

    /** Draws a framework tab surface using boolean states. */
    public static void tab(UiContext context, Bounds bounds, boolean selected, boolean focused) {
        tab(context, bounds, selected ? 1.0 : 0.0, focused ? 1.0 : 0.0);
    }

    /** Draws an animated-state tab surface. */
    public static void tab(UiContext context, Bounds bounds, double selected, double focused) {
        tab(context, bounds, selected, focused, true, true);
    }

    /** Draws a tab surface, optionally squaring outer or neighbour-adjacent corners. */
    public static void tab(UiContext context,
                           Bounds bounds,
                           double selected,
                           double focused,
                           boolean roundLeft,
                           boolean roundRight) {
        // Tabs always reach the skin as enabled, with no hover or pressed progress.
        if (context.theme().skin().button(context, bounds, new UiVisualState(true, 0.0, 0.0, selected, focused))) {
            return;
        }
        UiPalette palette = context.theme().palette();
        int radius = context.theme().tokens().radii().small();
        int fill = mixColor(palette.panel(), palette.card(), selected);
        int border = mixColor(palette.border(), palette.focus(), focused);
        roundedRect(context, bounds, fill, radius);
        roundedOutline(context, bounds, border, radius);

        // When a side should be square, a strip as wide as the radius (capped at the tab width) is
        // repainted with the fill. The straight edge, top and bottom border lines are then redrawn
        // over it, hiding the curved corner.
        int squareWidth = Math.min(radius, bounds.width());
        if (!roundLeft && squareWidth > 0) {
            rect(context, new Bounds(bounds.x(), bounds.y(), squareWidth, bounds.height()), fill);
            rect(context, new Bounds(bounds.x(), bounds.y(), 1, bounds.height()), border);
            rect(context, new Bounds(bounds.x(), bounds.y(), squareWidth, 1), border);
            rect(context, new Bounds(bounds.x(), bounds.bottom() - 1, squareWidth, 1), border);
        }
        if (!roundRight && squareWidth > 0) {
            rect(context, new Bounds(bounds.right() - squareWidth, bounds.y(), squareWidth, bounds.height()), fill);
            rect(context, new Bounds(bounds.right() - 1, bounds.y(), 1, bounds.height()), border);
            rect(context, new Bounds(bounds.right() - squareWidth, bounds.y(), squareWidth, 1), border);
            rect(context, new Bounds(bounds.right() - squareWidth, bounds.bottom() - 1, squareWidth, 1), border);
        }
        // The selection bar is drawn last across the bottom two rows, so it covers the bottom
        // border, and it fades in with selected through its alpha.
        if (selected > 0.0) {
            rect(context, new Bounds(bounds.x(), bounds.bottom() - 2, bounds.width(), 2),
                    withAlpha(palette.accent(), selected));
        }
    }

    /** Draws an editable control surface with hover and focus states. */
    public static void input(UiContext context,
                             Bounds bounds,
                             boolean hovered,
                             boolean enabled,
                             boolean focused) {
        input(context, bounds, hovered ? 1.0 : 0.0, enabled, focused ? 1.0 : 0.0);
    }

    /** Draws an editable animated-state control surface. */
    public static void input(UiContext context,
                             Bounds bounds,
                             double hovered,
                             boolean enabled,
                             double focused) {
        input(context, bounds, hovered, enabled, focused, null);
    }

    /** Draws an editable control with an optional content background override. */
    public static void input(UiContext context,
                             Bounds bounds,
                             double hovered,
                             boolean enabled,
                             double focused,
                             Integer backgroundOverride) {
        if (context.theme().skin().pixelated()) {
            // The pixelated surface color is chosen in priority order: disabled first, then the
            // override, then WorkshopSkin.INPUT. Focus is a square outline 2 pixels inside, drawn
            // only while enabled and not blended by progress.
            context.theme().skin().surface(context, bounds, SurfaceVariant.INSET,
                    !enabled ? context.theme().palette().disabled()
                            : backgroundOverride == null ? WorkshopSkin.INPUT : backgroundOverride);
            if (focused > 0.0 && enabled) {
                outline(context, bounds.inset(Insets.all(2)), context.theme().palette().focus());
            }
            return;
        }
        UiPalette palette = context.theme().palette();
        int radius = context.theme().tokens().radii().small();
        // Unlike palette colors, an override is multiplied by the context opacity here. The hover
        // target gets the same scaling only when an override is present, so both ends of the blend
        // carry it. rect applies the context opacity again when filling.
        int background = backgroundOverride == null ? palette.card()
                : withAlpha(backgroundOverride, context.opacity());
        int hoveredBackground = backgroundOverride == null ? palette.panel()
                : withAlpha(palette.panel(), context.opacity());
        roundedRect(context, bounds,
                !enabled ? palette.disabled()
                        : mixColor(background, hoveredBackground, hovered),
                radius);
        roundedOutline(context, bounds, mixColor(palette.border(), palette.focus(), focused), radius);
    }

    /**
     * Draws a token-driven tooltip above all widgets.
     *
     * <p>The tooltip is drawn with a temporary z-translation. Lines wrap to at most 240 pixels,
     * or the screen width less a margin when that is narrower.</p>
     */
    public static void tooltip(UiContext context, Tooltip tooltip, int mouseX, int mouseY) {
        // The pose is pushed and lifted by TOOLTIP_Z_INDEX. The finally block pops it even if
        // drawing throws, so later widgets keep their transform.
        context.graphics().pose().pushPose();
        context.graphics().pose().translate(0.0F, 0.0F, TOOLTIP_Z_INDEX);
        try {
            UiPalette palette = context.theme().palette();
            UiTokens tokens = context.theme().tokens();
            Insets padding = tokens.cardPadding();
            float scale = tokens.typography().smallScale();
            // Text space on screen is the smaller of 240 and the screen width less 16, minus the
            // horizontal padding, and never below 1.
            int maxRenderedWidth = Math.max(1,
                    Math.min(240, context.screenWidth() - 16) - padding.left() - padding.right());
            int maxFontWidth = Math.max(1, (int) Math.floor(maxRenderedWidth / scale));

            List<FormattedCharSequence> lines = new ArrayList<>();
            for (Component component : tooltip.lines()) {
                List<FormattedCharSequence> wrapped = context.font().split(component, maxFontWidth);
                // A component that splits into no lines still keeps one empty row, so blank lines
                // take up space in the tooltip.
                lines.addAll(wrapped.isEmpty() ? List.of(FormattedCharSequence.EMPTY) : wrapped);
            }

            int textWidth = 0;
            for (FormattedCharSequence line : lines) {
                // Each line width is converted back to screen pixels with the same scale and
                // rounded.
                textWidth = Math.max(textWidth, Math.round(context.font().width(line) * scale));
            }
            int lineHeight = UiText.height(context.font(), context.theme(), UiTextStyle.SMALL);
            int gap = tokens.smallGap();
            // The width is capped at the screen width. The height adds a gap only between lines: 3
            // lines of height 7 with gap 2 and padding 4+4 give 21 + 4 + 8 = 33.
            int width = Math.min(context.screenWidth(), textWidth + padding.left() + padding.right());
            int height = lines.size() * lineHeight
                    + Math.max(0, lines.size() - 1) * gap
                    + padding.top() + padding.bottom();

            // The tooltip is first placed 10 pixels right of the cursor and moves to its left if
            // it would cross the 4-pixel right margin. For example, screen 320, mouseX 300 and
            // width 100 give 310, which overflows, so x becomes 190.
            int x = mouseX + 10;
            if (x + width > context.screenWidth() - 4) {
                x = mouseX - width - 10;
            }
            // The clamp keeps a 4-pixel margin. When the tooltip is wider than the screen less 8,
            // the upper limit drops below 4 and the max pins x at 4.
            x = Math.max(4, Math.min(x, context.screenWidth() - width - 4));
            int y = mouseY + 10;
            if (y + height > context.screenHeight() - 4) {
                // A flipped tooltip sits 8 pixels above the cursor, unlike the 10-pixel horizontal
                // flip, and is then clamped the same way.
                y = mouseY - height - 8;
            }
            y = Math.max(4, Math.min(y, context.screenHeight() - height - 4));

            Bounds bounds = new Bounds(x, y, width, height);
            int radius = tokens.radii().small();
            // Pixelated themes use fixed square WorkshopSkin colors instead of palette colors and
            // rounding.
            if (context.theme().skin().pixelated()) {
                rect(context, bounds, WorkshopSkin.TOOLTIP);
                outline(context, bounds, WorkshopSkin.TOOLTIP_BORDER);
            } else {
                roundedRect(context, bounds, palette.card(), radius);
                roundedOutline(context, bounds, palette.border(), radius);
            }

            int textY = y + padding.top();
            for (FormattedCharSequence line : lines) {
                text(context, line, x + padding.left(), textY,
                        context.theme().skin().pixelated() ? 0xFFF4EEE1 : palette.text(), UiTextStyle.SMALL);
                // Each line advances by the small-style line height plus the gap, matching the
                // height computed above.
                textY += lineHeight + gap;
            }
        } finally {
            context.graphics().pose().popPose();
        }
    }

    /** Linearly interpolates two ARGB colors, clamping {@code progress} to {@code [0, 1]}. */
    public static int mixColor(int from, int to, double progress) {
        // Progress is clamped, so overshooting animation values give the end colors. Each channel
        // is blended on its own: opaque black to opaque white at 0.5 gives 0xFF808080.
        double amount = Math.max(0.0, Math.min(1.0, progress));
        // The unsigned shift keeps the sign bit of an opaque color from spreading into the alpha
        // value.
        int a = interpolateChannel(from >>> 24, to >>> 24, amount);
        int r = interpolateChannel((from >>> 16) & 0xFF, (to >>> 16) & 0xFF, amount);
        int g = interpolateChannel((from >>> 8) & 0xFF, (to >>> 8) & 0xFF, amount);
        int b = interpolateChannel(from & 0xFF, to & 0xFF, amount);
        // Every channel stays within 0..255, so the shifted values never overlap when combined.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Multiplies an ARGB color's alpha by {@code opacity}. */
    public static int withAlpha(int color, double opacity) {
        // Scales alpha only and leaves RGB as is. For example, alpha 0x80 with opacity 0.5 gives
        // 64 (0x40). Opacity outside [0, 1] is clamped, so an overshooting animation never wraps.
        int alpha = interpolateChannel(0, color >>> 24, Math.max(0.0, Math.min(1.0, opacity)));
        // The mask clears the old alpha byte before the new one is OR-ed in.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static int interpolateChannel(int from, int to, double amount) {
        // Rounds to the nearest value, so a midpoint such as 127.5 gives 128 rather than
        // truncating to 127.
        return (int) Math.round(from + (to - from) * amount);
    }

    /** Draws styled text at {@code x, y} without centering. */
    public static void text(UiContext context, String value, int x, int y, int color) {
        text(context, value, x, y, color, UiTextStyle.BODY);
    }

    /** Draws typed RUI text at {@code x, y}. */
    public static void text(UiContext context, String value, int x, int y, int color, UiTextStyle style) {
        // Text is drawn at the origin of the translated and scaled pose, with the shadow flag off.
        withTextScale(context, style, x, y, color,
                (graphics, textColor) -> graphics.drawString(context.font(), value, 0, 0, textColor, false));
    }

    /** Draws styled text centered horizontally on {@code centerX}. */
    public static void textCentered(UiContext context, String value, int centerX, int y, int color) {
        textCentered(context, value, centerX, y, color, UiTextStyle.BODY);
    }

    /** Draws typed RUI text centered horizontally on {@code centerX}. */
    public static void textCentered(UiContext context,
                                    String value,
                                    int centerX,
                                    int y,
                                    int color,
                                    UiTextStyle style) {
        // The offset is measured in unscaled font units and applied inside the scaled pose, so
        // centring holds at any scale. A width of 40 at scale 0.5 shifts 20 units, which is 10
        // screen pixels, half the rendered 20.
        int xOffset = -context.font().width(value) / 2;
        withTextScale(context, style, centerX, y, color,
                (graphics, textColor) -> graphics.drawString(context.font(), value, xOffset, 0, textColor, false));
    }

    /** Draws styled text at {@code x, y} without centering. */
    public static void text(UiContext context, Component value, int x, int y, int color) {
        text(context, value, x, y, color, UiTextStyle.BODY);
    }

    /** Draws typed RUI text component at {@code x, y}. */
    public static void text(UiContext context, Component value, int x, int y, int color, UiTextStyle style) {
        withTextScale(context, style, x, y, color,
                (graphics, textColor) -> graphics.drawString(context.font(), value, 0, 0, textColor, false));
    }

    /** Draws styled text component centered horizontally on {@code centerX}. */
    public static void textCentered(UiContext context, Component value, int centerX, int y, int color) {
        textCentered(context, value, centerX, y, color, UiTextStyle.BODY);
    }

    /** Draws typed RUI text component centered horizontally on {@code centerX}. */
    public static void textCentered(UiContext context,
                                    Component value,
                                    int centerX,
                                    int y,
                                    int color,
                                    UiTextStyle style) {
        // Same centring as the String overload, measured on the component.
        int xOffset = -context.font().width(value) / 2;
        withTextScale(context, style, centerX, y, color,
                (graphics, textColor) -> graphics.drawString(context.font(), value, xOffset, 0, textColor, false));
    }

    /** Draws typed RUI formatted text at {@code x, y}. */
    public static void text(UiContext context,
                            FormattedCharSequence value,
                            int x,
                            int y,
                            int color,
                            UiTextStyle style) {
        withTextScale(context, style, x, y, color,
                (graphics, textColor) -> graphics.drawString(context.font(), value, 0, 0, textColor, false));
    }

    private static void withTextScale(UiContext context,
                                      UiTextStyle style,
                                      int x,
                                      int y,
                                      int color,
                                      BiConsumer<GuiGraphics, Integer> drawing) {
        // Opacity is applied once here for every text overload. Callers pass the raw color.
        int textColor = withAlpha(color, context.opacity());
        // Skip text that would be practically invisible.
        if ((textColor >>> 24) < 4) {
            return;
        }
        GuiGraphics graphics = context.graphics();
        float scale = context.theme().tokens().typography().scale(style);
        graphics.pose().pushPose();
        // The translation comes before the scale, so scaling pivots at (x, y) rather than the
        // screen origin.
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        drawing.accept(graphics, textColor);
        // Popping restores the transform, so later drawing is not shifted or scaled.
        graphics.pose().popPose();
    }
}
