package com.cyvavio.ruilib.ui;

import java.util.Objects;

/**
 * Token set describing the duration and easing used by interactive transitions.
 */
public record UiMotion(int transitionDurationMillis, UiEasing easing) {
    /** Default motion token set. */
    public static final UiMotion DEFAULT = new UiMotion(140, UiEasing.EASE_IN_OUT);

    /** Validates a motion-token set before transitions consume its timing and easing. */
    public UiMotion {
        // Zero is allowed and turns transitions off. Negative durations are rejected.
        if (transitionDurationMillis < 0) {
            throw new IllegalArgumentException("Transition duration cannot be negative");
        }
        Objects.requireNonNull(easing, "easing");
    }
}
