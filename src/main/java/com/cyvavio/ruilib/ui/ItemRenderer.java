/*
 * Static helpers that draw an item icon with its decoration overlays, or its tooltip at the mouse,
 * through the context's graphics. Empty stacks draw nothing.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

/** Item and tooltip rendering helper. */
public final class ItemRenderer {
    private ItemRenderer() {}

    public static void render(UiContext context, ItemStack stack, int x, int y) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(stack, "stack");

        if (stack.isEmpty()) return;

        // Decorations are drawn after the icon so they sit on top of it.
        context.graphics().renderItem(stack, x, y);

        context.graphics().renderItemDecorations(
                context.font(),
                stack,
                x,
                y
        );
    }

    public static void renderTooltip(UiContext context, ItemStack stack) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(stack, "stack");

        if (stack.isEmpty()) return;

        // Mouse coordinates are truncated to whole pixels for the tooltip anchor.
        context.graphics().renderTooltip(
                context.font(),
                stack,
                (int) context.mouseX(),
                (int) context.mouseY()
        );
    }
}
