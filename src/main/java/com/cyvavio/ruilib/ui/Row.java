package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

/**
 * Lays out children horizontally from left to right.
 *
 * <p>Children are measured in order against the remaining width. Flexible
 * spacers share any width left over after measuring. Each child is measured
 * against the full row height. Cross-axis placement is controlled by
 * {@link Alignment}.</p>
 */
public final class Row extends UiContainer {
    /** Explicit gap, or {@code null} when the current theme's medium gap should be used. */
    private final Integer gapOverride;
    /** Horizontal placement of the complete row. */
    private final Alignment horizontalAlignment;
    /** Vertical placement of each child. */
    private final Alignment verticalAlignment;

    /**
     * Creates a row using start horizontal alignment, centered vertical
     * alignment, and the current theme's medium gap.
     */
    public Row() {
        // The null literal only matches the private Integer overload, which skips the negative
        // check. The theme's medium gap is then read on every measure and layout.
        this(null, Alignment.START, Alignment.CENTER);
    }

    /**
     * Creates a row with an explicit gap between children.
     *
     * @throws IllegalArgumentException if {@code gap} is negative
     */
    public Row(int gap) {
        this(gap, Alignment.START, Alignment.CENTER);
    }

    /**
     * Creates a row using fixed horizontal spacing.
     *
     * @param gap gap between children in GUI pixels
     * @param horizontalAlignment placement on the main axis
     * @param verticalAlignment placement on the cross axis
     * @throws IllegalArgumentException if {@code gap} is negative
     */
    public Row(int gap, Alignment horizontalAlignment, Alignment verticalAlignment) {
        if (gap < 0) throw new IllegalArgumentException("gap cannot be negative");
        this.gapOverride = gap;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    private Row(Integer gap, Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.gapOverride = gap;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        return measureChildren(font, theme, maxWidth, maxHeight, gap(theme), true);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        int count = children().size();
        if (count == 0) return;
        int gap = gap(theme);
        // Width left once gaps are taken out, never below zero.
        int innerWidth = Math.max(0, bounds().width() - gap * (count - 1));
        UiSize[] sizes = new UiSize[count];
        int totalWidth = 0;
        int flexibleCount = 0;
        for (int i = 0; i < count; i++) {
            // Each child is measured against what earlier children left, so later children can be
            // offered zero width.
            int remaining = Math.max(0, innerWidth - totalWidth);
            sizes[i] = children().get(i).measure(font, theme, remaining, bounds().height());
            totalWidth += sizes[i].width();
            if (isFlexibleSpacer(children().get(i))) flexibleCount++;
        }
        // Leftover width goes only to flexible spacers. The remainder adds one pixel to each of
        // the earliest spacers. For example, 10 px over 3 spacers gives 4, 3 and 3.
        int flexibleSpace = flexibleCount == 0 ? 0 : Math.max(0, innerWidth - totalWidth);
        int flexibleBase = flexibleCount == 0 ? 0 : flexibleSpace / flexibleCount;
        int flexibleRemainder = flexibleCount == 0 ? 0 : flexibleSpace % flexibleCount;

        // With at least one spacer that fits, this equals the full bounds width, leaving no slack
        // for horizontal alignment.
        int nominalWidth = totalWidth + flexibleSpace + gap * (count - 1);
        int x = Column.alignedStart(bounds().x(), bounds().width(), nominalWidth, horizontalAlignment);

        for (int i = 0; i < count; i++) {
            UiComponent child = children().get(i);
            UiSize size = sizes[i];
            if (isFlexibleSpacer(child)) {
                int extra = flexibleBase + (flexibleRemainder > 0 ? 1 : 0);
                if (flexibleRemainder > 0) flexibleRemainder--;
                size = new UiSize(size.width() + extra, size.height());
            }
            // STRETCH fills the row height only for children without a preferred height. Every
            // height is then capped at the row height.
            int height = verticalAlignment == Alignment.STRETCH && child.preferredHeight() == null
                    ? bounds().height() : size.height();
            height = Math.min(height, bounds().height());
            int y = Column.alignedStart(bounds().y(), bounds().height(), height, verticalAlignment);
            child.layout(font, theme, new Bounds(x, y, size.width(), height));
            x += size.width() + gap;
        }
    }

    private static boolean isFlexibleSpacer(UiComponent component) {
        return component instanceof Spacer spacer && spacer.isFlexible();
    }

    private int gap(UiTheme theme) {
        return gapOverride == null ? theme.tokens().mediumGap() : gapOverride;
    }
}
