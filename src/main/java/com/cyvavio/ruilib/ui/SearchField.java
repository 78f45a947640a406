package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Text field with a search icon prefix; filtering is left to the caller. */
public final class SearchField extends TextField {
    public SearchField() {
        this(Component.literal("Search..."));
    }

    /**
     * Creates a search field.
     *
     * @param hint placeholder text
     */
    public SearchField(Component hint) {
        super(hint);
    }

    @Override
    protected int editorInsetLeft() {
        // Text starts 14 px in, which leaves room for the icon drawn from x + 6 or x + 7.
        return 14;
    }

    @Override
    protected void renderPrefix(UiContext context) {
        if (context.theme().skin().pixelated()) {
            // Pixelated skins draw the icon asset in the skin's input-text colour instead of the
            // rectangle glyph.
            UiIcons.SEARCH.render(context, bounds().x() + 6, bounds().centerY() - 3,
                    context.theme().skin().inputText(context.theme(), isEnabled()));
            return;
        }
        GuiGraphics graphics = context.graphics();
        // The glyph spans 8 rows, so starting 5 above the centre roughly centres it.
        int x = bounds().x() + 7, y = bounds().centerY() - 5;
        int color = isEnabled() ? context.theme().palette().mutedText() : context.theme().palette().disabled();
        // A dependency-free magnifying-glass glyph made of rectangles.
        graphics.fill(x + 2, y, x + 6, y + 1, color);
        graphics.fill(x + 1, y + 1, x + 2, y + 5, color);
        graphics.fill(x + 6, y + 1, x + 7, y + 5, color);
        graphics.fill(x + 2, y + 5, x + 6, y + 6, color);
        graphics.fill(x + 6, y + 6, x + 8, y + 7, color);
        graphics.fill(x + 7, y + 7, x + 9, y + 8, color);
    }
}
