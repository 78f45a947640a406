/*
 * Immutable toast notification holding a chat component message, a severity level and a display
 * time in ticks. The four level factories and the two-argument constructor all pass through the
 * validating canonical constructor with the default duration.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/** Short popup notification shown by {@link ToastHost}. */
public record Toast(Component message, Level level, int durationTicks) {
    /**
     * 80 ticks, which is four seconds at Minecraft's 20 ticks per second.
     */
    public static final int DEFAULT_DURATION_TICKS = 20 * 4;

    /**
     * Rejects a null message or level and any duration below one tick, so every toast has a
     * positive lifetime.
     */
    public Toast {
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(level, "level");
        if (durationTicks < 1) {
            throw new IllegalArgumentException("Toast duration must be at least one tick");
        }
    }

    public Toast(Component message, Level level) {
        this(message, level, DEFAULT_DURATION_TICKS);
    }

    public static Toast info(Component message) {
        return new Toast(message, Level.INFO);
    }

    public static Toast success(Component message) {
        return new Toast(message, Level.SUCCESS);
    }

    public static Toast warning(Component message) {
        return new Toast(message, Level.WARNING);
    }

    public static Toast error(Component message) {
        return new Toast(message, Level.ERROR);
    }

    public enum Level {
        INFO,
        SUCCESS,
        WARNING,
        ERROR
    }
}
