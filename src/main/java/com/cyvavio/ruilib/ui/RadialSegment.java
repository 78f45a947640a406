package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * One wedge of a {@link RadialMenu}.
 *
 * <p>An optional {@linkplain ItemStack icon} is rendered inside the wedge above the label. It
 * is copied on construction and on access so callers cannot mutate the stack that is drawn.
 */
public record RadialSegment(
        Component label,
        ItemStack icon,
        boolean enabled,
        Runnable onSelect
) {
    public RadialSegment {
        Objects.requireNonNull(label, "label");
        // A null icon becomes EMPTY. A given stack is copied, so later changes by the caller do
        // not alter what is drawn.
        icon = icon == null ? ItemStack.EMPTY : icon.copy();
        Objects.requireNonNull(onSelect, "onSelect");
    }

    public RadialSegment(Component label, boolean enabled, Runnable onSelect) {
        this(label, ItemStack.EMPTY, enabled, onSelect);
    }

    public RadialSegment(Component label, ItemStack icon, Runnable onSelect) {
        this(label, icon, true, onSelect);
    }

    @Override
    public ItemStack icon() {
        // Each access returns a fresh copy, so changing it leaves the stored icon untouched.
        return icon.copy();
    }
}
