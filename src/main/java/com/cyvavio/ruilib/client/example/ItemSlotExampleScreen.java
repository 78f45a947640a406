/*
 * Builds a demo screen with a title, wrapped instructions, two labelled item slots side by side
 * and the player inventory grid, all stacked in one panel. The panel is built once by a static
 * factory, handed to the superclass constructor and kept in a field. Each layout pass measures it
 * against the screen size less a 12-pixel margin per side, capped at a fixed width, then centres
 * it. The inner wrapped label recomputes its line breaks from the width it is given, both when
 * measuring and when rendering.
 */
package com.cyvavio.ruilib.client.example;

import com.cyvavio.ruilib.ui.Alignment;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.Column;
import com.cyvavio.ruilib.ui.InventoryGrid;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.Label;
import com.cyvavio.ruilib.ui.Panel;
import com.cyvavio.ruilib.ui.Row;
import com.cyvavio.ruilib.ui.UiComponent;
import com.cyvavio.ruilib.ui.UiContext;
import com.cyvavio.ruilib.ui.UiPaint;
import com.cyvavio.ruilib.ui.UiScreen;
import com.cyvavio.ruilib.ui.UiSize;
import com.cyvavio.ruilib.ui.UiText;
import com.cyvavio.ruilib.ui.UiTextStyle;
import com.cyvavio.ruilib.ui.UiTheme;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Example screen that composes labels, item slots and the player inventory grid.
 */
public final class ItemSlotExampleScreen extends UiScreen {
    private static final int PANEL_MAX_WIDTH = 212;
    private static final int INVENTORY_WIDTH = 180;

    private final Panel panel;

    public ItemSlotExampleScreen() {
        // Building the panel in a static method lets the same instance reach both the superclass
        // constructor and the field, since instance code cannot run before super().
        this(createPanel());
    }

    private ItemSlotExampleScreen(Panel panel) {
        super(Component.translatable("screen.r_ui_lib.item_slot_example"), panel);
        this.panel = panel;
    }

    private static Panel createPanel() {
        Column content = new Column(8);
        content.add(new Label(Component.translatable("screen.r_ui_lib.item_slot_example.title")));
        content.add(new WrappedLabel(Component.translatable("screen.r_ui_lib.item_slot_example.instructions")));

        Row filters = new Row(18, Alignment.CENTER, Alignment.START);
        Column firstFilter = new Column(4, Alignment.START, Alignment.CENTER);
        firstFilter.add(new Label(Component.translatable("screen.r_ui_lib.item_slot_example.filter_a")));
        firstFilter.add(new ItemSlot());
        Column secondFilter = new Column(4, Alignment.START, Alignment.CENTER);
        secondFilter.add(new Label(Component.translatable("screen.r_ui_lib.item_slot_example.filter_b")));
        secondFilter.add(new ItemSlot());
        filters.add(firstFilter);
        filters.add(secondFilter);
        content.add(filters);

        content.add(new Label(Component.translatable("screen.r_ui_lib.item_slot_example.inventory")));
        content.add(InventoryGrid.playerInventory());
        return new Panel(content);
    }

    @Override
    protected void layoutRoot(UiTheme theme) {
        // Available width is capped at PANEL_MAX_WIDTH and never negative: a 300-wide screen gives
        // min(212, 276) = 212, a 200-wide one gives 176, and a 20-wide one gives 0.
        UiSize size = panel.measure(
                font,
                theme,
                Math.min(PANEL_MAX_WIDTH, Math.max(0, width - 24)),
                Math.max(0, height - 24));
        // Centres by halving the leftover space with integer division: a 300-wide screen and a
        // 212-wide panel give x = 44.
        panel.layout(font, theme, new Bounds(
                (width - size.width()) / 2,
                (height - size.height()) / 2,
                size.width(),
                size.height()));
    }

    @Override
    public Bounds jeiGuiBounds() {
        // Reports the bounds set by the most recent layout pass.
        return panel.bounds();
    }

    private static final class WrappedLabel extends UiComponent {
        private final Component text;

        private WrappedLabel(Component text) {
            this.text = text;
        }

        @Override
        protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
            List<FormattedCharSequence> lines = lines(font, theme, maxWidth);
            float scale = theme.tokens().typography().scale(UiTextStyle.BODY);
            // Takes the widest wrapped line in unscaled font units and scales it to screen pixels.
            // Empty text counts as width 0.
            int width = Math.round(lines.stream().mapToInt(font::width).max().orElse(0) * scale);
            int height = lines.size() * UiText.height(font, theme);
            return new UiSize(width, height).constrain(maxWidth, maxHeight);
        }

        @Override
        public void render(UiContext context) {
            // Wrapping against the laid-out width gives the same line breaks as measuring did when
            // that width is unchanged.
            List<FormattedCharSequence> lines = lines(context.font(), context.theme(), bounds().width());
            int lineHeight = UiText.height(context.font(), context.theme());
            for (int i = 0; i < lines.size(); i++) {
                UiPaint.text(
                        context,
                        lines.get(i),
                        bounds().x(),
                        bounds().y() + i * lineHeight,
                        context.theme().palette().text(),
                        UiTextStyle.BODY);
            }
        }

        // Wraps in unscaled font units so the scaled text fits the available width.
        private List<FormattedCharSequence> lines(Font font, UiTheme theme, int availableWidth) {
            float scale = theme.tokens().typography().scale(UiTextStyle.BODY);
            // Converts screen pixels to font units: 100 pixels at scale 1.5 gives floor(66.67) =
            // 66. The minimum of 1 avoids a zero split width when no space is available.
            int maxFontWidth = Math.max(1, (int) Math.floor(availableWidth / scale));
            List<FormattedCharSequence> wrapped = font.split(text, maxFontWidth);
            // Empty text still yields one blank line, so the label keeps the height of one line.
            return wrapped.isEmpty() ? List.of(FormattedCharSequence.EMPTY) : wrapped;
        }
    }
}
