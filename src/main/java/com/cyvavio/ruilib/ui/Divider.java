/*
 * Draws a thin rule along its box, horizontal or vertical, with spacing before and after it across
 * the rule. Measuring reserves spacing plus thickness across the rule and at most 64 pixels along
 * it; rendering places the rule after the leading spacing within whatever bounds layout assigned.
 * Without an explicit color it uses the theme's divider color, and a pixelated skin adds a one
 * pixel light edge below or to the right.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;

public final class Divider extends UiComponent {
    public static final int DEFAULT_SPACING = 5;

    private final Orientation orientation;
    private final int thickness;
    /**
     * Null means the theme's divider color is used at render time.
     */
    private final Integer color;
    private final Insets spacing;

    public enum Orientation { HORIZONTAL, VERTICAL }

    public Divider() { this(Orientation.HORIZONTAL, 1, null); }

    public Divider(Orientation orientation) { this(orientation, 1, null); }

    public Divider(Orientation orientation, int thickness, Integer color) {
        this(orientation, thickness, color, Insets.all(DEFAULT_SPACING));
    }

    public Divider(Orientation orientation, int thickness, Integer color, Insets spacing) {
        if (thickness < 1) throw new IllegalArgumentException("Divider thickness must be positive");
        this.orientation = Objects.requireNonNull(orientation, "orientation");
        this.thickness = thickness;
        this.color = color;
        this.spacing = Objects.requireNonNull(spacing, "spacing");
    }

    public Insets spacing() {
        return spacing;
    }

    /**
     * Leading spacing across the rule: top for horizontal, left for vertical; after() is the
     * matching trailing side.
     */
    private int before() {
        return orientation == Orientation.HORIZONTAL ? spacing.top() : spacing.left();
    }

    private int after() {
        return orientation == Orientation.HORIZONTAL ? spacing.bottom() : spacing.right();
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Example: horizontal, thickness 1, default spacing 5 gives height 11 and width
        // min(maxWidth, 64).
        int reserved = before() + thickness + after();
        return orientation == Orientation.HORIZONTAL
                ? new UiSize(Math.min(maxWidth, 64), reserved)
                : new UiSize(reserved, Math.min(maxHeight, 64));
    }

    @Override
    public void render(UiContext context) {
        Bounds area = bounds();
        Bounds rule = orientation == Orientation.HORIZONTAL
                ? new Bounds(area.x(), area.y() + before(), area.width(), thickness)
                : new Bounds(area.x() + before(), area.y(), thickness, area.height());
        UiPaint.rect(context, rule, color == null ? context.theme().palette().divider() : color);
        // The light edge is drawn only with the theme color; an explicit color stays a single flat
        // rule.
        if (context.theme().skin().pixelated() && color == null) {
            Bounds light = orientation == Orientation.HORIZONTAL
                    ? new Bounds(rule.x(), rule.bottom(), rule.width(), 1)
                    : new Bounds(rule.right(), rule.y(), 1, rule.height());
            UiPaint.rect(context, light, WorkshopSkin.EDGE_LIGHT);
        }
    }
}
