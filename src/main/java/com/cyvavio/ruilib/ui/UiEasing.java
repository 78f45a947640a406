package com.cyvavio.ruilib.ui;

/**
 * Deterministic easing curves for theme-driven microinteractions.
 */
public enum UiEasing {
    LINEAR {
        @Override
        public double apply(double progress) {
            return progress;
        }
    },
    EASE_IN_OUT {
        @Override
        public double apply(double progress) {
            // Smoothstep curve: 0, 0.5 and 1 map to themselves, and the slope is zero at both
            // ends.
            return progress * progress * (3.0D - 2.0D * progress);
        }
    },
    EASE_OUT {
        @Override
        public double apply(double progress) {
            // Quadratic ease-out: 0.5 maps to 0.75, so motion slows toward the end.
            return 1.0D - (1.0D - progress) * (1.0D - progress);
        }
    };

    /**
     * Maps normalized progress onto the easing curve.
     *
     * @param progress normalized transition progress in the inclusive range [0, 1]
     * @return eased progress in the same range
     */
    public abstract double apply(double progress);
}
