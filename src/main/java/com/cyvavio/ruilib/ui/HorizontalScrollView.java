/*
 * Lays children side by side in a clipped strip, shifted left by a scroll offset, and keeps a 10
 * pixel strip at the bottom for a scrollbar. Layout measures each child at a very large width,
 * adds their widths and gaps into extent, and re-clamps the offset; it also stores the font and
 * theme so later scroll changes can re-layout at once. Wheel input, arrow keys and dragging in the
 * bottom strip all go through setScrollOffset. Focus traversal skips children lying wholly outside
 * the visible range.
 */
package com.cyvavio.ruilib.ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import org.lwjgl.glfw.GLFW;

/** Clipped horizontal scroll container. */
public final class HorizontalScrollView extends UiContainer {
    private final int gap;
    private int offset;
    /**
     * Total child width plus gaps from the latest layout; maxScrollOffset is this minus the
     * visible width.
     */
    private int extent;
    /**
     * Null until the first layout, so setScrollOffset only clamps before then.
     */
    private Font font;
    private UiTheme theme;
    private boolean dragging;

    public HorizontalScrollView(int gap) {
        if (gap < 0) throw new IllegalArgumentException("Negative gap");
        this.gap = gap;
    }

    public int scrollOffset() {
        return offset;
    }

    public int maxScrollOffset() {
        return Math.max(0, extent - bounds().width());
    }

    public void setScrollOffset(int offset) {
        // Clamped to [0, max]; e.g. extent 500 in a 200 wide view allows 0..300.
        this.offset = Math.max(0, Math.min(offset, maxScrollOffset()));
        if (font != null) layoutChildren(font, theme);
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // The children's height plus the 10 pixel scrollbar strip that layout keeps.
        UiSize content = measureChildren(font, theme, maxWidth, maxHeight, gap, true);
        return new UiSize(content.width(), content.height() + 10).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font layoutFont, UiTheme layoutTheme) {
        font = layoutFont;
        theme = layoutTheme;
        extent = 0;
        UiSize[] sizes = new UiSize[children().size()];
        // Child height excludes the 10 pixel scrollbar strip.
        int h = Math.max(0, bounds().height() - 10);
        for (int i = 0; i < sizes.length; i++) {
            // 8192 acts as an unbounded width so each child reports its natural width.
            sizes[i] = children().get(i).measure(layoutFont, layoutTheme, 8192, h);
            extent += sizes[i].width() + (i > 0 ? gap : 0);
        }
        // Re-clamped because content or bounds may have shrunk since the offset was set.
        offset = Math.min(offset, maxScrollOffset());
        int x = bounds().x() - offset;
        for (int i = 0; i < sizes.length; i++) {
            children().get(i).layout(layoutFont, layoutTheme, new Bounds(x, bounds().y(), sizes[i].width(), h));
            x += sizes[i].width() + gap;
        }
    }

    @Override
    public void render(UiContext context) {
        if (context.theme().skin().pixelated()) {
            context.theme().skin().surface(context, bounds(), SurfaceVariant.INSET, WorkshopSkin.WELL);
        }
        // Clips children to the view; the finally block disables the scissor even if a child's
        // render throws.
        context.graphics().enableScissor(bounds().x(), bounds().y(), bounds().right(), bounds().bottom());
        try {
            super.render(context);
        } finally {
            context.graphics().disableScissor();
        }
        if (maxScrollOffset() > 0) {
            UiPaint.rect(context, new Bounds(bounds().x(), bounds().bottom() - 6, bounds().width(), 4),
                    context.theme().palette().divider());
            int thumb = thumb();
            // The thumb moves proportionally over width minus thumb; the long cast keeps the
            // product from overflowing int. Example: width 200, extent 500 gives thumb 80, max
            // 300, and offset 150 puts the thumb 60 pixels in.
            int x = bounds().x() + (int) ((long) offset * (bounds().width() - thumb) / maxScrollOffset());
            Bounds handle = new Bounds(x, bounds().bottom() - 6, thumb, 4);
            // When the skin draws nothing, the handle falls back to a flat accent fill.
            if (!context.theme().skin().surface(context, handle, SurfaceVariant.RAISED, context.theme().palette().button())) {
                UiPaint.rect(context, handle, context.theme().palette().accent());
            }
        }
    }

    private int thumb() {
        // Thumb length is proportional to the visible fraction, at least 12 pixels and at most the
        // full width.
        return Math.min(bounds().width(), Math.max(12, bounds().width() * bounds().width() / Math.max(1, extent)));
    }

    @Override
    public UiComponent hitTest(double x, double y) {
        if (!isEnabled() || !bounds().contains(x, y))
            return null;
        // The bottom strip belongs to the scrollbar, so children there are not hit.
        if (y >= bounds().bottom() - 10)
            return this;
        UiComponent hit = super.hitTest(x, y);
        // Empty space between or after children still hits this view.
        return hit == null ? this : hit;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!isEnabled() || !bounds().contains(x, y)) return false;
        // Children get the wheel first, so nested scrollable content consumes it before this view.
        if (super.mouseScrolled(x, y, scrollX, scrollY)) return true;
        // Prefers horizontal wheel movement, else vertical, at 32 pixels per notch; the event
        // counts as handled only when there is anything to scroll.
        setScrollOffset(offset - (int) Math.round((scrollX != 0 ? scrollX : scrollY) * 32));
        return maxScrollOffset() > 0;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused())
            return false;
        if (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT)
            return false;
        // Arrow keys move 48 pixels per press.
        setScrollOffset(offset + (keyCode == GLFW.GLFW_KEY_LEFT ? -48 : 48));
        return true;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only a left click in the bottom 10 pixel strip starts a drag; clicks on content return
        // false.
        if (button != 0 || !isEnabled() || !bounds().contains(x, y) || y < bounds().bottom() - 10)
            return false;
        dragging = true;
        drag(x);
        return true;
    }

    private void drag(double x) {
        int travel = bounds().width() - thumb();
        // Centres the thumb on the pointer. Example continuing above: pointer 100 pixels in gives
        // (100 - 40) * 300 / 120 = 150; no travel means the thumb fills the bar and the offset is
        // 0.
        setScrollOffset(travel <= 0 ? 0 : (int) ((x - bounds().x() - thumb() / 2.0) * maxScrollOffset() / travel));
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (!dragging || button != 0)
            return false;
        drag(x);
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    @Override
    public void visitFocusable(Consumer<UiComponent> visitor) {
        if (!isEnabled()) return;
        visitor.accept(this);
        // Only children overlapping the visible span are offered focus.
        for (UiComponent child : children())
            if (child.bounds().right() > bounds().x() && child.bounds().x() < bounds().right())
                child.visitFocusable(visitor);
    }
}
