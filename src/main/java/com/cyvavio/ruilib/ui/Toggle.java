/*
 * A focusable labeled switch widget. Layout sizes it from a fixed 24-pixel switch, a small gap,
 * the label width and the button padding, and rendering draws animated selected, hover and focus
 * states. Input flips the boolean and passes the new value to the callback. A mouse toggle needs a
 * left press inside the bounds followed by a left release still inside them, while Enter, keypad
 * Enter or Space toggles while focused. setSelected changes the state without calling the
 * callback.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A labeled switch that reports boolean changes. */
public final class Toggle extends UiComponent {
    private final Component label;
    private final Consumer<Boolean> onChange;
    private boolean selected;
    /**
     * Set by a left press inside the bounds and cleared by the next left release, so a release
     * only toggles when the press began on this control.
     */
    private boolean pressed;

    public Toggle(Component label, Consumer<Boolean> onChange) {
        this(label, false, onChange);
    }

    public Toggle(Component label, boolean selected, Consumer<Boolean> onChange) {
        this.label = Objects.requireNonNull(label, "label");
        this.selected = selected;
        this.onChange = Objects.requireNonNull(onChange, "onChange");
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        Insets padding = theme.tokens().buttonPadding();
        int switchWidth = 24;
        int textHeight = UiText.height(font, theme);
        // The switch is at least 12 pixels tall and otherwise one less than the text height: text
        // height 9 gives 12, and text height 15 gives 14.
        int switchHeight = Math.max(12, textHeight - 1);
        return new UiSize(
            switchWidth + theme.tokens().smallGap() + UiText.width(font, this.label, theme)
                + padding.left() + padding.right(),
            Math.max(switchHeight, textHeight) + padding.top() + padding.bottom()).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
        UiPalette palette = context.theme().palette();
        UiPaint.toggle(
            context,
            bounds(),
            animate(context, "selected", this.selected ? 1.0 : 0.0),
            animate(context, "hover", hovered ? 1.0 : 0.0),
            isEnabled(),
            animate(context, "focus", isFocused() ? 1.0 : 0.0));
        // Mirrors measureIntrinsic, placing the label after the left padding, the 24-pixel switch
        // and the small gap, so changing the switch width means changing both places.
        int labelX = bounds().x() + context.theme().tokens().buttonPadding().left()
            + 24 + context.theme().tokens().smallGap();
        int textY = bounds().centerY() - UiText.height(context) / 2;
        UiPaint.text(
            context,
            this.label,
            labelX,
            textY,
            isEnabled() ? palette.text() : palette.mutedText());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isEnabled() && button == 0 && bounds().contains(mouseX, mouseY)) {
            this.pressed = true;
            setFocused(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.pressed && button == 0) {
            this.pressed = false;
            if (isEnabled() && bounds().contains(mouseX, mouseY)) {
                toggle();
            }
            // Returns true even when the release lands outside the bounds, consuming the release
            // of a press that started here without toggling.
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isEnabled() && isFocused()
            && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER
                || keyCode == GLFW.GLFW_KEY_SPACE)) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Flips the state and notifies the callback; it is reached only from mouse release and key
     * input, never from setSelected.
     */
    private void toggle() {
        this.selected = !this.selected;
        this.onChange.accept(this.selected);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
