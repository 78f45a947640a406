/*
 * Holds an immutable copy of its options and tracks three indices: the committed selection, the
 * highlight moved by keys and scrolling, and the first row shown in the popup. render draws only
 * the button face. layoutPopup sizes and places the popup, and renderPopup, optionAt and chooseAt
 * all read the popupBounds, rowHeight and visibleRows it computes. A mouse release or Enter/Space
 * opens the popup, and arrows, Home, End or the wheel move the highlight. choose commits an index,
 * closes the popup and calls onChange only when the selection actually changed.
 */
package com.cyvavio.ruilib.ui;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Compact option selector with a scrolling popup list. */
public final class Select<T> extends UiComponent {
    /** One selectable value. */
    public record Option<T>(T value, Component label, Tooltip tooltip) {
        /**
         * The two-argument form leaves the tooltip null, so tooltip() falls back to the
         * component's own tooltip for this option.
         */
        public Option(T value, Component label) { this(value, label, null); }

        /**
         * Value and label must be non-null; the tooltip may be null.
         */
        public Option {
            Objects.requireNonNull(value, "value");
            Objects.requireNonNull(label, "label");
        }
    }

    /**
     * Never empty, because the constructor rejects an empty list, so selectedIndex always names a
     * real option.
     */
    private final List<Option<T>> options;
    private final Consumer<T> onChange;
    private int selectedIndex;
    /**
     * Moved by keys and scrolling without committing; choose or setValue sets it equal to
     * selectedIndex.
     */
    private int highlightedIndex;
    private int firstVisible;
    /**
     * visibleRows and rowHeight stay zero until layoutPopup runs; with zero rows renderPopup draws
     * no rows and revealHighlight does nothing.
     */
    private int visibleRows;
    private int rowHeight;
    private int popupInset = 1;
    private boolean open;
    private boolean pressed;
    /**
     * Reset to EMPTY whenever the popup closes, so stale bounds never catch hits.
     */
    private Bounds popupBounds = Bounds.EMPTY;

    public Select(List<Option<T>> options, T value, Consumer<T> onChange) {
        this.options = List.copyOf(options);
        // The copy is taken before the emptiness check, so a null list or null element fails in
        // List.copyOf first.
        if (options.isEmpty()) throw new IllegalArgumentException("Select requires at least one option");
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        // Fails construction if the initial value is not one of the options.
        setValue(value);
    }

    public List<Option<T>> options() { return options; }
    public T value() { return options.get(selectedIndex).value(); }
    public boolean isOpen() { return open; }

