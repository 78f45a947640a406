package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;

/**
 * Clipped vertical container that can contain taller content than the
 * supplied bounds.
 * 
 * <p>Children are stacked vertically. When content exceeds the viewport height,
 * the user can scroll with the mouse wheel or by dragging the scrollbar at the side.</p>
 */
public final class ScrollView extends UiContainer {
    /** Explicit vertical gap override, or {@code null} to read {@code smallGap} live. */
    private final Integer gapOverride;
    /** Current raw offset, clamped to the currently available range. */
    private int scrollOffset;
    /** Animated offset used to position children. */
    private double visualScrollOffset;
    /** Total natural height captured during the last child layout. */
    private int contentHeight;
    /** Font retained from the last layout. */
    private Font lastFont;
    /** Theme retained from the last layout. */
    private UiTheme lastTheme;
    /** {@code true} while the thumb is captured for dragging. */
    private boolean draggingScrollbar;
    private SurfaceVariant surface = SurfaceVariant.DEFAULT;

    public ScrollView setSurface(SurfaceVariant surface) { this.surface = Objects.requireNonNull(surface); return this; }

    /** A null gap reads the theme's small gap on every measure and layout. */
    public ScrollView() { this(null); }

    /** Creates a scroll view with an explicit gap; a negative gap is rejected. */
    public ScrollView(int gap) {
        if (gap < 0) throw new IllegalArgumentException("gap cannot be negative");
        this.gapOverride = gap;
    }

    private ScrollView(Integer gapOverride) { this.gapOverride = gapOverride; }

