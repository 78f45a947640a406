/*
 * Wraps one content component in a frame with 8 px padding and acts as a button: a left press and
 * release both inside, or Enter/Space while focused, runs onSelect. The selected flag changes only
 * appearance; it comes from the constructor or setSelected and is never flipped by the card's own
 * input. Hit testing and focus traversal put the card ahead of its content but let focusable
 * descendants take clicks and focus.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

/** Focusable card that runs a callback when selected. */
public final class SelectableCard extends UiFrame {
    private final Runnable onSelect;
    private boolean selected;
    /**
     * Set by a press inside the card and cleared by the next left release, so a drag that ends
     * outside does not select.
     */
    private boolean pressed;

    public SelectableCard(UiComponent content, boolean selected, Runnable onSelect) {
        super(content, Insets.all(8));
        this.selected = selected;
        this.onSelect = Objects.requireNonNull(onSelect);
    }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public UiComponent contentComponent() { return content(); }

    @Override
    public void render(UiContext context) {
        // On a pixelated skin, hover, pressed, selected and focus go to the skin as 0 or 1 values.
        // A 2 px accent stripe inset 3 px marks selection, and content draws on the selected
        // surface.
        if (context.theme().skin().pixelated()) {
            context.theme().skin().button(context, bounds(), new UiVisualState(isEnabled(),
                    bounds().contains(context.mouseX(), context.mouseY()) ? 1.0D : 0.0D,
                    pressed ? 1.0D : 0.0D, selected ? 1.0D : 0.0D, isFocused() ? 1.0D : 0.0D));
            if (selected) UiPaint.rect(context, new Bounds(bounds().x() + 3, bounds().y() + 3, 2,
                    Math.max(0, bounds().height() - 6)), context.theme().palette().accent());
            content().render(selected ? context.selectedSurface() : context);
            return;
        }
        UiPaint.panel(context, bounds());
        boolean hover = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
        // Outline colour precedence is selected, then hover, then divider; focus adds a second
        // outline inset 2 px.
        UiPaint.outline(context, bounds(), selected ? context.theme().palette().accent()
                : hover ? context.theme().palette().mutedText()
                : context.theme().palette().divider());
        if (isFocused()) {
            UiPaint.outline(context, new Bounds(bounds().x() + 2, bounds().y() + 2,
                    Math.max(0, bounds().width() - 4), Math.max(0, bounds().height() - 4)),
                    context.theme().palette().text());
        }
        content().render(context);
    }

    /**
     * A disabled card returns null, hiding its content too; otherwise a focusable descendant under
     * the point wins over the card.
     */
    @Override public UiComponent hitTest(double x, double y) {
        if (!isEnabled() || !bounds().contains(x, y)) return null;
        UiComponent hit = content().hitTest(x, y);
        return hit != null && hit.isFocusable() ? hit : this;
    }

    @Override public boolean isFocusable() { return true; }

    @Override public void visitFocusable(Consumer<UiComponent> visitor) {
        // A disabled card also hides its content's focusables; the card is visited before its
        // content.
        if (!isEnabled()) return;
        visitor.accept(this);
        content().visitFocusable(visitor);
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        // Unlike Select, a press here does not request focus.
        if (!isEnabled() || button != 0 || !bounds().contains(x, y)) return false;
        pressed = true;
        return true;
    }

    @Override public boolean mouseReleased(double x, double y, int button) {
        if (!pressed || button != 0) return false;
        pressed = false;
        if (isEnabled() && bounds().contains(x, y)) onSelect.run();
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // Runs the callback on every matching key press without changing the selected flag.
        if (isEnabled() && isFocused() && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE)) {
            onSelect.run();
            return true;
        }
        return false;
    }
}
