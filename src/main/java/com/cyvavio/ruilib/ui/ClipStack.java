/*
 * Stacks every child over the same area and clips their drawing to the container's bounds.
 * Measurement takes the largest child width and the largest child height separately. In layout
 * each child is measured against the full bounds. On a STRETCH axis a child without a preferred
 * size fills the bounds; otherwise it keeps its measured size, capped at the bounds, and is placed
 * by that axis's alignment.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public final class ClipStack extends UiContainer {

    private final Alignment horizontalAlignment;
    private final Alignment verticalAlignment;

    public ClipStack() {
        this(Alignment.STRETCH, Alignment.STRETCH);
    }

    public ClipStack(Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        int width = 0;
        int height = 0;
        for (UiComponent child : children()) {
            UiSize size = child.measure(font, theme, maxWidth, maxHeight);
            // Example: children measuring 40x10 and 20x30 give 40x30.
            width = Math.max(width, size.width());
            height = Math.max(height, size.height());
        }
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        for (UiComponent child : children()) {
            UiSize size = child.measure(font, theme, bounds().width(), bounds().height());
            // A preferred width opts the child out of stretching, so it keeps its measured width.
            int childWidth = horizontalAlignment == Alignment.STRETCH && child.preferredWidth() == null
                    ? bounds().width() : Math.min(size.width(), bounds().width());
            int childHeight = verticalAlignment == Alignment.STRETCH && child.preferredHeight() == null
                    ? bounds().height() : Math.min(size.height(), bounds().height());
            int x = Column.alignedStart(bounds().x(), bounds().width(), childWidth, horizontalAlignment);
            int y = Column.alignedStart(bounds().y(), bounds().height(), childHeight, verticalAlignment);
            child.layout(font, theme, new Bounds(x, y, childWidth, childHeight));
        }
    }

    @Override
    public void render(UiContext context) {
        context.graphics().enableScissor(bounds().x(), bounds().y(), bounds().right(), bounds().bottom());
        // The scissor is disabled in finally, so a child that throws while rendering does not
        // leave clipping on for later drawing.
        try {
            super.render(context);
        } finally {
            context.graphics().disableScissor();
        }
    }
}
