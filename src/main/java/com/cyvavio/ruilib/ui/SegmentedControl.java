package com.cyvavio.ruilib.ui;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Selects one value from a bounded set using a shared horizontal control.
 *
 * <p>Selection changes through pointer activation or keyboard navigation.
 * Disabled options are skipped during keyboard traversal; Space and Enter are
 * consumed without changing the selection.</p>
 */
public final class SegmentedControl<T> extends UiComponent {
    /** Immutable choice projected onto one equal-width segment. */
    public record Option<T>(T value, Component label, boolean enabled) {
        public Option(T value, Component label) {
            this(value, label, true);
        }
        public Option {
            Objects.requireNonNull(value);
            Objects.requireNonNull(label);
        }
    }
    private final List<Option<T>> options;
    private final Consumer<T> onChange;
    private T value;
    private int pressed = -1;
    private boolean pixelated;
    /**
     * The skin flag is cached at layout because cell() has no theme. Before the first layout,
     * cells use the 2 px gap.
     */
    @Override protected void layoutChildren(Font f, UiTheme t) { pixelated = t.skin().pixelated(); }

    /**
     * Creates a segmented control.
     *
     * @param options unique, non-empty choices
     * @param value initial selection
     * @param onChange invoked when the user selects another value
     * @throws IllegalArgumentException when options repeat or the initial value is absent
     */
    public SegmentedControl(List<Option<T>> options, T value, Consumer<T> onChange) {
        this.options = List.copyOf(options);
        // An empty list is rejected, which keeps the division by options.size() in cell() safe.
        // Duplicates are found through equals.
        if (options.isEmpty() || options.stream().map(Option::value).distinct().count() != options.size())
            throw new IllegalArgumentException("Unique, nonempty options required");
        this.onChange = Objects.requireNonNull(onChange);
        setValue(value);
    }

    public T value() { return value; }
    public List<Option<T>> options() { return options; }

    /**
     * Changes the selected value without emitting {@code onChange}.
     *
     * @throws IllegalArgumentException when {@code value} is not an option
     */
    public void setValue(T value) {
        // Unlike RadioGroup, there is no null case here, so the selection always equals some
        // option's value.
        if (options.stream().noneMatch(o -> o.value().equals(value))) throw new IllegalArgumentException("Unknown value");
        this.value = value;
    }

    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // All segments share the widest label plus 16. For example, labels 30 and 44 wide give
        // cells of 60, so three options measure 180.
        int cell = options.stream().mapToInt(o -> UiText.width(font, o.label(), theme) + 16).max().orElse(40);
        return new UiSize(cell * options.size(), Math.max(24, UiText.height(font, theme) + 10))
                .constrain(maxWidth, maxHeight);
    }

    private Bounds cell(int index) {
        // Segments split the width in proportion, with a 1 px trailing gap on pixelated skins and
        // 2 px otherwise, the last segment included. For example, width 100 over 3 gives 31, 31
        // and 32.
        int left = bounds().x() + bounds().width() * index / options.size();
        int right = bounds().x() + bounds().width() * (index + 1) / options.size();
        return new Bounds(left, bounds().y(), Math.max(0, right - left - (pixelated ? 1 : 2)), bounds().height());
    }

    @Override
    public void render(UiContext context) {
        for (int index = 0; index < options.size(); index++) {
            Option<T> option = options.get(index);
            Bounds b = cell(index);
            boolean enabled = isEnabled() && option.enabled();
            boolean selected = option.value().equals(value);
            boolean hover = enabled && b.contains(context.mouseX(), context.mouseY());
            UiPaint.chip(context, b, selected, hover, enabled, isFocused() && selected);
            UiPaint.text(context, option.label(), b.centerX()
                    - UiText.width(context.font(), option.label(), context.theme()) / 2,
                    b.centerY() - UiText.height(context) / 2,
                    context.theme().skin().buttonText(context.theme(), enabled, selected));
        }
    }

    private int at(double mouseX, double mouseY) {
        for (int i = 0; i < options.size(); i++)
            if (cell(i).contains(mouseX, mouseY) && options.get(i).enabled()) return i;
        return -1;
    }

    private void choose(int index) {
        T next = options.get(index).value();
        if (!next.equals(value)) { value = next; onChange.accept(next); }
    }

    /**
     * Focusable even when every option is disabled. The arrow walk then finds nothing and only
     * consumes the key.
     */
    @Override public boolean isFocusable() { return true; }

    @Override public boolean mouseClicked(double x, double y, int button) {
        if (!isEnabled() || button != 0) return false;
        // A press outside any enabled segment is not consumed. Unlike RadioGroup, a press does not
        // request focus.
        pressed = at(x, y);
        return pressed >= 0;
    }

    @Override public boolean mouseReleased(double x, double y, int button) {
        if (pressed < 0 || button != 0) return false;
        int old = pressed;
        pressed = -1;
        if (isEnabled() && at(x, y) == old) choose(old);
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        if (key != GLFW.GLFW_KEY_RIGHT && key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_HOME && key != GLFW.GLFW_KEY_END
                && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_ENTER) return false;
        // Space and Enter are consumed without changing the selection.
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) return true;
        int current = 0;
        // value always matches an option, so current is its index. The starting 0 is never left
        // unchanged by a missing match.
        for (int i = 0; i < options.size(); i++) if (options.get(i).value().equals(value)) current = i;
        int direction = (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_END) ? -1 : 1;
        // Home starts at the last index, so it wraps to the first enabled segment. End
        // starts at 0 going back, so it wraps to the last.
        int start = key == GLFW.GLFW_KEY_HOME ? options.size() - 1 : key == GLFW.GLFW_KEY_END ? 0 : current;
        // At most size steps. If only the current segment is enabled, the walk returns to it and
        // choose does nothing.
        for (int step = 1; step <= options.size(); step++) {
            int index = Math.floorMod(start + direction * step, options.size());
            if (options.get(index).enabled()) {
                choose(index);
                break;
            }
        }
        return true;
    }
}
