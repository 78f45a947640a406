/*
 * Draws its children on top of one another in one shared area. Measuring takes the largest child
 * width and height, then limits the result to the available space. Layout sizes each child on both
 * axes and places it using Column.alignedStart with that axis's alignment.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public final class Stack extends UiContainer {
    private final Alignment horizontalAlignment;
    private final Alignment verticalAlignment;

    /**
     * With no alignments given, both axes stretch.
     */
    public Stack() {
        this(Alignment.STRETCH, Alignment.STRETCH);
    }

    public Stack(Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // With no children the size starts at 0 by 0 before the limit is applied.
        int width = 0;
        int height = 0;
        for (UiComponent child : children()) {
            UiSize size = child.measure(font, theme, maxWidth, maxHeight);
            width = Math.max(width, size.width());
            height = Math.max(height, size.height());
        }
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        for (UiComponent child : children()) {
            UiSize size = child.measure(font, theme, bounds().width(), bounds().height());
            // An axis stretches only if the child has no preferred size on it: in a stack 100
            // wide, a child measuring 40 gets 100 when stretched and 40 otherwise.
            int width = horizontalAlignment == Alignment.STRETCH && child.preferredWidth() == null
                    ? bounds().width() : size.width();
            int height = verticalAlignment == Alignment.STRETCH && child.preferredHeight() == null
                    ? bounds().height() : size.height();
            // Clamping keeps a child that measures larger than the stack from spilling past its
            // bounds.
            width = Math.min(width, bounds().width());
            height = Math.min(height, bounds().height());
            int x = Column.alignedStart(bounds().x(), bounds().width(), width, horizontalAlignment);
            int y = Column.alignedStart(bounds().y(), bounds().height(), height, verticalAlignment);
            child.layout(font, theme, new Bounds(x, y, width, height));
        }
    }
}
