/*
 * Stacks children top to bottom, separated by either the given gap or the theme's medium gap.
 * Layout measures children in order, each against the full width and whatever height earlier
 * children left, then shares leftover height among flexible spacers. The block is aligned
 * vertically and each child horizontally; with STRETCH, children without a preferred width fill
 * the width. alignedStart is also used by ClipStack.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

/**
 * Vertical layout. Children are measured against the full width and the
 * remaining height; flexible spacers share any leftover height.
 */
public final class Column extends UiContainer {

    /**
     * Null only through the no-argument constructor, in which case the gap is read from the theme
     * at each measure and layout.
     */
    private final Integer gapOverride;
    private final Alignment verticalAlignment;
    private final Alignment horizontalAlignment;

    public Column() {
        this(null, Alignment.START, Alignment.STRETCH);
    }

    public Column(int gap) {
        this(gap, Alignment.START, Alignment.STRETCH);
    }

    public Column(int gap, Alignment verticalAlignment, Alignment horizontalAlignment) {
        // Only the public constructor rejects negative gaps; the private one also allows null.
        if (gap < 0) throw new IllegalArgumentException("gap cannot be negative");
        this.gapOverride = gap;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    private Column(Integer gap, Alignment verticalAlignment, Alignment horizontalAlignment) {
        this.gapOverride = gap;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        return measureChildren(font, theme, maxWidth, maxHeight, gap(theme), false);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        int count = children().size();
        if (count == 0) return;
        int gap = gap(theme);
        // Example: a height of 100 with 3 children and a gap of 5 leaves 90 for the children.
        int innerHeight = Math.max(0, bounds().height() - gap * (count - 1));
        UiSize[] sizes = new UiSize[count];
        int totalHeight = 0;
        int flexibleCount = 0;

        for (int i = 0; i < count; i++) {
            // Once earlier children use up the space, later children are measured against a height
            // of 0.
            int remainingHeight = Math.max(0, innerHeight - totalHeight);
            sizes[i] = children().get(i).measure(font, theme, bounds().width(), remainingHeight);
            totalHeight += sizes[i].height();
            if (isFlexibleSpacer(children().get(i))) flexibleCount++;
        }

        // Leftover height is shared only when a flexible spacer exists; otherwise children keep
        // their measured heights and the alignment positions the block.
        int flexibleSpace = flexibleCount == 0 ? 0 : Math.max(0, innerHeight - totalHeight);
        int flexibleBase = flexibleCount == 0 ? 0 : flexibleSpace / flexibleCount;
        int flexibleRemainder = flexibleCount == 0 ? 0 : flexibleSpace % flexibleCount;
        // Because flexibleSpace is counted in the block height, spacers fill any free space, and
        // vertical alignment shifts the block only when there are none.
        int y = alignedStart(bounds().y(), bounds().height(),
                totalHeight + flexibleSpace + gap * (count - 1), verticalAlignment);

        for (int i = 0; i < count; i++) {
            UiComponent child = children().get(i);
            UiSize size = sizes[i];
            if (isFlexibleSpacer(child)) {
                // Example: 10 spare pixels over 3 spacers give base 3 and remainder 1, so the
                // spacers grow by 4, 3 and 3 in order.
                int extra = flexibleBase + (flexibleRemainder > 0 ? 1 : 0);
                if (flexibleRemainder > 0) flexibleRemainder--;
                size = new UiSize(size.width(), size.height() + extra);
            }
            int width = horizontalAlignment == Alignment.STRETCH && child.preferredWidth() == null
                    ? bounds().width() : size.width();
            // Capped at the bounds, so a larger preferred or measured width never overflows
            // horizontally.
            width = Math.min(width, bounds().width());
            int x = alignedStart(bounds().x(), bounds().width(), width, horizontalAlignment);
            child.layout(font, theme, new Bounds(x, y, width, size.height()));
            // Advances by the possibly enlarged height, so children after a spacer move down with
            // it.
            y += size.height() + gap;
        }
    }

    private static boolean isFlexibleSpacer(UiComponent component) {
        return component instanceof Spacer spacer && spacer.isFlexible();
    }

    static int alignedStart(int start, int available, int content, Alignment alignment) {
        return switch (alignment) {
            // Integer division rounds down and Math.max pins overflowing content to the start;
            // available 11 and content 4 give an offset of 3.
            case CENTER -> start + Math.max(0, (available - content) / 2);
            case END -> start + Math.max(0, available - content);
            case START, STRETCH -> start;
        };
    }

    private int gap(UiTheme theme) {
        return gapOverride == null ? theme.tokens().mediumGap() : gapOverride;
    }
}
