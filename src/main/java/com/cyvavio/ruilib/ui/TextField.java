/*
 * Wraps a lazily created UiEditBox in themed chrome, scaling its text by the theme's body text
 * scale. Until the edit box exists, the value and max length live in fields and are copied into it
 * on creation; after that the edit box holds the value and echoes changes back through
 * onValueChanged. Layout sizes the editor in unscaled logical units and render draws it under a
 * scale transform, so mouse coordinates are mapped back into that logical space before forwarding.
 * Enabled and focus state are pushed to the edit box after layout, before rendering and whenever
 * they change.
 */
package com.cyvavio.ruilib.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Styled text field built on {@link UiEditBox}. */
public class TextField extends UiComponent {
    private final Component hint;
    /**
     * Holds the value before the edit box exists and is kept in step with it afterwards through
     * onValueChanged.
     */
    private String value = "";
    private int maxLength = 256;
    private Consumer<String> responder = ignored -> { };
    private UiEditBox editBox;
    private float textScale = 1f;
    private boolean invalid;

    public TextField setInvalid(boolean invalid) { this.invalid = invalid; return this; }

    public TextField() {
        this(Component.empty());
    }

    public TextField(Component hint) {
        this.hint = Objects.requireNonNull(hint, "hint");
    }

    public String value() {
        // Once the edit box exists it is the source of the current text.
        return editBox == null ? value : editBox.getValue();
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        if (editBox != null) {
            editBox.setValue(this.value);
        }
    }

    public void setMaxLength(int maxLength) {
        if (maxLength < 0) {
            throw new IllegalArgumentException("maxLength cannot be negative");
        }
        this.maxLength = maxLength;
        if (editBox != null) {
            editBox.setMaxLength(maxLength);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = Objects.requireNonNull(responder, "responder");
        if (editBox != null) {
            // Re-registers the internal handler, which updates the cached value before calling the
            // new responder.
            editBox.setResponder(this::onValueChanged);
        }
    }

    private void onValueChanged(String value) {
        this.value = value;
        this.responder.accept(value);
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Preferred size is 160 pixels wide and 10 pixels taller than one text line.
        return new UiSize(160, UiText.height(font, theme) + 10).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        this.textScale = theme.tokens().typography().bodyScale();
        ensureEditBox(font);
        layoutEditor(font);
        syncEditBoxState();
    }

    private void layoutEditor(Font font) {
        int inset = editorInsetLeft();
        int renderedTextHeight = Math.round(font.lineHeight * this.textScale);
        // Centres using the scaled text height, since the editor is drawn scaled.
        int editorY = bounds().y() + Math.max(0, (bounds().height() - renderedTextHeight) / 2);
        this.editBox.setX(bounds().x() + 4 + inset);
        this.editBox.setY(editorY);
        // Width is divided by the scale so the scaled editor fills the field; bounds width 108, no
        // inset and scale 0.5 give 200 logical pixels, drawn as 100.
        this.editBox.resizeEditor(Math.max(1, (int) Math.floor((bounds().width() - 8 - inset) / this.textScale)), Math.max(8, font.lineHeight));
    }

    /** Pixels reserved before the underlying edit box for subclass-rendered chrome. */
    protected int editorInsetLeft() {
        return 0;
    }

    private void ensureEditBox(Font font) {
        if (editBox != null) {
            return;
        }
        // The initial position and size are provisional; layoutEditor repositions and rescales the
        // editor when layout runs.
        this.editBox = new UiEditBox(
            font,
            bounds().x() + 4 + editorInsetLeft(),
            bounds().y(),
            Math.max(1, bounds().width() - 8 - editorInsetLeft()),
            Math.max(8, font.lineHeight),
            hint
        );
        this.editBox.setBordered(false);
        this.editBox.setMaxLength(maxLength);
        this.editBox.setValue(value);
        this.editBox.setResponder(this::onValueChanged);
        syncEditBoxState();
    }

    private void syncEditBoxState() {
        if (this.editBox == null) {
            return;
        }

        this.editBox.active = this.isEnabled();
        this.editBox.setEditable(this.isEnabled());
        // Focus is forwarded only when the two states differ.
        if (this.editBox.isFocused() != this.isFocused()) {
            this.editBox.setFocused(this.isFocused());
        }
        this.editBox.visible = true;
    }

    @Override
    public void render(UiContext context) {
        ensureEditBox(context.font());
        syncEditBoxState();

        final boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY());
        final double hover = animate(context, "hover", hovered ? 1.0 : 0.0);
        final double focus = animate(context, "focus", isFocused() ? 1.0 : 0.0);
        UiPaint.input(context, bounds(), hover, isEnabled(), focus);
        editBox.setTextColor(UiPaint.withAlpha(context.theme().skin().inputText(context.theme(), isEnabled()), context.opacity()));
        editBox.setTextColorUneditable(UiPaint.withAlpha(context.theme().palette().mutedText(), context.opacity()));
        if (invalid) UiPaint.outline(context, bounds().inset(Insets.all(1)), context.theme().palette().error());
        renderPrefix(context);

        PoseStack pose = context.graphics().pose();
        pose.pushPose();
        // Translate, scale, translate back scales the editor about its own top-left corner, so its
        // position stays put while its text shrinks or grows.
        pose.translate(editBox.getX(), editBox.getY(), 0f);
        pose.scale(textScale, textScale, 1f);
        pose.translate(-editBox.getX(), -editBox.getY(), 0f);
        editBox.renderEditor(context.graphics(), context.frameTimeNanos());
        pose.popPose();
        // With the pixelated skin, the hint is drawn here while the field is empty and unfocused,
        // ellipsized to the editor's on-screen width.
        if (context.theme().skin().pixelated() && value().isEmpty() && !isFocused() && !hint.getString().isEmpty()) {
            FormattedCharSequence shown = UiText.ellipsize(context.font(), hint, Math.max(0, (int)(editBox.getWidth()*textScale)));
            UiPaint.text(context, shown, editBox.getX(), editBox.getY(), WorkshopSkin.INPUT_HINT, UiTextStyle.BODY);
        }
    }

