package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Immutable column descriptor for {@link Table}. The renderer receives row data and returns a
 * fully formatted Minecraft {@link Component}, keeping row models separate from their visual output.
 *
 * @param <T> the row data type
 */
public record TableColumn<T>(Component title, int width, Alignment alignment,
        Function<T, Component> renderer) {
    /**
     * Width 0 marks a measured column; any positive width is used as a fixed width in pixels.
     */
    public TableColumn {
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(alignment, "alignment");
        Objects.requireNonNull(renderer, "renderer");
        if (width < 0)
            throw new IllegalArgumentException("Column width cannot be negative");
    }

    /** Creates a fixed-width column; the width must be positive. */
    public static <T> TableColumn<T> fixed(final Component title, final int width,
            final Alignment alignment, final Function<T, Component> renderer) {
        // 0 would make the column measured, so a fixed column needs at least 1.
        if (width < 1)
            throw new IllegalArgumentException("Fixed column width must be positive");
        return new TableColumn<>(title, width, alignment, renderer);
    }

    /** Creates a measured column that expands to its largest header or row value. */
    public static <T> TableColumn<T> preferred(final Component title, final Alignment alignment,
            final Function<T, Component> renderer) {
        return new TableColumn<>(title, 0, alignment, renderer);
    }
}
