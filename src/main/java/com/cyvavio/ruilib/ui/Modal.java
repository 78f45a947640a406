/*
 * Shows a titled dialog centred over a dimmed full-screen overlay. An optional header action sits
 * at the right of the title row, and a content component sits below a divider. beginOpen resets
 * the fade and child focus, and beginClose starts a fade-out. closeTransitionComplete reports when
 * that fade has reached about zero, and closed runs the onClose callback. Hit testing, focus
 * traversal and scrolling stay within the header action and content. Key input goes to content
 * only, and outside clicks close the dialog only when that option is on.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Generic dialog container. It owns modal layout, focus trapping and outside-click policy. */
public final class Modal extends UiComponent {
    private final Component title;
    private final UiComponent content;
    /**
     * headerAction stays null until it is set, and every use checks for null.
     */
    private UiComponent headerAction; private final int preferredDialogWidth, preferredDialogHeight;
    private boolean closeOnOutsideClick;
    private boolean closing;
    private double transitionOpacity;
    private Runnable onClose = () -> {};

    public Modal(Component title, UiComponent content) { this(title, content, 240, 140); }

    public Modal(Component title, UiComponent content, int width, int height) {
        this.title = Objects.requireNonNull(title, "title");
        this.content = Objects.requireNonNull(content, "content");
        // Dialogs smaller than 80x48 are rejected. The two-argument constructor uses 240x140.
        if (width < 80 || height < 48) throw new IllegalArgumentException("Modal dimensions are too small");
        preferredDialogWidth = width; preferredDialogHeight = height;
    }

    public Modal setCloseOnOutsideClick(boolean close) { closeOnOutsideClick = close; return this; }
    public Modal setOnClose(Runnable onClose) {
        this.onClose = Objects.requireNonNull(onClose, "onClose"); return this;
    }
    public Modal setHeaderAction(UiComponent action) { headerAction = Objects.requireNonNull(action, "action"); return this; }
    public Component title() { return title; }
    public UiComponent content() { return content; }
    public boolean closeOnOutsideClick() { return closeOnOutsideClick; }
    public void closed() { onClose.run(); }

    @Override public void visitComponents(Consumer<UiComponent> visitor) {
        visitor.accept(this); if (headerAction != null) headerAction.visitComponents(visitor); content.visitComponents(visitor);
    }

