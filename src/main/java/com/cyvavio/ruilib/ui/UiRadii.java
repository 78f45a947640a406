package com.cyvavio.ruilib.ui;

/** Corner-radius roles, from small controls up to pill shapes. */
public record UiRadii(int small, int medium, int large, int pill) {
    /**
     * The pill value of 999 is cut to half the shorter side by UiPaint's radius clamp.
     */
    public static final UiRadii DEFAULT = new UiRadii(3, 5, 8, 999);

    public UiRadii {
        if (small < 0 || medium < 0 || large < 0 || pill < 0) {
            throw new IllegalArgumentException("Corner radii cannot be negative");
        }
    }
}
