/*
 * Holds tooltip lines as an unmodifiable copy. List.copyOf rejects null lines, and the constructor
 * rejects an empty list, so of() needs at least one argument.
 */
package com.cyvavio.ruilib.ui;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Tooltip content made of one or more lines. */
public record Tooltip(List<Component> lines) {
    public Tooltip {
        lines = List.copyOf(lines);
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("Tooltip requires at least one line");
        }
    }

    public static Tooltip of(Component... lines) {
        return new Tooltip(Arrays.asList(lines));
    }
}