    /**
     * Subclasses draw leading chrome here, using the space reserved by editorInsetLeft.
     */
    protected void renderPrefix(UiContext context) { }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isEnabled() && bounds().contains(mouseX, mouseY)) {
            // Clicks can arrive before any render or layout, so the editor is created and
            // positioned with the client font first.
            ensureEditBox(Minecraft.getInstance().font);
            layoutEditor(Minecraft.getInstance().font);
            // The click is clamped into the editor's rectangle so clicks on the padding still
            // place the caret.
            int editorMouseX = Math.max(editBox.getX(),
                Math.min(editBox.getX() + editBox.getWidth() - 1, logicalMouseX(mouseX)));
            int editorMouseY = Math.max(editBox.getY(),
                Math.min(editBox.getY() + editBox.getHeight() - 1, logicalMouseY(mouseY)));
            boolean consumed = editBox.mouseClicked(editorMouseX, editorMouseY, button);
            // Focus follows whether the edit box accepted the click.
            setFocused(consumed);
            return consumed;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release is forwarded even when unfocused or disabled.
        return editBox != null && editBox.mouseReleased(
            logicalMouseX(mouseX), logicalMouseY(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return isEnabled() && isFocused() && editBox != null && editBox.mouseDragged(
            logicalMouseX(mouseX), logicalMouseY(mouseY), button, dragX / textScale, dragY / textScale);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return isFocused() && isEnabled() && editBox != null && editBox.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return isFocused() && isEnabled() && editBox != null && editBox.charTyped(codePoint, modifiers);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        syncEditBoxState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        syncEditBoxState();
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    private int logicalMouseX(double mouseX) {
        // Inverts the render transform: with editor x 10 and scale 0.5, screen x 60 maps to 10 +
        // 50 / 0.5 = 110.
        return (int) Math.round(editBox.getX() + (mouseX - editBox.getX()) / textScale);
    }

    private int logicalMouseY(double mouseY) {
        return (int) Math.round(editBox.getY() + (mouseY - editBox.getY()) / textScale);
    }
}
