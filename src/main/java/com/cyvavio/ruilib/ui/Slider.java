/*
 * Holds a lower value and, in range mode, an upper value, both kept inside [minimum, maximum] and
 * snapped to step by normalize. Mouse, scroll and key input pick a handle through
 * upperHandleActive, then go through setActiveValue to setValue or setUpperValue. Every change
 * that alters a value goes through notifyChange. layoutChildren sets the track's pixel ends, which
 * render, knobX and updateFromMouse all read, so hit-testing and drawing only line up after the
 * first layout. Later configuration changes call refreshTrackLayout so the readout space follows
 * the new range and format.
 */
package com.cyvavio.ruilib.ui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.Font;
import org.lwjgl.glfw.GLFW;

/** Horizontal slider, usable by keyboard, for one value or a validated lower/upper pair. */
public final class Slider extends UiComponent {
    /**
     * In range mode value is the lower handle, and the setters keep it strictly below upperValue.
     */
    private double minimum, maximum, step, value;
    /**
     * Null means single-value mode; a non-null value turns on the second handle.
     */
    private Double upperValue;
    private final DoubleConsumer onChange;
    private DoubleFunction<String> valueFormatter;
    /**
     * No-op default, so notifyChange can call it unconditionally.
     */
    private BiConsumer<Double, Double> onRangeChange = (lower, upper) -> {};
    /**
     * Pixel ends of the track, written by layoutChildren; both are zero until the first layout.
     */
    private int trackStartX, trackEndX;
    /**
     * upperHandleActive picks which handle keys, scroll and drags move; it is only meaningful
     * while upperValue is set.
     */
    private boolean dragging, upperHandleActive;
    /**
     * Remembered so refreshTrackLayout can redo the layout without the caller passing a font
     * again.
     */
    private Font layoutFont;
    private UiTheme layoutTheme;

    public Slider(double minimum, double maximum, double value, DoubleConsumer onChange) {
        this(minimum, maximum, value, 0.0, onChange);
    }

    public Slider(double minimum, double maximum, double value, double step, DoubleConsumer onChange) {
        // A step of zero means continuous values with no snapping.
        validateRange(minimum, maximum, step); requireFinite(value);
        this.minimum = minimum; this.maximum = maximum; this.step = step;
        this.value = normalize(value);
        this.onChange = Objects.requireNonNull(onChange, "onChange");
    }

    public double minimum() { return minimum; }
    public double maximum() { return maximum; }
    public double step() { return step; }
    public double value() { return value; }

    public Slider setValueFormatter(DoubleFunction<String> formatter) {
        valueFormatter = Objects.requireNonNull(formatter, "formatter");
        refreshTrackLayout();
        return this;
    }

    public Double upperValue() { return upperValue; }
    public boolean hasUpperValue() { return upperValue != null; }

    public Slider setOnRangeChange(BiConsumer<Double, Double> onRangeChange) {
        this.onRangeChange = Objects.requireNonNull(onRangeChange, "onRangeChange");
        return this;
    }

    /**
     * Both values snap before they are compared, so inputs that differ can still be rejected: with
     * range 0..10 and step 1, setValues(3.2, 3.4) snaps both to 3 and throws.
     */
    public void setValues(double lowerValue, double upperValue) {
        requireFinite(lowerValue); requireFinite(upperValue);
        double nextLower = normalize(lowerValue), nextUpper = normalize(upperValue);
        if (nextUpper <= nextLower) throw new IllegalArgumentException(
                "Slider upper value must be greater than its lower value after snapping");
        boolean lowerChanged = Double.compare(value, nextLower) != 0;
        boolean changed = lowerChanged || !Objects.equals(this.upperValue, nextUpper);
        value = nextLower; this.upperValue = nextUpper;
        refreshTrackLayout();
        // onChange fires only when the lower value moved; onRangeChange fires on any change.
        if (changed) notifyChange(lowerChanged);
    }

    public void setUpperValue(Double upperValue) {
        if (upperValue == null) {
            if (this.upperValue == null) return;
            // Resets handle and drag state so later input moves the lower value again.
            this.upperValue = null; upperHandleActive = dragging = false;
            refreshTrackLayout();
            notifyChange(false); return;
        }
        // Goes through setValues so the upper value gets the same snapping and ordering check,
        // throwing if it snaps to or below the lower value.
        setValues(value, upperValue);
    }

    public void setUpperValue(double upperValue) { setUpperValue(Double.valueOf(upperValue)); }

