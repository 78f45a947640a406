/*
 * Keeps a single selected value, or null for none, among a fixed list of options laid out as
 * stacked rows, and hands the drawing of each row to Radio. A mouse press records the enabled row
 * under the pointer, and the release selects it only if it lands on that same row. Arrow, Home and
 * End keys wrap around and skip disabled rows. Space and Enter pick the first enabled row only
 * when nothing is selected. User changes go through choose, which fires onChange only on a real
 * change, while setValue changes the value silently.
 */
package com.cyvavio.ruilib.ui;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Vertical single-choice group. Grouping, state and keyboard behavior are
 * combined here, while {@link Radio} only paints the visual state.
 */
public final class RadioGroup<T> extends UiComponent {
    /** One rich radio row. */
    public record Option<T>(T value, Component label, Component hint, boolean enabled) {
        public Option(T value, Component label) { this(value, label, Component.empty(), true); }
        public Option(T value, Component label, boolean enabled) { this(value, label, Component.empty(), enabled); }
        /**
         * The enabled flag is primitive, so only the value, label and hint need null checks.
         */
        public Option {
            Objects.requireNonNull(value);
            Objects.requireNonNull(label);
            Objects.requireNonNull(hint);
        }
    }
    private final List<Option<T>> options;
    private final Consumer<T> onChange;
    private final int gap;
    private T value;
    /**
     * Index of the enabled row hit on the last left press, or -1; release compares against it.
     */
    private int pressed = -1;

    public RadioGroup(List<Option<T>> options, T value, Consumer<T> onChange) {
        this(options, value, 0, onChange);
    }

    public RadioGroup(List<Option<T>> options, T value, int gap, Consumer<T> onChange) {
        this.options = List.copyOf(options);
        // The list passed in is checked rather than the copy; uniqueness is decided by equals, so
        // two equal values count as a duplicate.
        if (options.isEmpty() || options.stream().map(Option::value).distinct().count() != options.size())
            throw new IllegalArgumentException("Unique, nonempty options required");
        this.onChange = Objects.requireNonNull(onChange);
        // A negative gap is treated as zero.
        this.gap = Math.max(0, gap);
        setValue(value);
    }

    public T value() {
        return value;
    }

    public List<Option<T>> options() {
        return options;
    }

    public void setValue(T value) {
        // Null is accepted and means no selection; any other value must equal one of the option
        // values.
        if (value != null && options.stream().noneMatch(o -> o.value().equals(value)))
            throw new IllegalArgumentException("Unknown value");
        this.value = value;
    }

    private int rowHeight(Font font, UiTheme theme) {
        // Empty texts give a height that does not depend on any label, so every row reserves the
        // same height.
        return Radio.rowSize(font, theme, Component.empty(), Component.empty()).height();
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        int width = options.stream().mapToInt(o -> Radio.rowSize(font, theme, o.label(), o.hint()).width()).max().orElse(40);
        // Example: three rows of height 12 with gap 4 give 36 + 8 = 44.
        int height = rowHeight(font, theme) * options.size() + gap * (options.size() - 1);
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    private Bounds row(int index) {
        // Rows split the actual height by integer division, so they tile with no drift; the gap is
        // cut from every row but the last. Example: height 44, three rows, gap 4 gives row heights
        // 10, 11 and 15.
        int top = bounds().y() + bounds().height() * index / options.size();
        int bottom = bounds().y() + bounds().height() * (index + 1) / options.size();
        return new Bounds(bounds().x(), top, bounds().width(), Math.max(0, bottom - top - (index < options.size() - 1 ? gap : 0)));
    }

    @Override
    public void render(UiContext context) {
        for (int i = 0; i < options.size(); i++) {
            Option<T> option = options.get(i);
            Bounds b = row(i);
            boolean enabled = isEnabled() && option.enabled();
            boolean selected = option.value().equals(value);
            boolean hover = enabled && b.contains(context.mouseX(), context.mouseY());
            Radio.paintRow(context, b, option.label(), option.hint(),
                    animate(context, "selected" + i, selected ? 1 : 0),
                    animate(context, "hover" + i, hover ? 1 : 0),
                    enabled,
                    animate(context, "focus" + i, isFocused() && (selected || value == null && i == firstEnabled()) ? 1 : 0));
        }
    }

    private int at(double x, double y) {
        for (int i = 0; i < options.size(); i++) {
            // Disabled rows never count as hit, so pressing them selects nothing.
            if (row(i).contains(x, y) && options.get(i).enabled()) return i;
        }
        return -1;
    }

    private int firstEnabled() {
        for (int i = 0; i < options.size(); i++) if (options.get(i).enabled()) return i;
        return -1;
    }

    private void choose(int index) {
        T next = options.get(index).value();
        // Reselecting the current value does not fire the callback.
        if (!next.equals(value)) {
            value = next;
            onChange.accept(next);
        }
    }

    @Override
    public boolean isFocusable() {
        // A group where every option is disabled cannot take focus.
        return firstEnabled() >= 0;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (!isEnabled() || button != 0) return false;
        pressed = at(x, y);
        // Pressing outside any enabled row leaves pressed at -1 and returns false, so the release
        // is ignored.
        if (pressed >= 0) setFocused(true);
        return pressed >= 0;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (pressed < 0 || button != 0) return false;
        int old = pressed;
        pressed = -1;
        // The release is consumed even when the pointer moved off the row and nothing is chosen.
        if (isEnabled() && at(x, y) == old) choose(old);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        if (key != GLFW.GLFW_KEY_DOWN && key != GLFW.GLFW_KEY_UP && key != GLFW.GLFW_KEY_HOME && key != GLFW.GLFW_KEY_END && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_KP_ENTER) return false;
        int current = -1;
        // Stays -1 while the value is null.
        for (int i = 0; i < options.size(); i++) if (options.get(i).value().equals(value)) current = i;
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // With a value already selected, the key is consumed and the selection is unchanged.
            if (current < 0 && firstEnabled() >= 0) choose(firstEnabled());
            return true;
        }
        int direction = (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_END) ? -1 : 1;
        // start sits one step before the first candidate. Forward from no selection starts at -1,
        // so the first step lands on 0. Home starts at the last index, so it wraps to the first
        // enabled row. End starts at 0 going back, so it wraps to the last.
        int start = key == GLFW.GLFW_KEY_HOME ? options.size() - 1 : key == GLFW.GLFW_KEY_END ? 0 : current < 0 ? (direction > 0 ? -1 : 0) : current;
        for (int step = 1; step <= options.size(); step++) {
            // floorMod keeps negative steps in range; with four rows, Up from row 0 visits 3. Each
            // row is tried at most once, so if every row is disabled nothing changes but the key
            // is still consumed.
            int index = Math.floorMod(start + direction * step, options.size());
            if (options.get(index).enabled()) {
                choose(index);
                break;
            }
        }
        return true;
    }
}
