/*
 * Framed panel that wraps one content component, optionally under a title drawn in the heading
 * style. Padding defaults to the theme's card padding. With a title, it reports a content top
 * offset of the heading line height plus the small gap, and its measured width grows to fit the
 * title. Rendering paints the card with animated hover, selected and focus states, then the title,
 * then the content, which gets a selected-surface context while the card is selected.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class Card extends UiFrame {

    private final Component title;
    /**
     * On by default; when disabled, the hover animation target stays at zero even under the mouse.
     */
    private boolean hoverEnabled = true;
    private boolean selected;

    public Card(UiComponent content) {
        this(null, content, null);
    }

    public Card(Component title, UiComponent content) {
        this(title, content, null);
    }

    public Card(Component title, UiComponent content, Insets padding) {
        super(content, padding);
        this.title = title;
    }

    @Override
    protected Insets defaultPadding(UiTheme theme) {
        return theme.tokens().cardPadding();
    }

    public Card setHoverEnabled(boolean enabled) {
        this.hoverEnabled = enabled;
        return this;
    }

    public Card setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    protected int contentTopOffset(Font font, UiTheme theme) {
        // Example: a heading height of 12 and a small gap of 4 give an offset of 16; with no title
        // the content is not moved.
        return title == null ? 0
                : UiText.height(font, theme, UiTextStyle.HEADING) + theme.tokens().smallGap();
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        UiSize child = super.measureIntrinsic(font, theme, maxWidth, maxHeight);
        if (title == null) return child;
        Insets padding = padding(theme);
        int titleWidth = UiText.width(font, title, theme, UiTextStyle.HEADING)
                + padding.left() + padding.right();
        // Only the width is widened to fit the title plus horizontal padding; the height is taken
        // from the frame measurement unchanged.
        return new UiSize(Math.max(child.width(), titleWidth), child.height()).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        boolean hovered = hoverEnabled && isEnabled()
                && bounds().contains(context.mouseX(), context.mouseY());
        UiPaint.card(context, bounds(),
                animate(context, "hover", hovered ? 1 : 0),
                animate(context, "selected", selected ? 1 : 0),
                animate(context, "focus", isFocused() ? 1 : 0));
        Insets padding = padding(context.theme());
        if (title != null) {
            // The title plate extends 3 pixels beyond the padded title area on every side, so it
            // is 6 wider than the inner width and 6 taller than a line; Math.max keeps the width
            // at zero or more.
            if (context.theme().skin().pixelated()) { context.theme().skin().surface(context,
                    new Bounds(bounds().x() + padding.left() - 3, bounds().y() + padding.top() - 3,
                            Math.max(0, bounds().width() - padding.left() - padding.right() + 6), UiText.height(context) + 6),
                    SurfaceVariant.TITLE_PLATE, null); }
            // Only the pixelated path ellipsizes the title to the inner width, for example 84
            // pixels for a 100-wide card with 8 padding per side; the other path draws it at full
            // length.
            if (context.theme().skin().pixelated()) UiPaint.text(context, UiText.ellipsize(context.font(), title,
                    Math.max(0, bounds().width() - padding.left() - padding.right())), bounds().x() + padding.left(),
                    bounds().y() + padding.top(), context.theme().palette().text(), UiTextStyle.HEADING);
            else UiPaint.text(context, title, bounds().x() + padding.left(), bounds().y() + padding.top(),
                    context.theme().palette().text(), UiTextStyle.HEADING);
        }
        // The content gets the selected-surface context only while the card is selected.
        content().render(selected ? context.selectedSurface() : context);
    }

    public Component title() {
        return title;
    }

    public UiComponent contentComponent() {
        return content();
    }
}