    public void setRange(double minimum, double maximum) {
        validateRange(minimum, maximum, step);
        configure(minimum, maximum, step);
    }

    public void setStep(double step) {
        validateRange(minimum, maximum, step);
        configure(minimum, maximum, step);
    }

    public void setValue(double value) {
        requireFinite(value);
        double normalized = normalize(value);
        // Pushes the lower value one step below the upper one instead of rejecting it: with range
        // 0..10, step 1 and upper 5, setValue(7) gives 4.
        if (upperValue != null && normalized >= upperValue) normalized = previousValue(upperValue);
        // Unchanged values produce no notification.
        if (Double.compare(normalized, this.value) == 0) return;
        this.value = normalized;
        notifyChange(true);
    }

    /**
     * Re-snaps both values to the new settings and repairs collisions. The lower value moves below
     * the upper one unless the upper value sits at minimum, in which case the upper value moves
     * above the lower one. Example: 0..10 with values 4 and 6, step changed to 5, snaps both to 5,
     * then the lower value becomes previousValue(5) = 0.
     */
    private void configure(double newMinimum, double newMaximum, double newStep) {
        double previousLower = value;
        Double previousUpper = upperValue;
        minimum = newMinimum; maximum = newMaximum; step = newStep;
        value = normalize(value);
        if (upperValue != null) {
            upperValue = normalize(upperValue);
            if (value >= upperValue) {
                if (upperValue > minimum) value = previousValue(upperValue);
                else upperValue = nextValue(value);
            }
        }
        refreshTrackLayout();
        boolean lowerChanged = Double.compare(previousLower, value) != 0;
        if (lowerChanged || !Objects.equals(previousUpper, upperValue)) notifyChange(lowerChanged);
    }

    /**
     * Copies the fields first, so onRangeChange receives the values as they were even if onChange
     * calls back into a setter.
     */
    private void notifyChange(boolean lowerChanged) {
        double lower = value;
        Double upper = upperValue;
        if (lowerChanged) onChange.accept(lower);
        onRangeChange.accept(lower, upper);
    }

    @Override public boolean isFocusable() { return true; }

