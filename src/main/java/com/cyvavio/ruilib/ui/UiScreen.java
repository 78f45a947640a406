package com.cyvavio.ruilib.ui;

import com.cyvavio.ruilib.platform.UiPlatformScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Retained root-tree screen with a single root component, theme inheritance, and input dispatch.
 */
public class UiScreen extends UiPlatformScreen {
    /** Z translation for the carried item, above the select popup and toast layers. */
    private static final float CARRIED_ITEM_Z_INDEX = 450.0F;

    /**
     * Carried-item state: carriedItem, carriedFromGrid, carriedFromSlot, carriedMouseButton and
     * draggingInventoryItem are set together on pick-up and reset together by clearCarriedItem; -1
     * means no slot or button.
     */
    private final UiComponent root;
    private final UiTheme themeOverride;
    private UiTheme layoutTheme;
    private final ToastHost toastHost = new ToastHost();
    private boolean keyboardFocus;
    private UiComponent focusedComponent;
    private UiComponent focusBeforeModal;
    private UiComponent pressedComponent;
    private Modal modal;
    private Modal closingModal;
    private ItemStack carriedItem = ItemStack.EMPTY;
    private InventoryGrid carriedFromGrid;
    private int carriedFromSlot = -1;
    private int carriedMouseButton = -1;
    private boolean draggingInventoryItem;

    public UiScreen(Component title, UiComponent root) {
        this(title, root, null);
    }

    public UiScreen(Component title, UiComponent root, UiTheme theme) {
        super(title);
        this.root = Objects.requireNonNull(root, "root");
        themeOverride = theme;
    }

    @Override
    protected void init() {
        // Toasts, root and any open or closing modal are laid out against the new size. Recording
        // layoutTheme afterwards keeps ensureThemeLayout from laying out again on the next frame.
        UiTheme activeTheme = theme();
        toastHost.layout(font, activeTheme, new Bounds(0, 0, width, height));
        layoutRoot(activeTheme);
        if (modal != null) modal.layoutInScreen(font, activeTheme, width, height);
        if (closingModal != null) closingModal.layoutInScreen(font, activeTheme, width, height);
        layoutTheme = activeTheme;
        // Focus is dropped on every init, so a resize leaves no component focused.
        clearToolkitFocus();
    }

