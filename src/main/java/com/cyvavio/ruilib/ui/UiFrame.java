/*
 * Wraps one child component in padding, using the theme's panel padding unless an explicit value
 * was given, plus extra top space that subclasses add through contentTopOffset. Measuring and
 * layout subtract the same insets, so the child is measured and placed in the same inner area. Hit
 * testing, focus traversal, scrolling and keyboard input are passed to the child. Hit tests fall
 * back to the frame itself when the point is inside the frame but no child claims it.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;

abstract class UiFrame extends UiComponent {
    private final UiComponent content;
    /**
     * Null means defaultPadding is used each time padding is asked for.
     */
    private final Insets paddingOverride;
    UiFrame(UiComponent content, Insets padding) {
        this.content = Objects.requireNonNull(content, "content");
        paddingOverride = padding;
    }
    protected UiComponent content() { return content; }
    @Override public void visitComponents(Consumer<UiComponent> visitor) {
        // Visits the frame before its child's subtree.
        visitor.accept(this); content.visitComponents(visitor);
    }
    protected Insets padding(UiTheme theme) { return paddingOverride == null ? defaultPadding(theme) : paddingOverride; }
    protected Insets defaultPadding(UiTheme theme) { return theme.tokens().panelPadding(); }
    protected int contentTopOffset(Font font, UiTheme theme) { return 0; }
    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        Insets padding = padding(theme);
        int top = padding.top() + contentTopOffset(font, theme);
        // With padding 4 on all sides, a top offset of 10 and limits 100 by 50, the child gets 92
        // by 32 (50 - 14 - 4), and the result is the child size plus the insets, constrained to
        // the limits.
        UiSize child = content.measure(font, theme,
                Math.max(0, maxWidth - padding.left() - padding.right()),
                Math.max(0, maxHeight - top - padding.bottom()));
        return new UiSize(child.width() + padding.left() + padding.right(),
                child.height() + top + padding.bottom()).constrain(maxWidth, maxHeight);
    }
    @Override protected void layoutChildren(Font font, UiTheme theme) {
        Insets padding = padding(theme);
        int top = padding.top() + contentTopOffset(font, theme);
        Bounds inner = new Bounds(bounds().x() + padding.left(), bounds().y() + top,
                Math.max(0, bounds().width() - padding.left() - padding.right()),
                Math.max(0, bounds().height() - top - padding.bottom()));
        content.layout(font, theme, inner);
    }
    @Override public UiComponent inspectionHitTest(double x, double y) {
        // Unlike hitTest, this ignores whether the frame is enabled, so disabled frames can still
        // be inspected.
        if (!bounds().contains(x, y)) {
            return null;
        }
        UiComponent hit = content.inspectionHitTest(x, y);
        return hit == null ? this : hit;
    }
    @Override public UiComponent hitTest(double mouseX, double mouseY) {
        if (!isEnabled() || !bounds().contains(mouseX, mouseY)) {
            return null;
        }
        UiComponent hit = content.hitTest(mouseX, mouseY);
        return hit == null ? this : hit;
    }
    @Override public void visitFocusable(Consumer<UiComponent> visitor) {
        // A disabled frame hides its whole subtree from focus traversal.
        if (isEnabled()) {
            content.visitFocusable(visitor);
        }
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return isEnabled() && bounds().contains(mouseX, mouseY)
                && content.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key and character input is forwarded with no enabled or bounds check.
        return content.keyPressed(keyCode, scanCode, modifiers);
    }
    @Override public boolean charTyped(char codePoint, int modifiers) {
        return content.charTyped(codePoint, modifiers);
    }
}
