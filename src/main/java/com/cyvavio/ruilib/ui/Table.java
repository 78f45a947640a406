/*
 * Shows rows of type T as columns of text cells, with each cell produced by its column's renderer.
 * calculateMetrics derives header height, row height and per-column widths from the last font and
 * theme. It reruns when columns or rows change, on layout, and when render sees a new font or
 * theme, and does nothing until a font is known. render draws the clipped header, then the visible
 * rows shifted by an animated copy of scrollOffset, which mouseClicked also uses to map a click to
 * a row.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * A scrollable, component-owned table for tabular data with custom cell rendering and hit-testing.
 * Rows remain immutable data; columns control title, width, alignment and text formatting.
 *
 * @param <T> the row data type
 */
public final class Table<T> extends UiComponent {
    /**
     * Horizontal padding on each cell side, counted in measured widths and in the ellipsis limit.
     */
    private static final int CELL_PADDING_X = 6;
    private static final int CELL_PADDING_Y = 4;
    /**
     * Floor for the header and row heights; taller fonts add 4 pixels above and below the text.
     */
    private static final int MIN_ROW_HEIGHT = 20;

    private final List<TableColumn<T>> columns = new ArrayList<>();
    private List<T> rows = List.of();
    private BiConsumer<Integer, T> onRowClicked = (row, data) -> {};
    /**
     * -1 means no selection; it is an index, so it stays on the same position when rows are
     * replaced with a list that is long enough.
     */
    private int selectedIndex = -1;
    private int scrollOffset;
    /**
     * Animated toward scrollOffset; drawing and click mapping both use it, so clicks hit the drawn
     * row during the animation.
     */
    private double visualScrollOffset;
    private int rowHeight = MIN_ROW_HEIGHT;
    private int headerHeight = MIN_ROW_HEIGHT;
    private int contentHeight;
    /**
     * Parallel to columns and rebuilt by calculateMetrics.
     */
    private int[] columnWidths = new int[0];
    private Font lastFont;
    private UiTheme lastTheme;

    /** Appends one column. */
    public Table<T> addColumn(final TableColumn<T> column) {
        columns.add(Objects.requireNonNull(column, "column"));
        // Before any layout the font is null and this call is skipped; the next layout picks up
        // the column.
        calculateMetrics(lastFont, lastTheme, bounds().width());
        return this;
    }

    /** Replaces the row data. The list is copied so the table never observes caller mutations. */
    public Table<T> setRows(final List<? extends T> rows) {
        this.rows = List.copyOf(Objects.requireNonNull(rows, "rows"));
        // A selection past the new row count is cleared; one still in range is kept.
        if (selectedIndex >= this.rows.size())
            selectedIndex = -1;
        calculateMetrics(lastFont, lastTheme, bounds().width());
        // Fewer rows can lower the maximum offset, so the scroll position is pulled back within
        // it.
        clampScroll();
        return this;
    }

    /** Stores a row-click callback receiving the logical row index and backing data. */
    public Table<T> setOnRowClicked(final BiConsumer<Integer, T> callback) {
        onRowClicked = Objects.requireNonNull(callback, "callback");
        return this;
    }

    public List<TableColumn<T>> columns() { return List.copyOf(columns); }
    public List<T> rows() { return rows; }
    public int selectedIndex() { return selectedIndex; }
    public T selectedRow() { return selectedIndex >= 0 && selectedIndex < rows.size() ? rows.get(selectedIndex) : null; }
    public int scrollOffset() { return scrollOffset; }
    public void clearSelection() { selectedIndex = -1; }

