package com.cyvavio.ruilib.ui;

/**
 * Immutable rectangle in GUI pixels; x and y are the top-left corner.
 */
public record Bounds(int x, int y, int width, int height) {
    /** Zero-sized bounds at the origin, used before the first layout. */
    public static final Bounds EMPTY = new Bounds(0, 0, 0, 0);

    public int right() { return x + width; }

    public int bottom() { return y + height; }

    public int centerX() { return x + width / 2; }

    public int centerY() { return y + height / 2; }

    /** The left and top edges are inside; the right and bottom edges are not. */
    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }

    /** Shrinks by the insets; a side that would go past zero size stays at 0. */
    public Bounds inset(Insets insets) {
        return new Bounds(x + insets.left(), y + insets.top(),
                Math.max(0, width - insets.left() - insets.right()),
                Math.max(0, height - insets.top() - insets.bottom()));
    }
}