    public int scrollOffset() { return scrollOffset; }
    public void setScrollOffset(int scrollOffset) {
        // Clamped against the content height from the last layout. The re-layout moves children at
        // once, not on the next frame.
        this.scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));
        relayout();
    }
    /** Highest legal scroll offset, or zero when no hidden content exists. */
    public int maxScrollOffset() { return Math.max(0, contentHeight - bounds().height()); }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        int gap = gap(theme);
        int width = 0, height = 0;
        for (UiComponent child : children()) {
            UiSize size = contentSize(child, font, theme, maxWidth, maxHeight);
            width = Math.max(width, size.width());
            height += size.height();
        }
        if (children().size() > 1) height += gap * (children().size() - 1);
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        int gap = gap(theme);
        // Pixelated skins reserve the frame inset on both sides plus a scrollbar gutter, and
        // children are laid out in what remains.
        int inset = theme.skin().pixelated() ? theme.skin().metrics().frameInset() : 0;
        int gutter = theme.skin().pixelated() ? theme.skin().metrics().scrollbarHitWidth() : 0;
        int available = Math.max(0, bounds().width() - inset * 2 - gutter);
        lastFont = font; lastTheme = theme; contentHeight = 0;
        UiSize[] sizes = new UiSize[children().size()];
        for (int i = 0; i < children().size(); i++) {
            // Measured against a fixed cap of 8192 rather than the viewport height, so tall
            // content is not squeezed to fit.
            sizes[i] = contentSize(children().get(i), font, theme, available, 8192);
            contentHeight += sizes[i].height();
        }
        if (sizes.length > 1) contentHeight += gap * (sizes.length - 1);
        // The inset counts at top and bottom, so the last child can scroll clear of the frame.
        contentHeight += inset * 2;
        // Re-clamped here because content can shrink between layouts.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset());
        // Pixelated skins snap the visual offset to the raw offset, which skips the animated
        // glide.
        if (theme.skin().pixelated()) visualScrollOffset = scrollOffset;
        int y = (int) Math.round(bounds().y() + inset - visualScrollOffset);
        for (int i = 0; i < children().size(); i++) {
            UiComponent child = children().get(i);
            UiSize size = sizes[i];
            // Children without a preferred width stretch to the available width. Others are capped
            // at it.
            int childWidth = child.preferredWidth() == null ? available : Math.min(size.width(), available);
            int x = Column.alignedStart(bounds().x() + inset, available, childWidth,
                    child.preferredWidth() == null ? Alignment.STRETCH : Alignment.START);
            child.layout(font, theme, new Bounds(x, y, childWidth, size.height()));
            y += size.height() + gap;
        }
    }

    private static UiSize contentSize(UiComponent child, Font font, UiTheme theme, int width, int height) {
        return child instanceof UiContainer container ? container.measureNatural(font, theme, width, height) : child.measure(font, theme, width, height);
    }

    private void relayout() { if (lastFont != null && lastTheme != null) layoutChildren(lastFont, lastTheme); }

    private int gap(UiTheme theme) { return gapOverride == null ? theme.tokens().smallGap() : gapOverride; }

    @Override
    public void render(UiContext context) {
        double old = visualScrollOffset;
        visualScrollOffset = animate(context, "scroll-offset", scrollOffset);
        // Re-layout runs only while the animated offset still moves by at least 0.01, so a settled
        // view is not laid out every frame.
        if (Math.abs(old - visualScrollOffset) >= .01 && lastFont != null && lastTheme != null) layoutChildren(lastFont, lastTheme);
        if (surface != SurfaceVariant.PLAIN && !context.theme().skin().surface(context, bounds(),
                surface == SurfaceVariant.DEFAULT ? SurfaceVariant.INSET : surface, WorkshopSkin.WELL)) UiPaint.panel(context, bounds());
        Bounds visible = context.theme().skin().pixelated()
                ? bounds().inset(Insets.all(context.theme().skin().metrics().frameInset())) : bounds();
        // Children are clipped to the viewport, inside the frame inset on pixelated skins. The
        // finally block ends the scissor even if a child's render throws.
        context.graphics().enableScissor(visible.x(), visible.y(), visible.right(), visible.bottom());
        try {
            super.render(context);
        } finally {
            context.graphics().disableScissor();
        }

        // Draw the scrollbar only when the current bounds cannot show every child.
        if (maxScrollOffset() > 0 && bounds().height() > 0) {
            int barX = bounds().right() - 4;
            UiPaint.rect(context, new Bounds(barX, bounds().y(), 2, bounds().height()), context.theme().palette().divider());

            int thumbHeight = scrollbarThumbHeight();
            int thumbTrack = bounds().height() - thumbHeight;
            // For example, height 100 and content 400 give a thumb of 25, a track of 75 and a max
            // offset of 300. An offset of 150 puts the thumb at 38.
            int thumbY = bounds().y() + (thumbTrack == 0 ? 0
                    : (int) Math.round(thumbTrack * visualScrollOffset / maxScrollOffset()));
            // This uses the same 8 px strip that hitTest and mouseClicked treat as the scrollbar.
            boolean hover = bounds().contains(context.mouseX(), context.mouseY()) && context.mouseX() >= bounds().right() - 8;
            double visibility = animate(context, "scrollbar-visible", hover || draggingScrollbar ? 1 : 0);
            int color = UiPaint.withAlpha(context.theme().palette().accent(), .35 + .65 * visibility);
            Bounds thumb = new Bounds(barX - 1, thumbY, 4, thumbHeight);
            if (!context.theme().skin().surface(context, thumb, SurfaceVariant.RAISED, context.theme().palette().button()))
                UiPaint.roundedRect(context, thumb, color, context.theme().tokens().radii().pill());
        }
    }

    @Override
    public UiComponent hitTest(double mouseX, double mouseY) {
        if (!isEnabled() || !bounds().contains(mouseX, mouseY)) return null;
        // The scrollbar strip takes precedence over children overlapping that edge.
        if (maxScrollOffset() > 0 && mouseX >= bounds().right() - 8) return this;
        // Overlapping children are usually painted in order, so search in reverse.
        for (int i = children().size() - 1; i >= 0; i--) {
            UiComponent hit = children().get(i).hitTest(mouseX, mouseY);
            if (hit != null) return hit;
        }
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Children see the wheel first, so a nested scrollable consumes it before this view.
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        if (!isEnabled() || !bounds().contains(mouseX, mouseY) || maxScrollOffset() == 0) return false;
        UiTheme theme = lastTheme != null ? lastTheme : UiThemes.globalTheme();
        // Each wheel unit moves by the large gap, at least 8 px. Positive scrollY moves toward
        // offset 0. Before the first layout, the global theme is used.
        int next = Math.max(0, Math.min(maxScrollOffset(), scrollOffset - (int) Math.round(scrollY * Math.max(8, theme.tokens().largeGap()))));
        // Consumed even at either end, so the wheel does not pass to an outer view.
        if (next == scrollOffset) return true;
        scrollOffset = next;
        relayout();
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isEnabled() || button != 0 || !bounds().contains(mouseX, mouseY) || maxScrollOffset() == 0
                || mouseX < bounds().right() - 8) return false;
        draggingScrollbar = true;
        scrollToMouse(mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!draggingScrollbar || button != 0) return false;
        scrollToMouse(mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!draggingScrollbar || button != 0) return false;
        // Only a release that ends this view's own drag is consumed.
        draggingScrollbar = false;
        return true;
    }

    /** Converts viewport-to-content ratio into a thumb length, clamped to the track. */
    private int scrollbarThumbHeight() {
        // The thumb length is the viewport squared over the content height, kept between 8 and the
        // viewport height. For example, 100 * 100 / 400 = 25. The Math.max(1, ...) guards against
        // dividing by zero.
        return Math.min(bounds().height(), Math.max(8, bounds().height() * bounds().height() / Math.max(1, contentHeight)));
    }

    /** Centers the thumb under the cursor and updates the content offset. */
    private void scrollToMouse(double mouseY) {
        int thumbTrack = bounds().height() - scrollbarThumbHeight();
        // The cursor marks the thumb's centre. For example, height 100, thumb 25 and cursor 50 px
        // down give a thumb top of 38. That maps to offset 38 * 300 / 75 = 152. The product is
        // taken in long.
        int thumbY = (int) Math.round(mouseY - bounds().y() - scrollbarThumbHeight() / 2.0);
        scrollOffset = thumbTrack <= 0 ? 0
                : (int) ((long) Math.max(0, Math.min(thumbTrack, thumbY)) * maxScrollOffset() / thumbTrack);
        relayout();
    }

    @Override
    public void visitFocusable(Consumer<UiComponent> consumer) {
        if (!isEnabled()) return;
        // Only children intersecting the viewport are offered for focus.
        for (UiComponent child : children())
            if (child.bounds().bottom() > bounds().y() && child.bounds().y() < bounds().bottom()) child.visitFocusable(consumer);
    }
}
