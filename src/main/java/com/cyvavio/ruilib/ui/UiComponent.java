package com.cyvavio.ruilib.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A layout-aware UI element. */
public abstract class UiComponent {
    private Bounds bounds = Bounds.EMPTY;
    private boolean focused;
    private boolean enabled = true;
    private Integer preferredWidth;
    private Integer preferredHeight;
    private Tooltip tooltip;
    /**
     * Transitions are keyed by property name and are separate for each component instance.
     */
    private final Map<String, TransitionState> transitions = new HashMap<>();

    /**
     * Animates a scalar visual property using the theme's motion tokens.
     * The animated value is render state only; layout and hit testing continue to use final bounds.
     */
    protected final double animate(UiContext context, String property, double target) {
        // The initial value equals the target, so the first call returns the target with no
        // animation.
        return animateFrom(context, property, target, target);
    }

    /** Supports entrance transitions that start away from their natural value. */
    protected final double animateFrom(UiContext context, String property, double target,
            double initial) {
        long now = context.frameTimeNanos();
        var motion = context.theme().tokens().motion();
        int durationMillis = motion.transitionDurationMillis();
        // The initial value is only used the first time a property is seen. Later calls ignore it.
        TransitionState state = transitions.computeIfAbsent(property,
                ignored -> new TransitionState(initial, now));
        // The current value is sampled before retargeting, so a change mid-transition starts from
        // the visible value without a jump.
        double current = state.valueAt(now, durationMillis, motion.easing());
        // This is an exact comparison. Any new target restarts the clock with the full duration,
        // even if the value is already close.
        if (Double.compare(target, state.target) != 0) {
            state.from = current;
            state.target = target;
            state.startedAt = now;
        }
        // Right after a retarget, progress is 0, so this returns the starting value.
        return state.valueAt(now, durationMillis, motion.easing());
    }

    /** Removes a completed or obsolete animation from the component's render state. */
    protected final void clearAnimation(String property) {
        // The next animateFrom call with this key starts fresh from its initial value.
        transitions.remove(property);
    }

    private static final class TransitionState {
        private double from;
        private double target;
        private long startedAt;

        private TransitionState(double initial, long now) {
            this.from = initial;
            this.target = initial;
            this.startedAt = now;
        }

        private double valueAt(long now, int durationMillis, UiEasing easing) {
            // A zero duration jumps straight to the target and avoids dividing by zero.
            if (durationMillis == 0) {
                return target;
            }
            double durationNanos = durationMillis * 1_000_000.0;
            // Progress is clamped to [0, 1], and a frame time earlier than startedAt gives 0. For
            // example, 75 ms into a 150 ms transition gives 0.5 before easing.
            double progress = Math.max(0.0, Math.min(1.0, (now - startedAt) / durationNanos));
            double eased = easing.apply(progress);
            return from + (target - from) * eased;
        }
    }

    /** Returns the final local preference including {@code setPreferredSize} and constraints. */
    public final UiSize measure(Font font, int maxWidth, int maxHeight) {
        return measure(font, UiThemes.globalTheme(), maxWidth, maxHeight);
    }

    /** Themed final local preference including fixed dimensions and supplied constraints. */
    public final UiSize measure(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        UiSize intrinsic = measureIntrinsic(font, theme, maxWidth, maxHeight);
        // Each axis is overridden independently, and the result is still constrained by the max
        // size.
        int width = preferredWidth == null ? intrinsic.width() : preferredWidth;
        int height = preferredHeight == null ? intrinsic.height() : preferredHeight;
        return new UiSize(width, height).constrain(maxWidth, maxHeight);
    }

    /** Returns intrinsic size without explicit preferred dimensions. */
    public final UiSize measureNatural(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        return measureIntrinsic(font, theme, maxWidth, maxHeight).constrain(maxWidth, maxHeight);
    }

    public final UiSize measureNatural(Font font, int maxWidth, int maxHeight) {
        return measureNatural(font, UiThemes.globalTheme(), maxWidth, maxHeight);
    }

    protected abstract UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight);

    /** Declares a preferred size; negative dimensions are rejected. */
    public void setPreferredSize(Integer width, Integer height) {
        // Null means no preference on that axis. Zero is allowed.
        if ((width != null && width < 0) || (height != null && height < 0)) {
            throw new IllegalArgumentException("Preferred dimensions cannot be negative");
        }
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public Integer preferredWidth() {
        return preferredWidth;
    }

    public Integer preferredHeight() {
        return preferredHeight;
    }

    public final void layout(Font font, UiTheme theme, Bounds bounds) {
        // Bounds are set before layoutChildren so that overrides can read bounds().
        this.bounds = bounds;
        layoutChildren(font, theme);
    }

    public final void layout(Font font, Bounds bounds) {
        layout(font, UiThemes.globalTheme(), bounds);
    }

    protected void layoutChildren(Font font, UiTheme theme) {
    }

    public void render(UiContext context) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /**
     * Returns the topmost rendered component for interactive diagnostics.
     * Leaves that ignore normal input still become selectable; disabled controls remain visible.
     */
    public UiComponent inspectionHitTest(double x, double y) {
        // Unlike hitTest, this ignores the enabled flag.
        return bounds.contains(x, y) ? this : null;
    }

    /** Default hit testing accepts the containing rectangle while enabled. */
    public UiComponent hitTest(double mouseX, double mouseY) {
        return enabled && bounds.contains(mouseX, mouseY) ? this : null;
    }

    /** Visits this component if it is focusable and enabled. */
    public void visitFocusable(Consumer<UiComponent> visitor) {
        if (isFocusable() && enabled) {
            visitor.accept(this);
        }
    }

    /** Base traversal visits this component; containers override it to include descendants. */
    public void visitComponents(Consumer<UiComponent> visitor) {
        Objects.requireNonNull(visitor, "visitor").accept(this);
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        // Focus only sticks on components that are focusable and enabled. Otherwise it is stored
        // as false.
        this.focused = focused && isFocusable() && enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Disabling a component automatically revokes its focus. Containers also ignore descendants. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.focused = false;
        }
    }

    public Bounds bounds() {
        return bounds;
    }

    /** Attaches a fluent tooltip to this node and returns the node. */
    public UiComponent tooltip(Component... lines) {
        this.tooltip = Tooltip.of(lines);
        return this;
    }

    /** Attaches a shared prebuilt tooltip to this node and returns the node. */
    public UiComponent tooltip(Tooltip tooltip) {
        this.tooltip = Objects.requireNonNull(tooltip, "tooltip");
        return this;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    /** Hook for tooltips that depend on the cursor position. */
    public Tooltip tooltipAt(double mouseX, double mouseY) {
        return tooltip();
    }

    /** Components that display an item can return it so generic hosts can render its tooltip. */
    public ItemStack itemTooltipAt(double mouseX, double mouseY) {
        return ItemStack.EMPTY;
    }
}
