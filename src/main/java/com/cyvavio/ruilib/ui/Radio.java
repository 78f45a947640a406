/*
 * Renders one exclusive-choice option as a round indicator, a label and an optional right-aligned
 * hint, painted by the static paintRow with sizes from rowSize. A left press inside the bounds
 * arms the option and takes focus, and the matching release inside the bounds selects it. Enter,
 * keypad Enter or Space also select it while it is focused. Selecting only turns selection on and
 * runs the callback on a change; turning it off is possible only through setSelected.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Exclusive-choice option with an optional hint. */
public final class Radio extends UiComponent {
    /**
     * Side length in pixels of the square the radio mark is drawn in; it also sets the label
     * offset and the minimum row height.
     */
    public static final int INDICATOR = 8;

    private final Component label;
    private final Component hint;
    private final Runnable onSelect;
    private boolean selected;
    /**
     * Set by a press inside the bounds, so that only the matching release can select.
     */
    private boolean pressed;

    public Radio(Component label, boolean selected, Runnable onSelect) {
        // An empty hint is neither measured nor drawn.
        this(label, Component.empty(), selected, onSelect);
    }

    public Radio(Component label, Component hint, boolean selected, Runnable onSelect) {
        this.label = Objects.requireNonNull(label, "label");
        this.hint = Objects.requireNonNull(hint, "hint");
        this.selected = selected;
        this.onSelect = Objects.requireNonNull(onSelect, "onSelect");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Changes the state without running onSelect, so code can set or clear the option without
        // firing the callback.
        this.selected = selected;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        return rowSize(font, theme, label, hint).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        // Hover is shown only while the option is enabled.
        boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
        paintRow(context, bounds(), label, hint,
                animate(context, "selected", selected ? 1.0 : 0.0),
                animate(context, "hover", hovered ? 1.0 : 0.0),
                isEnabled(),
                animate(context, "focus", isFocused() ? 1.0 : 0.0));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isEnabled() && button == 0 && bounds().contains(mouseX, mouseY)) {
            pressed = true;
            setFocused(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!pressed || button != 0) {
            return false;
        }
        pressed = false;
        // Releasing outside the bounds cancels the press but still consumes the event.
        if (isEnabled() && bounds().contains(mouseX, mouseY)) {
            select();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isEnabled() && isFocused() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE)) {
            select();
            return true;
        }
        return false;
    }

    private void select() {
        // Selecting an already selected option does nothing, so onSelect fires only on a change.
        if (selected) {
            return;
        }
        selected = true;
        onSelect.run();
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /** Shared row metrics. */
    static UiSize rowSize(Font font, UiTheme theme, Component label, Component hint) {
        Insets padding = theme.tokens().buttonPadding();
        int gap = theme.tokens().smallGap();
        // A hint adds two gaps plus its own width; with padding 4 on each side, gap 4, a 40 pixel
        // label and no hint, the width is 4 + 8 + 4 + 40 + 4 = 60, and text 9 high gives a height
        // of max(8, 9) + 4 = 13.
        int hintWidth = hint.getString().isEmpty() ? 0
                : gap * 2 + UiText.width(font, hint, theme);
        return new UiSize(
                padding.left() + INDICATOR + gap + UiText.width(font, label, theme)
                        + hintWidth + padding.right(),
                Math.max(INDICATOR, UiText.height(font, theme)) + 4);
    }

    static void paintRow(
            UiContext context,
            Bounds bounds,
            Component label,
            Component hint,
            double selected,
            double hovered,
            boolean enabled,
            double focused
    ) {
        UiPalette palette = context.theme().palette();
        Insets padding = context.theme().tokens().buttonPadding();
        int gap = context.theme().tokens().smallGap();
        // The hover background fades in up to half strength and is skipped entirely at zero.
        if (hovered > 0.0) {
            UiPaint.roundedRect(context, bounds,
                    UiPaint.withAlpha(palette.buttonHover(), hovered * 0.5),
                    context.theme().tokens().radii().small());
        }
        int markX = bounds.x() + padding.left();
        // The mark is centered vertically, its top sitting INDICATOR / 2 = 4 pixels above the
        // row's center.
        UiPaint.radio(context, new Bounds(markX, bounds.centerY() - INDICATOR / 2,
                INDICATOR, INDICATOR), selected, hovered, enabled, focused);
        int textY = bounds.centerY() - UiText.height(context) / 2;
        // The label blends from muted to full text color by the stronger of the selected and hover
        // animations.
        int labelColor = !enabled
                ? palette.disabled()
                : UiPaint.mixColor(palette.mutedText(), palette.text(), Math.max(selected, hovered));
        UiPaint.text(context, label, markX + INDICATOR + gap, textY, labelColor);
        if (!hint.getString().isEmpty()) {
            // The hint is right-aligned against the right padding at the same y as the label.
            int hintX = bounds.right() - padding.right() - UiText.width(context.font(), hint, context.theme());
            UiPaint.text(context, hint, hintX, textY, enabled ? palette.mutedText() : palette.disabled());
        }
    }
}
