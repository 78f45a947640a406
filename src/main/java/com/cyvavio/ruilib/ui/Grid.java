/*
 * Places children in a fixed number of equal-width columns, filling each row left to right, with
 * every row as tall as its tallest child. Measuring and layout both share out the available width,
 * minus the gaps between columns, evenly by integer division, then measure each child against that
 * cell width. The gap is either the explicit constructor value or the theme's small gap token.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public class Grid extends UiContainer {
    private final int columns;
    /**
     * Null means the gap follows the theme.
     */
    private final Integer gapOverride;

    public Grid(int columns) {
        this(columns, null);
    }

    public Grid(int columns, int gap) {
        if (columns < 1) throw new IllegalArgumentException("columns must be at least one");
        if (gap < 0) throw new IllegalArgumentException("gap cannot be negative");
        this.columns = columns;
        this.gapOverride = gap;
    }

    // Gap follows the active theme unless an explicit pixel gap was requested.
    private Grid(int columns, Integer gapOverride) {
        if (columns < 1) throw new IllegalArgumentException("columns must be at least one");
        this.columns = columns;
        this.gapOverride = gapOverride;
    }

    public int columns() { return columns; }

    public int gap() {
        // Reads the global theme, while measuring and layout use the theme passed to them through
        // gap(theme).
        return gapOverride == null ? UiThemes.globalTheme().tokens().smallGap() : gapOverride;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        if (children().isEmpty()) return UiSize.ZERO;
        int gap = gap(theme);
        // Integer division leaves any remainder unused. Example: width 100, gap 4, 3 columns gives
        // (100 - 8) / 3 = 30 per cell.
        int cellMaximum = Math.max(0, (maxWidth - gap * (columns - 1)) / columns);
        int maxCellWidth = 0;
        int[] rowHeights = new int[rowCount()];
        for (int index = 0; index < children().size(); index++) {
            UiSize size = children().get(index).measure(font, theme, cellMaximum, maxHeight);
            maxCellWidth = Math.max(maxCellWidth, size.width());
            int row = index / columns;
            rowHeights[row] = Math.max(rowHeights[row], size.height());
        }
        // Every column takes the widest child's width, so the measured width is uniform across
        // columns.
        int width = maxCellWidth * columns + gap * (columns - 1);
        int height = sum(rowHeights) + gap * Math.max(0, rowHeights.length - 1);
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        if (children().isEmpty()) return;
        int gap = gap(theme);
        int cellWidth = Math.max(0, (bounds().width() - gap * (columns - 1)) / columns);
        int[] rowHeights = new int[rowCount()];
        for (int index = 0; index < children().size(); index++) {
            // Children are measured again against the real cell width, since heights can differ
            // from the measure pass.
            UiSize size = children().get(index).measure(font, theme, cellWidth, bounds().height());
            int row = index / columns;
            rowHeights[row] = Math.max(rowHeights[row], size.height());
        }
        int y = bounds().y();
        for (int index = 0; index < children().size(); index++) {
            int row = index / columns;
            int column = index % columns;
            int x = bounds().x() + column * (cellWidth + gap);
            children().get(index).layout(font, theme, new Bounds(x, y, cellWidth, rowHeights[row]));
            // y advances once per row: after the last column, or after the final child of a
            // partial last row.
            if (column == columns - 1 || index == children().size() - 1) y += rowHeights[row] + gap;
        }
    }

    /**
     * Ceiling division, e.g. 7 children in 3 columns make 3 rows.
     */
    private int rowCount() { return (children().size() + columns - 1) / columns; }
    private int gap(UiTheme theme) { return gapOverride == null ? theme.tokens().smallGap() : gapOverride; }
    private static int sum(int[] values) {
        int total = 0;
        for (int value : values) total += value;
        return total;
    }
}
