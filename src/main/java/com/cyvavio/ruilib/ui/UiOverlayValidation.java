/*
 * Creates a fixed set of dark-themed widgets once and renders them frame by frame so their
 * transitions can be watched. All widgets are built and laid out only when step is 0 and then kept
 * in static fields, so step 0 must come first or later steps hit null fields. Each frame gets a
 * fresh UiContext with the pointer at -100,-100, outside every widget's bounds, and a clock value
 * taken from the step number.
 */
package com.cyvavio.ruilib.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Stateful fixture used to observe theme-token transitions in runtime harnesses. */
public final class UiOverlayValidation {
    /**
     * Shared between calls to render: assigned at step 0 and read by every later step.
     */
    private static Modal modal;
    private static ToastHost toasts;
    private static Select<Integer> select;
    private static InventoryGrid inventory;
    private static ItemSlot slot;
    /**
     * Used only by renderCursor, so it is kept apart from render's widgets.
     */
    private static TextField cursorField;

    private UiOverlayValidation() {
    }

    /** Renders the text-field caret state, advancing the frame clock by 300 milliseconds per step. */
    public static void renderCursor(GuiGraphics graphics, Font font,
                                    int width, int height, int step) {
        if (step == 0) {
            cursorField = new TextField();
            cursorField.setValue("Blink test");
            cursorField.layout(font, UiTheme.DARK, new Bounds(40, 40, 180, 24));
            // The field is focused so that its caret is drawn.
            cursorField.setFocused(true);
        }
        // The clock is in nanoseconds, 300 ms per step; for example, step 3 gives 900,000,000.
        cursorField.render(new UiContext(graphics, font, UiTheme.DARK,
                -100.0D, -100.0D, width, height, step * 300_000_000L));
    }

    public static void render(GuiGraphics graphics, Font font, int width, int height, int step) {
        if (step == 0) {
            modal = new Modal(Component.literal("Modal transition"),
                    new Label(Component.literal("Shared content")), 240, 100);
            modal.beginOpen();
            modal.layoutInScreen(font, UiTheme.DARK, width, height);
            toasts = new ToastHost();
            toasts.layout(font, UiTheme.DARK, new Bounds(0, 0, width, height));
            toasts.success(Component.literal("Shared toast"));
            select = new Select<>(List.of(
                    new Select.Option(0, Component.literal("First")),
                    new Select.Option(1, Component.literal("Second"))), 0, selected -> {
            });
            select.layout(font, UiTheme.DARK, new Bounds(20, 20, 150, 24));
            // A press and release at (30, 30) falls inside the select's bounds (x 20–170, y
            // 20–44). This happens before layoutPopup.
            select.mouseClicked(30.0D, 30.0D, 0);
            select.mouseReleased(30.0D, 30.0D, 0);
            select.layoutPopup(font, UiTheme.DARK, width, height);
            SimpleContainer container = new SimpleContainer(9);
            container.setItem(0, new ItemStack(Items.DIAMOND, 32));
            container.setItem(1, new ItemStack(Items.IRON_INGOT, 12));
            inventory = new InventoryGrid(container);
            inventory.layout(font, UiTheme.DARK, new Bounds(20, height - 50, 200, 24));
            slot = new ItemSlot(new ItemStack(Items.DIAMOND));
            slot.layout(font, UiTheme.DARK, new Bounds(240, height - 50, 24, 24));
        }

        // Each step adds 35 ms, so step 4 reaches 140 ms, the duration in UiMotion.DEFAULT.
        UiContext context = new UiContext(graphics, font, UiTheme.DARK,
                -100.0D, -100.0D, width, height, step * 35_000_000L);
        inventory.render(context);
        slot.render(context);
        modal.render(context);
        select.render(context);
        // The popup is drawn after its select, and toasts are drawn after everything else.
        select.renderPopup(context);
        toasts.render(context);
    }
}