    @Override
    protected UiSize measureIntrinsic(final Font font, final UiTheme theme, final int maxWidth, final int maxHeight) {
        // Widths are computed against maxWidth, so they are already scaled down before summing;
        // the height counts every row as if nothing scrolled.
        calculateMetrics(font, theme, maxWidth);
        int width = 0;
        for (final int columnWidth : columnWidths)
            width += columnWidth;
        int height = headerHeight + rows.size() * rowHeight;
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(final Font font, final UiTheme theme) {
        lastFont = font;
        lastTheme = theme;
        calculateMetrics(font, theme, bounds().width());
        clampScroll();
    }

    @Override
    public void render(final UiContext context) {
        // Identity check: a different font or theme object causes re-measuring before drawing,
        // even without a layout pass.
        if (lastFont != context.font() || lastTheme != context.theme()) {
            lastFont = context.font();
            lastTheme = context.theme();
            calculateMetrics(lastFont, lastTheme, bounds().width());
            clampScroll();
        }

        final Bounds tableBounds = bounds();
        // The skin's inset surface is tried first, with a plain panel when the skin reports it
        // drew nothing.
        if (!context.theme().skin().surface(context, tableBounds, SurfaceVariant.INSET, WorkshopSkin.WELL))
            UiPaint.panel(context, tableBounds);
        if (tableBounds.width() == 0 || tableBounds.height() == 0 || columns.isEmpty())
            return;

        final int headerBottom = Math.min(tableBounds.bottom(), tableBounds.y() + headerHeight);
        UiPaint.rect(context, new Bounds(tableBounds.x(), tableBounds.y(), tableBounds.width(),
                headerBottom - tableBounds.y()), context.theme().palette().card());
        // The finally block turns clipping off even if a renderer throws.
        context.graphics().enableScissor(tableBounds.x(), tableBounds.y(), tableBounds.right(), headerBottom);
        try {
            drawCells(context, -1, tableBounds.y(), context.theme().palette().text());
        } finally {
            context.graphics().disableScissor();
        }
        UiPaint.divider(context,
                new Bounds(tableBounds.x(), headerBottom - 1, tableBounds.width(), 1));

        final int viewportY = headerBottom;
        final int viewportHeight = Math.max(0, tableBounds.bottom() - viewportY);
        if (viewportHeight == 0)
            return;
        visualScrollOffset = animate(context, "scroll-offset", scrollOffset);
        context.graphics().enableScissor(tableBounds.x(), viewportY, tableBounds.right(), tableBounds.bottom());
        try {
            // Starts at the first row the offset reaches and stops at the first row below the
            // table. With row height 20 and offset 45 it starts at row 2, drawn at viewportY - 5
            // and partly clipped.
            for (int index = firstVisibleRow(visualScrollOffset); index < rows.size(); index++) {
                final int y = (int) Math.round(viewportY + index * rowHeight - visualScrollOffset);
                if (y >= tableBounds.bottom())
                    break;
                final Bounds rowBounds = new Bounds(tableBounds.x(), y, tableBounds.width(), rowHeight);
                final boolean hovered = rowBounds.contains(context.mouseX(), context.mouseY());
                final UiPalette palette = context.theme().palette();
                // Hover and selection fades are keyed by row index, so after setRows they carry
                // over to whatever data now sits at that index.
                final double hoverProgress = animate(context, "row-hover-" + index, hovered ? 1.0 : 0.0);
                final double selectedProgress = animate(context, "row-selected-" + index,
                        index == selectedIndex ? 1.0 : 0.0);
                final int base = context.theme().skin().pixelated()
                        ? (index & 1) == 1 ? WorkshopSkin.ROW_ALT : WorkshopSkin.ROW
                        : (index & 1) == 1 ? palette.card() : palette.panel();
                // The stripe colour is blended toward hover, then toward the selection colour, so
                // a selected row that is also hovered mostly shows the selection colour.
                final int fill = UiPaint.mixColor(UiPaint.mixColor(base, palette.buttonHover(), hoverProgress),
                        context.theme().skin().pixelated() ? palette.buttonPressed() : palette.accent(), selectedProgress);
                UiPaint.rect(context, rowBounds, fill);
                drawCells(context, index, y, context.theme().skin().pixelated() && index == selectedIndex
                        ? WorkshopSkin.TEXT_SELECTED : context.theme().palette().text());
                UiPaint.divider(context, new Bounds(tableBounds.x(),
                        y + rowHeight - 1, tableBounds.width(), 1));
            }
        } finally {
            context.graphics().disableScissor();
        }
        if (context.theme().skin().pixelated()) {
            UiPaint.outline(context, tableBounds, context.theme().palette().border());
            UiPaint.rect(context, new Bounds(tableBounds.x() + 1, tableBounds.y() + 1,
                    Math.max(0, tableBounds.width() - 2), 1), WorkshopSkin.INSET_DARK);
            UiPaint.rect(context, new Bounds(tableBounds.x() + 1, tableBounds.y() + 1, 1,
                    Math.max(0, tableBounds.height() - 2)), WorkshopSkin.INSET_DARK);
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (!isEnabled() || button != 0 || !bounds().contains(mouseX, mouseY)
                || mouseY < bounds().y() + headerHeight || columns.isEmpty())
            return false;
        // Maps the pointer through the animated offset: 30 pixels below the header with offset 45
        // and row height 20 gives (30 + 45) / 20 = 3.
        final int index = (int) ((mouseY - bounds().y() - headerHeight + visualScrollOffset) / rowHeight);
        // Empty space below the last row consumes the click but changes nothing.
        if (index < 0 || index >= rows.size())
            return true;
        selectedIndex = index;
        // The callback fires on every click, including one on the row that is already selected.
        onRowClicked.accept(index, rows.get(index));
        return true;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX,
            final double deltaY) {
        // Returns false when nothing can scroll, leaving the wheel to an enclosing container.
        if (!isEnabled() || !bounds().contains(mouseX, mouseY) || maxScrollOffset() == 0 || deltaY == 0.0)
            return false;
        // One unit of deltaY moves one row height, and a positive delta scrolls toward the top;
        // the event is consumed even when the offset is already at a limit.
        final int nextOffset = Math.max(0, Math.min(maxScrollOffset(),
                scrollOffset - (int) Math.round(deltaY * rowHeight)));
        if (nextOffset != scrollOffset)
            scrollOffset = nextOffset;
        return true;
    }

    private void calculateMetrics(final Font font, final UiTheme theme, final int availableWidth) {
        if (font == null)
            return;
        // A null theme falls back to the global theme; only the font is required.
        final UiTheme resolvedTheme = theme == null ? UiThemes.globalTheme() : theme;
        final int textHeight = UiText.height(font, resolvedTheme);
        headerHeight = Math.max(MIN_ROW_HEIGHT, textHeight + CELL_PADDING_Y * 2);
        rowHeight = Math.max(MIN_ROW_HEIGHT, textHeight + CELL_PADDING_Y * 2);
        columnWidths = new int[columns.size()];
        contentHeight = rows.size() * rowHeight;
        if (columns.isEmpty())
            return;

        int naturalTotal = 0;
        for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
            final TableColumn<T> column = columns.get(columnIndex);
            int width = column.width();
            // Width 0 marks a measured column: the widest of its title and every row's text, plus
            // padding, so measuring costs one renderer call per row.
            if (width == 0) {
                width = UiText.width(font, column.title(), resolvedTheme) + CELL_PADDING_X * 2;
                for (final T row : rows) {
                    final Component value = Objects.requireNonNull(column.renderer().apply(row),
                            "Table column renderer returned null");
                    width = Math.max(width, UiText.width(font, value, resolvedTheme) + CELL_PADDING_X * 2);
                }
            }
            columnWidths[columnIndex] = Math.max(1, width);
            naturalTotal += columnWidths[columnIndex];
        }
        // Natural widths stay when they fit or when no width is known; otherwise they are scaled
        // down proportionally.
        if (naturalTotal <= availableWidth || availableWidth <= 0)
            return;

        int assigned = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            // Long math avoids overflow, and the last column takes the remainder so rounding
            // leaves no gap: 100, 60 and 40 fitted into 150 give 75, 45 and 30.
            final int scaled = i == columnWidths.length - 1 ? availableWidth - assigned
                    : (int) ((long) columnWidths[i] * availableWidth / naturalTotal);
            columnWidths[i] = Math.max(1, scaled);
            assigned += columnWidths[i];
        }
    }

