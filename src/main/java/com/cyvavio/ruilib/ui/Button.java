/*
 * Clickable control that paints a themed button with animated hover, press and focus states and
 * runs its action when activated. A left press inside the bounds arms the button and takes focus.
 * The action runs only when the matching release lands inside the bounds while the button is
 * enabled, so dragging off before release cancels it. Enter, keypad Enter or Space run the action
 * while the button is focused. Its size is the label width plus horizontal padding and the line
 * height plus vertical padding, each raised to the theme minimum.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Command button. The {@link Runnable} is invoked once per click or
 * Space/Enter activation.
 */
public final class Button extends UiComponent {

    private Component label;
    private final Runnable action;
    private boolean pressed;

    public Button(Component label, Runnable action) {
        this.label = Objects.requireNonNull(label, "label");
        this.action = Objects.requireNonNull(action, "action");
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        Insets padding = theme.tokens().buttonPadding();
        int width = Math.max(theme.tokens().buttonMinimumWidth(),
                UiText.width(font, label, theme) + padding.left() + padding.right());
        int height = Math.max(theme.tokens().buttonMinimumHeight(),
                UiText.height(font, theme) + padding.top() + padding.bottom());
        // The constraint is applied after the theme minimums, so a tight maxWidth or maxHeight can
        // cut below them.
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
        UiPaint.button(context, bounds(), animate(context, "hover", hovered ? 1 : 0),
                animate(context, "press", pressed ? 1 : 0), isEnabled(), animate(context, "focus", isFocused() ? 1 : 0));
        // On pixelated skins the label is drawn one pixel offset while held, but only if the
        // button is enabled.
        int offset = context.theme().skin().pixelated() && pressed && isEnabled() ? 1 : 0;
        UiPaint.controlLabel(context, label, bounds(), offset, context.theme().skin().buttonText(context.theme(), isEnabled(), false));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isEnabled() || button != 0 || !bounds().contains(mouseX, mouseY)) return false;
        pressed = true;
        setFocused(true);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Once armed, the release is consumed even outside the bounds, because it ends this
        // button's press.
        if (!pressed || button != 0) return false;
        pressed = false;
        if (isEnabled() && bounds().contains(mouseX, mouseY)) activate();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) { activate(); return true; }
        return false;
    }

    /**
     * The enabled check is repeated here, so calling activate directly on a disabled button does
     * nothing.
     */
    public void activate() { if (isEnabled()) action.run(); }
    public Button setLabel(Component label) { this.label = Objects.requireNonNull(label, "label"); return this; }
    public Component label() { return label; }
    @Override public boolean isFocusable() { return true; }
}