    /**
     * Linear scan using equals on the option values; with duplicate values the first match wins. A
     * null value throws IllegalArgumentException. Moves the highlight too, and does not call
     * onChange.
     */
    public void setValue(T value) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value().equals(value)) {
                highlightedIndex = selectedIndex = i;
                return;
            }
        }
        throw new IllegalArgumentException("Value is not a Select option: " + value);
    }

    public void close() {
        open = false;
        popupBounds = Bounds.EMPTY;
    }

    /**
     * Losing focus closes the popup and drops an armed press, so a later release cannot toggle it
     * open.
     */
    @Override public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!isFocused()) {
            close();
            pressed = false;
        }
    }

    @Override public Tooltip tooltip() {
        Tooltip selected = options.get(selectedIndex).tooltip();
        return selected == null ? super.tooltip() : selected;
    }

    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Sized to the widest label plus horizontal padding plus 16 for the arrow, e.g. label 60
        // and padding 4+4 gives 84, then raised to the theme minimum and constrained to the
        // limits.
        int widest = options.stream().mapToInt(option -> UiText.width(font, option.label(), theme)).max().orElse(0);
        Insets padding = theme.tokens().buttonPadding();
        return new UiSize(
                Math.max(theme.tokens().buttonMinimumWidth(), widest + padding.left() + padding.right() + 16),
                Math.max(theme.tokens().buttonMinimumHeight(), UiText.height(font, theme) + padding.top() + padding.bottom())
        ).constrain(maxWidth, maxHeight);
    }

    @Override public void render(UiContext context) {
        boolean hovered = bounds().contains(context.mouseX(), context.mouseY());
        UiPaint.button(context, bounds(), hovered && isEnabled(), pressed || open, isEnabled(), isFocused());
        int color = context.theme().skin().buttonText(context.theme(), isEnabled(), false);
        // A right inset of 20 keeps the label clear of the open/closed arrow.
        drawLabel(context, options.get(selectedIndex).label(), bounds(), 20, color);
        if (context.theme().skin().pixelated()) {
            (open ? UiIcons.UP : UiIcons.DOWN).render(context, bounds().right() - 12, bounds().centerY() - 2, color);
        } else {
            UiPaint.textCentered(context, Component.literal(open ? "^" : "v"), bounds().right() - 9,
                    bounds().centerY() - UiText.height(context) / 2, color);
        }
    }

    /**
     * The text budget is the width minus 8 left padding and rightInset, divided by the body scale:
     * width 100 with inset 20 gives 72, and at scale 0.75 ellipsize gets 96.
     */
    private static void drawLabel(UiContext context, Component label, Bounds area, int rightInset, int color) {
        int available = Math.max(0, area.width() - 8 - rightInset);
        UiPaint.text(context, UiText.ellipsize(context.font(), label,
                        (int) (available / context.theme().tokens().typography().bodyScale())),
                area.x() + 8, area.centerY() - UiText.height(context) / 2, color, UiTextStyle.BODY);
    }

    /**
     * Shows at most 8 rows and keeps 6 px from the screen edges. It opens downward unless the
     * space below cannot fit the full height and the space above is larger. Example: rowHeight 20,
     * inset 1, 12 options gives a desired height of 162; with 100 below and 300 above it goes up
     * and shows min(8, 298/20=14) = 8 rows.
     */
    void layoutPopup(Font font, UiTheme theme, int screenWidth, int screenHeight) {
        popupInset = theme.skin().pixelated() ? theme.skin().metrics().frameInset() : 1;
        rowHeight = Math.max(theme.skin().metrics().popupRowHeight(),
                UiText.height(font, theme) + (theme.skin().pixelated() ? 6 : 10));
        int desiredHeight = Math.min(8, options.size()) * rowHeight + popupInset * 2;
        int below = Math.max(0, screenHeight - bounds().bottom() - 6);
        int above = Math.max(0, bounds().y() - 6);
        boolean upwards = below < desiredHeight && above > below;
        visibleRows = Math.min(Math.min(8, options.size()), Math.max(0, ((upwards ? above : below) - popupInset * 2) / rowHeight));
        // When not even one row fits, the popup closes instead of drawing an empty list.
        if (visibleRows == 0) {
            close();
            return;
        }

        int widest = options.stream().mapToInt(option -> UiText.width(font, option.label(), theme)).max().orElse(0);
        // At least as wide as the button and the widest label + 24, at most screen width − 8. x is
        // then clamped to keep a 4 px margin, so a full-width popup sits at x = 4.
        int width = Math.min(Math.max(0, screenWidth - 8), Math.max(bounds().width(), widest + 24));
        int x = Math.max(4, Math.min(bounds().x(), screenWidth - width - 4));
        int height = visibleRows * rowHeight + popupInset * 2;
        int y = upwards ? bounds().y() - height - 2 : bounds().bottom() + 2;
        popupBounds = new Bounds(x, y, width, height);
        // Keeps the window from running past the end, e.g. 12 options with 8 rows allows
        // firstVisible 0..4. The highlight is then scrolled into view.
        firstVisible = Math.max(0, Math.min(firstVisible, options.size() - visibleRows));
        revealHighlight();
    }

    /**
     * Scrolls the least amount needed to show the highlight, e.g. firstVisible 0, 8 rows,
     * highlight 9 gives firstVisible 2.
     */
    private void revealHighlight() {
        if (visibleRows == 0) return;
        if (highlightedIndex < firstVisible) firstVisible = highlightedIndex;
        else if (highlightedIndex >= firstVisible + visibleRows) firstVisible = highlightedIndex - visibleRows + 1;
    }

    public void renderPopup(UiContext context) {
        if (!open) return;
        UiPaint.card(context, popupBounds);
        int hovered = optionAt(context.mouseX(), context.mouseY());
        for (int row = 0; row < visibleRows; row++) {
            int index = firstVisible + row;
            Bounds area = new Bounds(popupBounds.x() + popupInset, popupBounds.y() + popupInset + row * rowHeight,
                    Math.max(0, popupBounds.width() - popupInset * 2), rowHeight);
            // On a pixelated skin, the selected row's pressed colour wins over hover and
            // highlight, and other rows get a plain row fill. Otherwise only hovered or
            // highlighted rows are tinted.
            if (context.theme().skin().pixelated()) {
                UiPaint.rect(context, area, index == selectedIndex ? context.theme().palette().buttonPressed()
                        : index == hovered || index == highlightedIndex ? context.theme().palette().buttonHover() : WorkshopSkin.ROW);
            } else if (index == hovered || index == highlightedIndex) {
                UiPaint.rect(context, area, context.theme().palette().buttonHover());
            }
            // A 2 px accent bar on the left edge marks the committed selection in both skins.
            if (index == selectedIndex) UiPaint.rect(context, new Bounds(area.x(), area.y(), 2, area.height()), context.theme().palette().accent());
            drawLabel(context, options.get(index).label(), area, 8,
                    context.theme().skin().pixelated() && index == selectedIndex ? WorkshopSkin.TEXT_SELECTED : context.theme().palette().text());
        }
    }

    public boolean popupContains(double x, double y) { return open && popupBounds.contains(x, y); }

    /**
     * Gives −1 outside the popup or on its inset border. Otherwise the row offset is added to
     * firstVisible: popup y 100, inset 1, rowHeight 20, and y 145 give (145−101)/20 = 2.
     */
    private int optionAt(double x, double y) {
        if (!popupContains(x, y) || y < popupBounds.y() + popupInset || y >= popupBounds.bottom() - popupInset) return -1;
        return firstVisible + (int) (y - popupBounds.y() - popupInset) / rowHeight;
    }

    public Tooltip popupTooltip(double x, double y) {
        int index = optionAt(x, y);
        return index < 0 ? null : options.get(index).tooltip();
    }

    void chooseAt(double x, double y) {
        int index = optionAt(x, y);
        if (index >= 0) choose(index);
    }

    /**
     * Closes before calling onChange, so the callback sees a closed popup and the new value.
     * Picking the already selected option only closes the popup.
     */
    private void choose(int index) {
        boolean changed = selectedIndex != index;
        highlightedIndex = selectedIndex = index;
        close();
        if (changed) onChange.accept(value());
    }

    private void toggleOpen() {
        if (open) close();
        else {
            // Opening puts the highlight on the selection and makes it the top row; the next
            // layoutPopup clamps that row back into range.
            open = true;
            highlightedIndex = selectedIndex;
            firstVisible = selectedIndex;
        }
    }

    /**
     * A press only arms and focuses; opening happens on the matching release inside the bounds.
     */
    @Override public boolean mouseClicked(double x, double y, int button) {
        if (!isEnabled() || button != 0 || !bounds().contains(x, y)) return false;
        pressed = true;
        setFocused(true);
        return true;
    }

    @Override public boolean mouseReleased(double x, double y, int button) {
        // Once armed, the release is consumed even outside the bounds, but it toggles only inside
        // them.
        if (!pressed || button != 0) return false;
        pressed = false;
        if (isEnabled() && bounds().contains(x, y)) toggleOpen();
        return true;
    }

    @Override public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!isEnabled() || !popupContains(x, y) || scrollY == 0.0D) return false;
        // Positive scrollY moves the highlight up one row; it is clamped at both ends and handled
        // only over the open popup.
        int direction = scrollY > 0.0D ? -1 : 1;
        highlightedIndex = Math.max(0, Math.min(options.size() - 1, highlightedIndex + direction));
        revealHighlight();
        return true;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        // Escape is consumed only while the popup is open, so otherwise it reaches other handlers.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && open) {
            close();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            // When open, this commits the highlight; when closed, it only opens the popup.
            if (open) choose(highlightedIndex);
            else toggleOpen();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
            // Opening resets the highlight to the selection first, so Down from closed lands one
            // past the current value.
            if (!open) toggleOpen();
            if (keyCode == GLFW.GLFW_KEY_HOME) highlightedIndex = 0;
            else if (keyCode == GLFW.GLFW_KEY_END) highlightedIndex = options.size() - 1;
            else highlightedIndex = Math.max(0, Math.min(options.size() - 1, highlightedIndex + (keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            revealHighlight();
            return true;
        }
        return false;
    }

    @Override public boolean isFocusable() { return true; }
}
