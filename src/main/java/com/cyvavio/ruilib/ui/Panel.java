/*
 * Draws a background surface behind a single framed content component, then draws the content on
 * top.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

public final class Panel extends UiFrame {
    private Integer background;
    private SurfaceVariant surface = SurfaceVariant.DEFAULT;
    public Panel setSurface(SurfaceVariant variant) { this.surface = Objects.requireNonNull(variant); return this; }

    /**
     * Null falls back to theme colours: the palette panel colour for PLAIN, otherwise the skin
     * surface or the default panel.
     */
    public Panel setBackground(Integer background) { this.background = background; return this; }

    public Panel(UiComponent content) { this(content, null); }
    public Panel(UiComponent content, Insets padding) { super(content, padding); }
    public UiComponent contentComponent() { return content(); }

    @Override public void render(UiContext context) {
        if (surface == SurfaceVariant.PLAIN) UiPaint.rect(context, bounds(), background == null ? context.theme().palette().panel() : background);
        else if (!context.theme().skin().surface(context, bounds(), surface, background)) {
            if (background == null) UiPaint.panel(context, bounds()); else UiPaint.rect(context, bounds(), background);
        }
        content().render(context);
    }
}
