/*
 * Editor for a 24-bit colour, built from a column holding a preview swatch, a hex field, red,
 * green and blue sliders, and Apply and Cancel buttons. Slider moves and valid hex text update
 * value, and sync then pushes it back to every widget. The syncing flag stops those pushes from
 * re-entering the slider and text callbacks. Invalid hex marks the field and disables Apply until
 * the text matches #RRGGBB again.
 */
package com.cyvavio.ruilib.ui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * RGB picker. Values are masked to 24-bit RGB ({@code 0x000000..0xFFFFFF}).
 */
public final class ColorPicker extends UiContainer {
    private final Column content = new Column(4);
    private final TextField hex = new TextField(Component.literal("#RRGGBB"));
    private final ColorSwatch preview;
    private final Slider[] channels = new Slider[3];
    private final Button apply;
    private int value;
    private boolean syncing;

    public ColorPicker(int initial, IntConsumer onApply, Runnable onCancel) {
        value = initial & 0xFFFFFF;
        preview = new ColorSwatch(value, false, () -> {});
        preview.setPreferredSize(null, 28);
        content.add(preview);
        hex.setMaxLength(7);
        hex.setValue(String.format("#%06X", value));
        content.add(hex);
        for (int i = 0; i < 3; i++) {
            // Gives shifts of 16, 8 and 0 for red, green and blue; for 0x3366CC the green channel
            // reads 0x66.
            final int shift = (2 - i) * 8;
            content.add(new Label(Component.literal(new String[] { "Red", "Green", "Blue" }[i])));
            channels[i] = content.add(new Slider(0, 255, (value >> shift) & 0xFF, 1,
                    v -> { if (!syncing) { value = (value & ~(0xFF << shift)) | ((int) v << shift); sync(); } }));
        }
        Row actions = content.add(new Row(4));
        apply = actions.add(new Button(Component.literal("Apply"), () -> onApply.accept(value)));
        actions.add(new Button(Component.literal("Cancel"), onCancel));
        hex.setResponder(text -> {
            if (syncing) return;
            // Requires a hash and exactly six hex digits; lowercase is accepted, and sync then
            // rewrites the field in uppercase.
            boolean valid = text.matches("#[0-9a-fA-F]{6}");
            apply.setEnabled(valid);
            hex.setInvalid(!valid);
            if (valid) { value = Integer.parseInt(text.substring(1), 16); sync(); }
        });
        add(content);
    }

    public int value() { return value; }

    private void sync() {
        syncing = true;
        // The flag is reset in finally, so an exception during sync cannot leave later edits
        // ignored.
        try {
            preview.setColor(value);
            hex.setValue(String.format("#%06X", value));
            for (int i = 0; i < 3; i++) channels[i].setValue((value >> ((2 - i) * 8)) & 0xFF);
            hex.setInvalid(false);
            apply.setEnabled(true);
        } finally { syncing = false; }
    }

    @Override protected UiSize measureIntrinsic(Font f, UiTheme t, int w, int h) { return content.measure(f, t, w, h); }
    @Override protected void layoutChildren(Font f, UiTheme t) { content.layout(f, t, bounds()); }
}
