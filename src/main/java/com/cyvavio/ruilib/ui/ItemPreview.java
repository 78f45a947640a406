/*
 * Draws one item icon, scaled to fill the largest square that fits its bounds, for display only.
 * The stack is copied when the preview is built and on setItem. The preview reports that stack for
 * tooltips while the pointer is over it.
 */
package com.cyvavio.ruilib.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;

/** Dedicated display-only preview for rendered item icons. */
public final class ItemPreview extends UiComponent {
    private ItemStack stack;
    private final int size;

    public ItemPreview(ItemStack stack, int size) {
        // Size is the side of the square asked for during measurement, and it must lie in 1..512.
        if (size < 1 || size > 512)
            throw new IllegalArgumentException("Preview size must be 1–512");

        this.stack = Objects.requireNonNull(stack).copy();
        this.size = size;
    }

    public void setItem(ItemStack stack) {
        this.stack = Objects.requireNonNull(stack).copy();
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme,
            int maxWidth, int maxHeight) {

        return new UiSize(size, size).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        // Items draw at 16 pixels, so the shorter side sets the scale. Bounds of 48x32 give actual
        // 32 and scale 2, with the square centred horizontally.
        int actual =
                Math.min(
                        bounds().width(),
                        bounds().height()
                );

        if (actual <= 0) return;

        PoseStack pose = context.graphics().pose();

        // Pushing here and popping in finally keeps the translate and scale from leaking into
        // later drawing, even if item rendering throws.
        pose.pushPose();

        try {
            pose.translate(
                    bounds().centerX() - actual / 2.0,
                    bounds().centerY() - actual / 2.0,
                    0.0
            );

            pose.scale(
                    actual / 16.0f,
                    actual / 16.0f,
                    1.0f
            );

            ItemRenderer.render(
                    context,
                    stack,
                    0,
                    0
            );

        } finally {
            pose.popPose();
        }
    }

    public void renderTooltip(UiContext context) {
        ItemRenderer.renderTooltip(context, stack);
    }

    @Override
    public ItemStack itemTooltipAt(double mouseX, double mouseY) {
        return bounds().contains(mouseX, mouseY) ? stack : ItemStack.EMPTY;
    }
}
