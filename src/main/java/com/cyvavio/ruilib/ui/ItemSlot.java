/*
 * Holds one item as a single-count ghost copy rather than the caller's stack, and draws it as an
 * input-style well with hover, focus and press animations. Values come in through the
 * constructors, setItemStack and acceptDrop. Changes made through setItemStack are reported to
 * onItemChanged, and acceptDrop also reports to onDrop. Right-click, Delete or Backspace clears
 * the slot. The caller can set a drop-target outline and a background colour.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/** Small interactive container for an item-like value that can receive framework drop events. */
public final class ItemSlot extends UiComponent {
    /**
     * The slot measures 24x24, and icon centring assumes items draw at 16 pixels.
     */
    private static final int DEFAULT_SIZE = 24, ICON_SIZE = 16;
    private ItemStack itemStack = ItemStack.EMPTY;
    private UiColor backgroundColor;
    /**
     * Both callbacks start as no-ops, so they can be called without null checks.
     */
    private Consumer<ItemStack> onItemChanged = ignored -> {};
    private Consumer<ItemStack> onDrop = ignored -> {};
    private boolean pressed;
    private boolean dropTargetActive;

    public ItemSlot() {}

    public ItemSlot(ItemStack itemStack) {
        this.itemStack = copyAsGhost(Objects.requireNonNull(itemStack, "itemStack"));
    }

    public ItemSlot(ItemStack itemStack, Consumer<ItemStack> onItemChanged) {
        this.itemStack = copyAsGhost(Objects.requireNonNull(itemStack, "itemStack"));
        this.onItemChanged = Objects.requireNonNull(onItemChanged, "onItemChanged");
    }

    /** Returns a defensive copy of the current item-like value. */
    public ItemStack itemStack() { return itemStack.copy(); }
    public ItemSlot setItemStack(ItemStack itemStack) {
        Objects.requireNonNull(itemStack, "itemStack");
        ItemStack next = copyAsGhost(itemStack);
        // Both values have count 1, so the comparison comes down to item and data. Setting an
        // equal item fires no callback. The listener gets a copy, not the stored value.
        if (!ItemStack.matches(this.itemStack, next)) {
            this.itemStack = next;
            onItemChanged.accept(next.copy());
        }
        return this;
    }

    private static ItemStack copyAsGhost(ItemStack stack) {
        // Empty stacks collapse to the shared EMPTY constant. Other stacks are copied and forced
        // to count 1, so a stack of 64 is stored as 1.
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    public void clear() { setItemStack(ItemStack.EMPTY); }
    public ItemSlot setOnItemChanged(Consumer<ItemStack> onItemChanged) {
        this.onItemChanged = Objects.requireNonNull(onItemChanged, "onItemChanged");
        return this;
    }

    public ItemSlot setOnDrop(Consumer<ItemStack> onDrop) {
        this.onDrop = Objects.requireNonNull(onDrop, "onDrop");
        return this;
    }

    /**
     * The slot stores the ghost copy, but onDrop gets a copy of the stack as dropped, with its
     * original count.
     */
    void acceptDrop(ItemStack itemStack) {
        setItemStack(itemStack);
        onDrop.accept(itemStack.copy());
    }

    public Optional<UiColor> backgroundColor() {
        return Optional.ofNullable(backgroundColor);
    }

    public ItemSlot setBackgroundColor(UiColor backgroundColor) {
        this.backgroundColor = Objects.requireNonNull(
                backgroundColor,
                "backgroundColor"
        );

        return this;
    }

    public ItemSlot setBackgroundColor(int argb) {
        return setBackgroundColor(new UiColor(argb));
    }

    public ItemSlot clearBackgroundColor() {
        backgroundColor = null;
        return this;
    }
    public ItemSlot setDropTargetActive(boolean active) { dropTargetActive = active; return this; }
    public boolean isDropTargetActive() { return dropTargetActive; }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {

        return new UiSize(
                DEFAULT_SIZE,
                DEFAULT_SIZE
        ).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        // Hover counts only while the slot is enabled. Each state eases toward 0 or 1 under its
        // own animation key instead of snapping.
        boolean hovered = isEnabled()
                && bounds().contains(
                context.mouseX(),
                context.mouseY()
        );

        double hover =
                animate(
                        context,
                        "hover",
                        hovered ? 1.0 : 0.0
                );

        double focused =
                animate(
                        context,
                        "focus",
                        isFocused() ? 1.0 : 0.0
                );

        double pressedAmount =
                animate(
                        context,
                        "press",
                        pressed ? 1.0 : 0.0
                );

        // An explicit background colour wins. Otherwise pixelated skins get the WorkshopSkin.WELL
        // fill, and other skins pass null to UiPaint.input.
        UiPaint.input(
                context,
                bounds(),
                hover,
                isEnabled(),
                focused,
                backgroundColor == null
                        ? context.theme().skin().pixelated()
                                ? Integer.valueOf(WorkshopSkin.WELL)
                                : null
                        : Integer.valueOf(backgroundColor.argb())
        );

        if (dropTargetActive) {
            UiPaint.roundedOutline(
                    context,
                    bounds(),
                    context.theme().palette().accent(),
                    context.theme().tokens().radii().medium()
            );
        }

        if (!itemStack.isEmpty()) {
            ItemRenderer.render(
                    context,
                    itemStack,
                    bounds().centerX() - ICON_SIZE / 2,
                    bounds().centerY() - ICON_SIZE / 2
            );
        } else {
            int color =
                    isEnabled()
                            ? context.theme().palette()
                            .mutedText()
                            : context.theme().palette()
                            .disabled();

            // An empty slot shows a plus sign, muted when enabled and in the disabled colour
            // otherwise. Half the text height is subtracted to centre it vertically.
            UiPaint.textCentered(
                    context,
                    "+",
                    bounds().centerX(),
                    bounds().centerY()
                            - UiText.height(
                            context
                    ) / 2,
                    color
            );
        }

        // The press outline fades with the press animation, so it lingers briefly after release.
        if (pressedAmount > 0.0) {
            UiPaint.roundedOutline(
                    context,
                    bounds(),
                    UiPaint.withAlpha(
                            context.theme().palette().accent(),
                            pressedAmount
                    ),
                    context.theme().tokens().radii().medium()
            );
        }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left (0) and right (1) clicks inside an enabled slot are taken. They focus the slot
        // and start the press state, and the event is consumed even after a clear.
        if (isEnabled() && bounds().contains(mouseX, mouseY) && (button == 0 || button == 1)) {
            setFocused(true); pressed = true;
            // Right-click clears the slot.
            if (button == 1) clear(); return true;
        } return false;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release ends the press wherever the pointer is, so dragging off the slot still resets
        // it.
        if (pressed && (button == 0 || button == 1)) { pressed = false; return true; }
        return false;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        // Delete and Backspace clear through setItemStack, so onItemChanged fires only if the slot
        // held an item.
        if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            clear(); return true;
        }
        return false;
    }
    @Override public boolean isFocusable() { return true; }

    @Override public ItemStack itemTooltipAt(double mouseX, double mouseY) {
        // Returns the stored stack itself, not a copy, and only while the slot is enabled and
        // under the pointer.
        return isEnabled() && bounds().contains(mouseX, mouseY) ? itemStack : ItemStack.EMPTY;
    }
}