    private void drawCells(final UiContext context, final int rowIndex, final int y, final int color) {
        int x = bounds().x();
        for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
            final TableColumn<T> column = columns.get(columnIndex);
            final int cellWidth = columnWidths[columnIndex];
            // rowIndex -1 draws the header titles; a null renderer result throws.
            final Component value = rowIndex < 0 ? column.title() : Objects.requireNonNull(column.renderer()
                    .apply(rows.get(rowIndex)), "Table column renderer returned null");
            final int textWidth = UiText.width(context, value);
            // CENTER and END keep at least the left padding when the text is wider than the cell;
            // STRETCH is placed like START.
            final int textX = switch (column.alignment()) {
                case CENTER -> x + Math.max(CELL_PADDING_X, (cellWidth - textWidth) / 2);
                case END -> x + Math.max(CELL_PADDING_X, cellWidth - textWidth - CELL_PADDING_X);
                case START, STRETCH -> x + CELL_PADDING_X;
            };
            final int textY = y + Math.max(0, (rowHeight - UiText.height(context)) / 2);
            context.graphics().enableScissor(x, y, x + cellWidth, y + rowHeight);
            try {
                // The ellipsis limit is the width inside both paddings, divided by the body
                // typography scale because the text is drawn in the BODY style.
                final int fitWidth = Math.max(0, (int) ((cellWidth - CELL_PADDING_X * 2)
                        / context.theme().tokens().typography().bodyScale()));
                UiPaint.text(context, UiText.ellipsize(context.font(), value, fitWidth), textX, textY, color,
                        UiTextStyle.BODY);
            } finally {
                context.graphics().disableScissor();
            }
            x += cellWidth;
        }
    }

    private int firstVisibleRow(final double offset) { return Math.max(0, (int) (offset / rowHeight)); }
    private int maxScrollOffset() {
        // Content height minus the viewport below the header: 10 rows of 20 in a 120-pixel table
        // with a 20-pixel header allow 200 - 100 = 100.
        return Math.max(0, contentHeight - Math.max(0, bounds().height() - headerHeight));
    }
    private void clampScroll() { scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset())); }
}