    @Override
    public void tick() {
        super.tick();
        toastHost.tick();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Relayout first, so a theme swapped since the last frame is drawn with matching bounds.
        ensureThemeLayout();
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        UiContext context = new UiContext(graphics, font, theme(), mouseX, mouseY, width, height);
        UiPaint.rect(context, new Bounds(0, 0, width, height), context.theme().palette().screen());
        root.render(context);
        renderToastOverlay(graphics, mouseX, mouseY);

        // The select popup, toasts and carried item are pushed to z 400, 420 and 450. Everything
        // else draws at base depth in call order: tree, platform renderables, closing modal, then
        // modal.
        renderables.forEach(renderable -> renderable.render(graphics, mouseX, mouseY, partialTick));
        renderClosingModal(context);
        if (modal != null) modal.render(context);
        Select<?> select = openSelect();
        if (select != null) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 400.0F);
            select.renderPopup(context);
            graphics.pose().popPose();
        }
        renderCarriedItem(graphics, mouseX, mouseY);

        // While the pointer is over the open popup, only the popup's tooltip is shown, never one
        // from the tree.
        if (select != null) {
            if (select.popupContains(mouseX, mouseY)) {
                Tooltip tooltip = select.popupTooltip(mouseX, mouseY);
                if (tooltip != null) UiPaint.tooltip(context, tooltip, mouseX, mouseY);
                return;
            }
        }
        // No tree tooltip is drawn while a modal is still running its exit transition.
        if (closingModal == null) renderToolkitTooltip(context, activeRoot(), focusedComponent);
    }

    /**
     * Draws the tooltip of the component under the pointer in the given tree. Without a
     * hover tooltip, an item under the pointer shows its item tooltip; otherwise in
     * keyboard mode the focused component's tooltip is anchored to its right edge.
     */
    protected final void renderToolkitTooltip(
        UiContext context, UiComponent active, UiComponent focus) {
        UiComponent hovered = active.inspectionHitTest(context.mouseX(), context.mouseY());
        Tooltip tooltip = hovered == null
            ? null
            : hovered.tooltipAt(context.mouseX(), context.mouseY());
        int tooltipX = (int) context.mouseX();
        int tooltipY = (int) context.mouseY();
        // An item under the cursor renders its own tooltip instead of the focus fallback.
        if (tooltip == null && hovered != null) {
            ItemStack hoveredItem = hovered.itemTooltipAt(context.mouseX(), context.mouseY());
            if (!hoveredItem.isEmpty()) {
                ItemRenderer.renderTooltip(context, hoveredItem);
                return;
            }
        }
        // The focus fallback applies only in keyboard mode. A focused component with zero width
        // gets no tooltip; otherwise the tooltip is anchored at its top-right corner instead of
        // the pointer.
        if (tooltip == null && keyboardFocus) {
            if (focus != null && focus.isEnabled() && focus.isFocused()) {
                if (focus.bounds().width() > 0) {
                    tooltip = focus.tooltip();
                    tooltipX = focus.bounds().right();
                    tooltipY = focus.bounds().y();
                }
            }
        }
        if (tooltip != null) UiPaint.tooltip(context, tooltip, tooltipX, tooltipY);
    }

    /** Marks subsequent focus navigation as keyboard/gamepad driven. */
    protected final void markKeyboardInput() {
        keyboardFocus = true;
    }

    /** Marks subsequent hover as pointer driven. */
    protected final void markPointerInput() {
        keyboardFocus = false;
    }

    /** Renders toasts translated above the component tree. */
    protected void renderToastOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 420.0F);
        // The try/finally keeps the pose stack balanced even if a toast throws.
        try {
            toastHost.render(new UiContext(graphics, font, theme(), mouseX, mouseY, width, height));
        } finally {
            graphics.pose().popPose();
        }
    }

    /** Lays out the main tree over the whole screen. */
    protected void layoutRoot(UiTheme theme) {
        root.layout(font, theme, new Bounds(0, 0, width, height));
    }

    /** Keeps a closing modal alive until its exit transition completes, then restores focus. */
    protected void renderClosingModal(UiContext context) {
        if (closingModal == null) return;
        closingModal.render(context);
        if (!closingModal.closeTransitionComplete()) return;

        closingModal.clearContentFocus();
        closingModal = null;
        // Earlier focus is restored only if it is still a focusable in the root tree; a component
        // removed meanwhile stays unfocused.
        if (focusBeforeModal != null) {
            UiComponent previous = focusBeforeModal;
            focusBeforeModal = null;
            root.visitFocusable(component -> {
                if (component == previous) focusComponent(component);
            });
        }
    }

    /**
     * Forwards a click to the {@link ToastHost} before component hit testing.
     * A consumed click clears focus and the pressed component.
     */
    protected boolean handleToastClick(double mouseX, double mouseY, int button) {
        if (!toastHost.mouseClicked(mouseX, mouseY, button)) return false;
        clearToolkitFocus();
        pressedComponent = null;
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        markPointerInput();
        ensureThemeLayout();
        // An open select captures every click. On its field the select handles it, inside the
        // popup a left click chooses an option, and anywhere else the select closes. The click
        // never reaches other components.
        Select<?> select = openSelect();
        if (select != null) {
            pressedComponent = null;
            if (select.bounds().contains(mouseX, mouseY)) {
                if (select.mouseClicked(mouseX, mouseY, button)) pressedComponent = select;
            } else if (select.popupContains(mouseX, mouseY)) {
                if (button == 0) select.chooseAt(mouseX, mouseY);
            } else select.close();
            return true;
        }
        // Clicks with a modal open either close it or go to its tree, and are always consumed, so
        // the root never sees them.
        if (modal != null) {
            if (modal.shouldCloseFromOutsideClick(mouseX, mouseY)) {
                closeModal();
                return true;
            }
            UiComponent target = modal.hitTest(mouseX, mouseY);
            if (handleInventoryPickerClick(target, mouseX, mouseY, button)) return true;
            clearToolkitFocus();
            if (target != null && target != modal && target.isFocusable()) focus(target);
            pressedComponent = target != null && target.mouseClicked(mouseX, mouseY, button)
                ? target : null;
            return true;
        }
        // Clicks are swallowed during the modal exit transition.
        if (closingModal != null) return true;
        if (handleToastClick(mouseX, mouseY, button)) return true;
        UiComponent target = root.hitTest(mouseX, mouseY);
        if (handleInventoryPickerClick(target, mouseX, mouseY, button)) return true;
        // Focus is cleared before any click reaches a component, so clicking a non-focusable
        // target leaves nothing focused.
        clearToolkitFocus();
        if (target == null) {
            pressedComponent = null;
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (target.isFocusable()) focus(target);
        pressedComponent = target.mouseClicked(mouseX, mouseY, button) ? target : null;
        // A focusable target consumes the click even when it did not handle it; only a miss
        // reaches the platform screen.
        return pressedComponent != null || target.isFocusable();
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (closingModal != null) return true;
        // Releasing the button that picked the item drops it on an enabled ItemSlot under the
        // pointer. Elsewhere the item stays carried and follows the cursor until a later click
        // drops or cancels it.
        if (draggingInventoryItem && button == carriedMouseButton) {
            UiComponent target = activeRoot().hitTest(mouseX, mouseY);
            if (target instanceof ItemSlot slot && slot.isEnabled() && !carriedItem.isEmpty()) {
                slot.acceptDrop(carriedItem);
                clearCarriedItem();
            }
            draggingInventoryItem = false;
            pressedComponent = null;
            return true;
        }
        // The release goes to the component that took the press, even if the pointer has since
        // left it.
        UiComponent target = pressedComponent;
        pressedComponent = null;
        return target != null && target.mouseReleased(mouseX, mouseY, button)
            || super.mouseReleased(mouseX, mouseY, button);
    }

    /** Swallows hold-drag motion while carrying an item so no component receives it. */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (closingModal != null) return true;
        if (draggingInventoryItem && button == carriedMouseButton) return true;
        return pressedComponent != null && pressedComponent.mouseDragged(mouseX, mouseY, button, dragX, dragY)
            || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ensureThemeLayout();
        // Scroll goes to the open select, else to the modal, and is consumed there whether or not
        // it was handled.
        Select<?> select = openSelect();
        if (select != null) {
            select.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            return true;
        }
        if (modal != null) {
            modal.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            return true;
        }
        if (closingModal != null) return true;
        return root.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
            || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        markKeyboardInput();
        ensureThemeLayout();
        if (closingModal != null) return true;
        Select<?> select = openSelect();
        // The open select gets the key first, so a key it handles never closes the modal or moves
        // focus.
        if (select != null && select.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (modal != null && keyCode == GLFW.GLFW_KEY_ESCAPE) { closeModal(); return true; }
        // A component disabled after gaining focus loses it before Tab or key dispatch.
        if (focusedComponent != null && !focusedComponent.isEnabled()) clearToolkitFocus();
        if (keyCode == GLFW.GLFW_KEY_TAB) { moveFocus((modifiers & GLFW.GLFW_MOD_SHIFT) != 0); return true; }
        if (focusedComponent != null && focusedComponent.keyPressed(keyCode, scanCode, modifiers)) return true;
        // With a modal open, unhandled keys stop here and never reach the platform screen behind
        // it.
        if (modal != null) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (closingModal != null) return true;
        return focusedComponent != null && focusedComponent.charTyped(codePoint, modifiers)
            || super.charTyped(codePoint, modifiers);
    }

    private void moveFocus(boolean backwards) {
        List<UiComponent> focusable = new ArrayList<>();
        activeRoot().visitFocusable(focusable::add);
        if (focusable.isEmpty()) { clearToolkitFocus(); return; }
        // indexOf returns -1 when nothing in the active tree is focused, so forward starts at 0
        // and backward at the last entry. With 3 focusables, forward from 2 wraps to 0 and
        // backward from 0 goes to 2.
        int current = focusable.indexOf(focusedComponent);
        int next = backwards
            ? current <= 0 ? focusable.size() - 1 : current - 1
            : (current + 1) % focusable.size();
        focus(focusable.get(next));
    }

    /** Returns the component currently holding toolkit keyboard/gamepad focus. */
    protected final UiComponent focusedComponent() {
        return focusedComponent;
    }

    /** Moves toolkit focus to a focusable component, or clears focus when {@code null}. */
    protected final void focusComponent(UiComponent component) {
        if (component == null) clearToolkitFocus();
        else focus(component);
    }

    private void focus(UiComponent component) {
        clearToolkitFocus();
        // A disabled or non-focusable component is refused silently, leaving no focus at all.
        if (component.isFocusable() && component.isEnabled()) {
            focusedComponent = component;
            focusedComponent.setFocused(true);
        }
    }

    private void clearToolkitFocus() {
        if (focusedComponent != null) {
            focusedComponent.setFocused(false);
            focusedComponent = null;
        }
    }

    private UiComponent activeRoot() { return modal == null ? root : modal; }

    /**
     * Returns the focused open {@link Select} when it is attached to the active tree,
     * after laying out its popup against the current screen bounds. A detached or
     * zero-sized open select is released from toolkit focus instead of blocking input.
     */
    protected final Select<?> openSelect() {
        if (closingModal != null) return null;
        if (!(focusedComponent instanceof Select<?> select) || !select.isOpen()) return null;
        // A one-element array lets the lambda record the result.
        boolean[] attached = new boolean[1];
        activeRoot().visitFocusable(component -> {
            if (component == select) attached[0] = true;
        });
        if (!attached[0] || select.bounds().width() == 0 || select.bounds().height() == 0) {
            clearToolkitFocus();
            return null;
        }
        select.layoutPopup(font, theme(), width, height);
        // The open state is checked again after layoutPopup, returning null if the select is no
        // longer open.
        return select.isOpen() ? select : null;
    }

    /** Shows a modal and focuses its first focusable component. */
    public void showModal(Modal modal) {
        ensureThemeLayout();
        Objects.requireNonNull(modal, "modal");
        // When an open or still closing modal is replaced, the focus saved before the first modal
        // is kept. Closing the new one then returns to the root tree's focus, not to a control in
        // the replaced modal.
        UiComponent previous = this.modal == null && closingModal == null ? focusedComponent : focusBeforeModal;
        closeModal();
        focusBeforeModal = previous;
        this.modal = modal;
        // The replaced modal's exit transition is dropped; only the new modal is drawn.
        closingModal = null;
        modal.beginOpen();
        modal.layoutInScreen(font, theme(), width, height);
        pressedComponent = null;
        clearToolkitFocus();
        List<UiComponent> focusable = new ArrayList<>();
        modal.visitFocusable(focusable::add);
        if (!focusable.isEmpty()) focus(focusable.get(0));
    }

    /** Starts the modal exit transition; the modal keeps rendering until it completes. */
    public void closeModal() {
        Modal closing = modal;
        if (closing == null) return;
        // modal is cleared first, so beginClose and closed run with modal() already null.
        modal = null;
        closing.beginClose();
        closingModal = closing;
        pressedComponent = null;
        clearToolkitFocus();
        focusedComponent = null;
        closing.closed();
    }

    @Override
    public void removed() {
        clearToolkitFocus();
        // Dropping the carried item also resets the source grid's carried-slot marker.
        clearCarriedItem();
        super.removed();
    }

    /**
     * Left/right click handling for carried items: a click on an enabled {@link ItemSlot}
     * while an item is carried drops it there. On a picker {@link InventoryGrid}, a click
     * on a filled slot picks up its stack (a right click picks a single item), and
     * clicking the slot the carried item came from cancels the pick-up.
     */
    private boolean handleInventoryPickerClick(UiComponent target, double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) return false;
        // A drop onto an enabled ItemSlot takes priority over picker handling.
        if (target instanceof ItemSlot slot && slot.isEnabled() && !carriedItem.isEmpty()) {
            clearToolkitFocus();
            focus(slot);
            slot.acceptDrop(carriedItem);
            clearCarriedItem();
            pressedComponent = null;
            return true;
        }
        if (!(target instanceof InventoryGrid grid) || grid.interactionMode() != InventoryGrid.InteractionMode.PICKER) {
            return false;
        }
        int slotIndex = grid.slotIndexAt(mouseX, mouseY);
        if (slotIndex < 0) return false;
        ItemStack selected = grid.itemAt(slotIndex);
        if (selected.isEmpty()) return false;
        // Clicking the source slot again cancels the carry instead of picking a second copy.
        if (grid == carriedFromGrid && slotIndex == carriedFromSlot && !carriedItem.isEmpty()) {
            clearCarriedItem();
            return true;
        }
        clearToolkitFocus();
        // Picking from another slot while carrying replaces the carried item; the previous grid's
        // marker is reset first.
        if (carriedFromGrid != null) carriedFromGrid.setCarriedSlotIndex(-1);
        // A copy is carried, so the single-item count for a right click leaves the grid's stack
        // unchanged.
        carriedItem = selected.copy();
        if (button == 1) carriedItem.setCount(1);
        carriedFromGrid = grid;
        carriedFromSlot = slotIndex;
        carriedMouseButton = button;
        draggingInventoryItem = true;
        grid.setCarriedSlotIndex(slotIndex);
        grid.notifyPicked(slotIndex, carriedItem);
        pressedComponent = null;
        return true;
    }

    private void clearCarriedItem() {
        if (carriedFromGrid != null) carriedFromGrid.setCarriedSlotIndex(-1);
        carriedItem = ItemStack.EMPTY;
        carriedFromGrid = null;
        carriedFromSlot = -1;
        carriedMouseButton = -1;
        draggingInventoryItem = false;
    }

    /**
     * Draws the carried item above panel elements, centred on the cursor,
     * together with its count and durability decorations.
     */
    protected final void renderCarriedItem(GuiGraphics graphics, int mouseX, int mouseY) {
        if (carriedItem.isEmpty()) return;
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, CARRIED_ITEM_Z_INDEX);
        // Items draw 16x16, so the -8 offset centres the icon on the cursor.
        graphics.renderItem(carriedItem, mouseX - 8, mouseY - 8);
        graphics.renderItemDecorations(font, carriedItem, mouseX - 8, mouseY - 8);
        graphics.pose().popPose();
    }

    /** Active modal layer, or {@code null}. */
    public Modal modal() { return modal; }

    /** Root tree for hosts integrating a retained screen outside Minecraft's topmost screen slot. */
    public UiComponent root() { return root; }

    /**
     * Reports the root's laid-out bounds as this screen's GUI area.
     */
    public Bounds jeiGuiBounds() {
        return root.bounds();
    }

    /** Global theme or this screen's explicit theme override. */
    public UiTheme theme() { return themeOverride == null ? UiThemes.globalTheme(): themeOverride; }

    /** Toast host rendered above normal panel content. */
    public ToastHost toastHost() {
        return toastHost;
    }

    /** Relayouts the tree whenever the active theme differs from the one last laid out. */
    protected final void ensureThemeLayout() {
        UiTheme activeTheme = theme();
        // Themes are compared by reference, so an equal but distinct instance also triggers
        // relayout. Nothing happens while font is still null.
        if (activeTheme != layoutTheme && font != null) {
            layoutRoot(activeTheme);
            toastHost.layout(font, activeTheme, new Bounds(0, 0, width, height));
            if (modal != null) modal.layoutInScreen(font, activeTheme, width, height);
            if (closingModal != null) {
                closingModal.layoutInScreen(font, activeTheme, width, height);
            }
            layoutTheme = activeTheme;
        }
    }
}
