/*
 * Takes up layout space without drawing anything, either at a fixed non-negative size or, when
 * flexible, at zero intrinsic size with a flag exposed inside the package. The reported size is
 * always capped by the maximums passed to measureIntrinsic.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

/** Invisible intrinsic space; a flexible spacer measures as zero-sized. */
public final class Spacer extends UiComponent {
    private final int width, height;
    private final boolean flexible;

    private Spacer(int width, int height, boolean flexible) {
        // Negative sizes are rejected before construction, so each measured size starts
        // non-negative.
        if (width < 0 || height < 0) throw new IllegalArgumentException("Spacer dimensions cannot be negative");
        this.width = width; this.height = height; this.flexible = flexible;
    }

    public static Spacer fixed(int width, int height) { return new Spacer(width, height, false); }
    public static Spacer fixed(int size) { return fixed(size, size); }
    /** A zero-sized spacer marked as flexible. */
    public static Spacer flex() { return new Spacer(0, 0, true); }

    /**
     * Package-private, so only code in this package can tell flex spacers from zero-sized fixed
     * ones.
     */
    boolean isFlexible() { return flexible; }
    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // A flexible spacer ignores its stored size, which flex() sets to zero anyway.
        return new UiSize(flexible ? 0 : width, flexible ? 0 : height).constrain(maxWidth, maxHeight);
    }
}