    @Override protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Range mode asks for more width because it has two knobs and a two-part readout.
        return new UiSize(hasUpperValue() ? 220 : 140,
                Math.max(18, UiText.height(font, theme) + 8)).constrain(maxWidth, maxHeight);
    }

    @Override protected void layoutChildren(Font font, UiTheme theme) {
        layoutFont = font;
        layoutTheme = theme;
        // Reserves room for the widest of minimum, maximum and a negative zero at the display
        // precision, so the track does not shift as the readout text changes; with step 0.25 the
        // probe string is "-0.00".
        int decimals = displayDecimals();
        String negativeFraction = decimals == 0 ? "-0" : "-0." + "0".repeat(decimals);
        int readoutWidth = Math.max(UiText.width(font, negativeFraction, theme), Math.max(
                UiText.width(font, formatForDisplay(minimum), theme),
                UiText.width(font, formatForDisplay(maximum), theme)));
        // Range mode shows two readouts joined by the separator that render uses.
        if (hasUpperValue()) readoutWidth = readoutWidth * 2
                + UiText.width(font, " – ", theme);
        trackStartX = bounds().x() + 6;
        // Keeps the track at least one pixel wide; render draws the label 8 pixels past trackEndX.
        trackEndX = Math.max(trackStartX + 1, bounds().right() - readoutWidth - 14);
    }

    @Override public void render(UiContext context) {
        int knobX = knobX(value);
        int upperKnobX = upperValue == null ? knobX : knobX(upperValue);
        int y = bounds().centerY();
        UiPalette palette = context.theme().palette();
        int track = isEnabled() ? palette.divider() : palette.disabled();
        int radius = context.theme().tokens().radii().pill();
        UiPaint.roundedRect(context, new Bounds(trackStartX, y - 2, Math.max(1, trackEndX - trackStartX), 4),
                track, radius);
        // Single mode fills from the track start to the knob; range mode fills between the two
        // knobs.
        int selectionStart = hasUpperValue() ? knobX : trackStartX;
        int selectionEnd = hasUpperValue() ? upperKnobX : knobX;
        UiPaint.roundedRect(context, new Bounds(selectionStart, y - 2,
                Math.max(0, selectionEnd - selectionStart), 4),
                isEnabled() ? palette.accent() : palette.disabled(), radius);
        // The active upper knob is drawn after the lower one and the inactive one before it, so
        // the active handle sits on top when they overlap.
        if (hasUpperValue() && !upperHandleActive) drawKnob(context, upperKnobX, true);
        drawKnob(context, knobX, false);
        if (hasUpperValue() && upperHandleActive) drawKnob(context, upperKnobX, true);
        String label = formatForDisplay(value);
        if (upperValue != null) label += " – " + formatForDisplay(upperValue);
        UiPaint.text(context, label, trackEndX + 8,
                y - UiText.height(context) / 2, isEnabled() ? palette.text() : palette.mutedText());
    }

    private void drawKnob(UiContext context, int knobX, boolean upper) {
        UiPalette palette = context.theme().palette();
        // In single-value mode upperHandleActive is false, so the lower knob counts as active.
        boolean active = upperHandleActive == upper;
        boolean hovered = isEnabled() && bounds().contains(context.mouseX(), context.mouseY())
                && nearestHandleIsUpper(context.mouseX()) == upper;
        // Hover is either 0 or 1, so mixColor yields one of its two colours.
        double hover = hovered || (dragging && active) ? 1.0 : 0.0;
        int knobColor = isEnabled() ? UiPaint.mixColor(palette.text(), palette.buttonHover(), hover) : palette.mutedText();
        Bounds knob = new Bounds(knobX - 3, bounds().centerY() - 6, 7, 12);
        UiPaint.roundedRect(context, knob, knobColor, context.theme().tokens().radii().pill());
        UiPaint.roundedOutline(context, knob, isFocused() && active ? palette.focus() : palette.border(),
                context.theme().tokens().radii().pill());
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks up to 5 pixels beyond either track end still count, so knobs at the ends can be
        // grabbed.
        if (!isEnabled() || button != 0 || !bounds().contains(mouseX, mouseY)
                || mouseX < trackStartX - 5 || mouseX > trackEndX + 5) return false;
        // The nearest handle is picked before updateFromMouse, so a click jumps that handle to the
        // pointer.
        setFocused(true); upperHandleActive = nearestHandleIsUpper(mouseX); dragging = true;
        updateFromMouse(mouseX);
        return true;
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isEnabled() || !dragging || button != 0) return false;
        updateFromMouse(mouseX); return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releases are handled even when disabled, so a drag always ends.
        if (dragging && button == 0) { dragging = false; return true; }
        return false;
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isEnabled() || scrollY == 0.0 || !bounds().contains(mouseX, mouseY)) return false;
        setFocused(true);
        upperHandleActive = nearestHandleIsUpper(mouseX);
        // A continuous slider moves by 1% of the span: range 0..50 gives 0.5.
        double increment = step > 0.0 ? step : (maximum - minimum) / 100.0;
        // Fractional scroll deltas still count as at least one notch: scrollY 0.3 rounds to 0 and
        // becomes 1.
        double notches = Math.max(1.0, Math.round(Math.abs(scrollY)));
        setActiveValue(activeValue() + Math.copySign(increment * notches, scrollY));
        return true;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused()) return false;
        // Page Up and Page Down move ten increments. Home and End jump to the ends. In range mode,
        // Space switches the active handle.
        if (hasUpperValue() && keyCode == GLFW.GLFW_KEY_SPACE) { upperHandleActive = !upperHandleActive; return true; }
        // Home and End go through setActiveValue, so in range mode they stop next to the other
        // handle.
        if (keyCode == GLFW.GLFW_KEY_HOME) { setActiveValue(minimum); return true; }
        if (keyCode == GLFW.GLFW_KEY_END) { setActiveValue(maximum); return true; }
        // Same increment rule as scrolling, multiplied by ten for Page Up and Page Down.
        double increment = step > 0.0 ? step : (maximum - minimum) / 100.0;
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) increment *= 10.0;
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_PAGE_UP) { setActiveValue(activeValue() + increment); return true; }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { setActiveValue(activeValue() - increment); return true; }
        return false;
    }

    private void updateFromMouse(double mouseX) {
        // The ratio is clamped to 0..1 and the divisor is at least 1, so dragging past the ends
        // pins the value to minimum or maximum.
        double ratio = Math.max(0.0, Math.min(1.0, (mouseX - trackStartX)
                / Math.max(1.0, (double) trackEndX - trackStartX)));
        setActiveValue(minimum + ratio * (maximum - minimum));
    }

    private int knobX(double sliderValue) {
        // validateRange guarantees maximum > minimum, so the division never divides by zero.
        double ratio = (sliderValue - minimum) / (maximum - minimum);
        return trackStartX + (int) Math.round((trackEndX - trackStartX) * ratio);
    }

    private boolean nearestHandleIsUpper(double mouseX) {
        if (upperValue == null) return false;
        double lowerDistance = Math.abs(mouseX - knobX(value));
        double upperDistance = Math.abs(mouseX - knobX(upperValue));
        // A tie keeps the current handle, so knobs that overlap do not flip the selection.
        return upperDistance == lowerDistance ? upperHandleActive : upperDistance < lowerDistance;
    }

    private double activeValue() { return upperHandleActive && upperValue != null ? upperValue : value; }

    /**
     * The upper handle can never land at or below the lower value; it is pushed to the next
     * allowed value above it.
     */
    private void setActiveValue(double requestedValue) {
        double clamped = Math.max(minimum, Math.min(maximum, requestedValue));
        if (upperHandleActive && upperValue != null) {
            double next = normalize(clamped);
            if (next <= value) next = nextValue(value);
            setUpperValue(next);
        } else setValue(clamped);
    }

    /**
     * Returns the largest allowed value below boundary. With step 1 and boundary 5, nextDown snaps
     * back to 5, so boundary minus step gives 4. If the step is too small to change the number,
     * nextDown is used. The minimum clamp means the result can equal boundary when boundary is
     * minimum.
     */
    private double previousValue(double boundary) {
        double previous = Math.nextDown(boundary);
        if (step > 0.0) {
            previous = normalize(previous);
            if (previous >= boundary) previous = normalize(boundary - step);
            if (previous >= boundary) previous = Math.nextDown(boundary);
        }
        return Math.max(minimum, previous);
    }

    /**
     * Mirror of previousValue: the smallest allowed value above boundary, clamped to maximum.
     */
    private double nextValue(double boundary) {
        double next = Math.nextUp(boundary);
        if (step > 0.0) {
            next = normalize(next);
            if (next <= boundary) next = normalize(boundary + step);
            if (next <= boundary) next = Math.nextUp(boundary);
        }
        return Math.min(maximum, next);
    }

    /** Re-runs the track layout with the last font and theme, once a layout has happened. */
    private void refreshTrackLayout() {
        if (layoutFont != null) layoutChildren(layoutFont, layoutTheme);
    }

    private double normalize(double requestedValue) {
        double clamped = Math.max(minimum, Math.min(maximum, requestedValue));
        // The maximum is returned unsnapped, so the top stays reachable when the span is not a
        // multiple of step: with 0..10 and step 3, 10 stays 10 while 9.9 snaps to 9.
        if (clamped == maximum) return maximum;
        if (step == 0.0) return clamped;
        double ratio = (clamped - minimum) / step;
        // Ratios that are not finite or are too large for Math.round's long are left unsnapped.
        if (!Double.isFinite(ratio) || ratio > Long.MAX_VALUE) return clamped;
        double snapped = minimum + Math.round(ratio) * step;
        // Clamped again so floating-point error in minimum + n * step cannot push past either
        // bound.
        return Math.max(minimum, Math.min(maximum, snapped));
    }

    private static void validateRange(double minimum, double maximum, double step) {
        // The span is checked too, so -Double.MAX_VALUE..Double.MAX_VALUE is rejected because the
        // difference overflows to infinity.
        if (!Double.isFinite(minimum) || !Double.isFinite(maximum) || !Double.isFinite(maximum - minimum)
                || !Double.isFinite(step) || maximum <= minimum || step < 0.0) {
            throw new IllegalArgumentException("Slider requires finite min < max and a non-negative step");
        }
    }

    private static void requireFinite(double value) {
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Slider value must be finite");
    }

    private String formatForDisplay(double sliderValue) {
        // The default rounds half-up to displayDecimals and strips trailing zeros: with step 0.25,
        // a value of 0.5 shows as "0.5".
        if (valueFormatter != null) return valueFormatter.apply(sliderValue);
        return BigDecimal.valueOf(sliderValue).setScale(displayDecimals(), RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private int displayDecimals() {
        // Precision follows the step's scale, clamped to 0..6: step 0.25 gives 2, and step 5 or 10
        // gives 0. Continuous sliders use 3.
        return step == 0.0 ? 3 : Math.max(0, Math.min(6, BigDecimal.valueOf(step).stripTrailingZeros().scale()));
    }
}