    /**
     * Restarts the fade from 0 and unfocuses every child, so reopening never shows a leftover
     * close state or focus.
     */
    void beginOpen() {
        closing = false;
        transitionOpacity = 0;
        clearAnimation("modal-opacity");
        clearContentFocus();
    }
    void beginClose() { closing = true; }
    /**
     * Uses the opacity from the last draw, so completion is seen only after a render reaches near
     * zero.
     */
    boolean closeTransitionComplete() { return closing && transitionOpacity <= 0.001; }
    void clearContentFocus() {
        if (headerAction != null) headerAction.visitFocusable(component -> component.setFocused(false)); content.visitFocusable(component -> component.setFocused(false));
    }
    public void layoutInScreen(Font font, UiTheme theme, int screenWidth, int screenHeight) {
        // Keeps an 8-pixel margin on each side, at least 1 pixel, then centres the dialog. On a
        // 200x100 screen with the 240x140 default this gives a 184x84 dialog at (8,8).
        int dialogWidth = Math.min(preferredDialogWidth, Math.max(1, screenWidth - 16));
        int dialogHeight = Math.min(preferredDialogHeight, Math.max(1, screenHeight - 16));
        layout(font, theme, new Bounds((screenWidth - dialogWidth) / 2, (screenHeight - dialogHeight) / 2, dialogWidth, dialogHeight));
    }
    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        return new UiSize(Math.min(preferredDialogWidth, maxWidth), Math.min(preferredDialogHeight, maxHeight));
    }

    @Override protected void layoutChildren(Font font, UiTheme theme) {
        Insets padding = theme.tokens().panelPadding();
        int headingHeight = headingContentHeight(font, theme);
        int headingBottom = bounds().y() + padding.top() + headingHeight;
        if (headerAction != null) {
            UiSize actionSize = headerAction.measure(font, theme, Math.max(0, bounds().width() - padding.left() - padding.right()), Math.max(0, bounds().height() - padding.top() - padding.bottom()));
            // The action is right-aligned inside the padding and vertically centred within the
            // heading row.
            headerAction.layout(font, theme, new Bounds(bounds().right() - padding.right() - actionSize.width(), bounds().y() + padding.top() + Math.max(0, (headingHeight - actionSize.height()) / 2), actionSize.width(), actionSize.height()));
        }
        // Content starts one mediumGap below the heading and fills the rest of the padded area.
        // Its size is clamped to zero when the dialog is too small.
        content.layout(font, theme, new Bounds(bounds().x() + padding.left(), headingBottom + theme.tokens().mediumGap(), Math.max(0, bounds().width() - padding.left() - padding.right()), Math.max(0, bounds().bottom() - padding.bottom() - headingBottom - theme.tokens().mediumGap())));
    }

    private int headingContentHeight(Font font, UiTheme theme) {
        int titleHeight = UiText.height(font, theme, UiTextStyle.TITLE);
        if (headerAction == null) return titleHeight;
        int availableWidth = Math.max(0, bounds().width() - theme.tokens().panelPadding().left() - theme.tokens().panelPadding().right());
        int availableHeight = Math.max(0, bounds().height() - theme.tokens().panelPadding().top() - theme.tokens().panelPadding().bottom());
        // The heading row is as tall as the title or the measured header action, whichever is
        // larger.
        return Math.max(titleHeight, headerAction.measure(font, theme, availableWidth, availableHeight).height());
    }

    @Override public void render(UiContext context) {
        // Opening animates from 0 to 1 and closing from 1 to 0. The value is stored so
        // closeTransitionComplete can see when the fade ends.
        double opacity = animateFrom(context, "modal-opacity", closing ? 0.0 : 1.0, closing ? 1.0 : 0.0);
        transitionOpacity = opacity;
        if (opacity <= 0) return;
        // The z offset of 200 lifts the overlay and dialog above earlier drawing, and the pose is
        // popped in finally.
        context.graphics().pose().pushPose(); context.graphics().pose().translate(0.0F, 0.0F, 200.0F);
        try {
            UiPaint.rect(context, new Bounds(0, 0, context.screenWidth(), context.screenHeight()), UiPaint.withAlpha(context.theme().palette().overlay(), opacity));
            UiPaint.panel(context, bounds(), opacity);
            Insets padding = context.theme().tokens().panelPadding();
            if (context.theme().skin().pixelated()) {
                // On pixelated skins the title plate is the title width plus 6, capped by the
                // padded width minus the header action and a 4-pixel gap. It is placed 3 pixels
                // outside the text.
                int titleWidth = Math.min(bounds().width() - padding.left() - padding.right() - (headerAction == null ? 0 : headerAction.bounds().width() + 4), UiText.width(context.font(), title, context.theme()) + 6);
                context.theme().skin().surface(context, new Bounds(bounds().x() + padding.left() - 3, bounds().y() + padding.top() - 3, Math.max(0, titleWidth), UiText.height(context) + 6), SurfaceVariant.TITLE_PLATE, null);
            }
            // Pixelated skins ellipsize the title to that same space and draw it without fading.
            // Other skins draw the full title faded with opacity.
            if (context.theme().skin().pixelated()) UiPaint.text(context, UiText.ellipsize(context.font(), title, Math.max(0, bounds().width() - padding.left() - padding.right() - (headerAction == null ? 0 : headerAction.bounds().width() + 4))), bounds().x() + padding.left(), bounds().y() + padding.top(), context.theme().palette().text(), UiTextStyle.TITLE); else UiPaint.text(context, title, bounds().x() + padding.left(), bounds().y() + padding.top(), UiPaint.withAlpha(context.theme().palette().text(), opacity), UiTextStyle.TITLE);
            // The divider sits smallGap below the heading row, while content starts mediumGap
            // below it.
            int dividerY = bounds().y() + padding.top() + headingContentHeight(context.font(), context.theme()) + context.theme().tokens().smallGap();
            UiPaint.rect(context, new Bounds(bounds().x() + padding.left(), dividerY, Math.max(0, bounds().width() - padding.left() - padding.right()), 1), UiPaint.withAlpha(context.theme().palette().divider(), opacity));
            if (headerAction != null) headerAction.render(context.withOpacity(opacity));
            content.render(context.withOpacity(opacity));
        } finally { context.graphics().pose().popPose(); }
    }

    @Override public UiComponent inspectionHitTest(double x, double y) {
        if (!bounds().contains(x, y)) return null;
        if (headerAction != null) { UiComponent hit = headerAction.inspectionHitTest(x, y); if (hit != null) return hit; }
        // A point inside the dialog that hits no child returns the modal itself, so the dialog is
        // the target rather than null.
        UiComponent hit = content.inspectionHitTest(x, y); return hit == null ? this : hit;
    }
    @Override public UiComponent hitTest(double mouseX, double mouseY) {
        if (!bounds().contains(mouseX, mouseY)) return null;
        if (headerAction != null) { UiComponent target = headerAction.hitTest(mouseX, mouseY); if (target != null) return target; }
        UiComponent target = content.hitTest(mouseX, mouseY); return target == null ? this : target;
    }
    @Override public void visitFocusable(Consumer<UiComponent> visitor) {
        // The modal itself is never offered for focus, and a disabled modal offers nothing.
        if (!isEnabled()) return; if (headerAction != null) headerAction.visitFocusable(visitor); content.visitFocusable(visitor);
    }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return bounds().contains(mouseX, mouseY) && content.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    /**
     * Key and character input go only to content, not to the header action.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return content.keyPressed(keyCode, scanCode, modifiers); }
    @Override public boolean charTyped(char codePoint, int modifiers) { return content.charTyped(codePoint, modifiers); }

    /** Whether a click at the given point should close the modal. */
    public boolean shouldCloseFromOutsideClick(double mouseX, double mouseY) {
        // Clicks inside the bounds never close the modal, whatever the setting.
        return closeOnOutsideClick && !bounds().contains(mouseX, mouseY);
    }
}
