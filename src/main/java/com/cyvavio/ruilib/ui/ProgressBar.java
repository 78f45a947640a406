/*
 * Draws a horizontal bar whose filled share shows where a value lies between a minimum and a
 * maximum, with an optional centered label. Setters validate their input, keep the value clamped
 * into the range whenever the range is ascending, and return this for chaining. progress() turns
 * the three numbers into a 0..1 fraction. render passes that fraction through the component's
 * animation helper, then paints the track, the fill, an optional pixelated inset and the label
 * from that one animated figure, so the bar and the text agree.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Determinate progress display with optional label. */
public final class ProgressBar extends UiComponent {
    /**
     * Minimum and maximum may be equal or reversed; the value is then stored unclamped and
     * progress() reports 0.
     */
    private double minimum;
    private double maximum;
    private double value;
    private int barHeight = 10;
    /**
     * A null track or fill color falls back to the palette's divider or accent color.
     */
    private Integer trackColor;
    private Integer fillColor;
    /**
     * Used only when percentage is false; it receives the value mapped back from the displayed
     * progress and supplies the label.
     */
    private Function<Double, Component> formatter;
    private boolean percentage;

    public ProgressBar(double minimum, double maximum, double value) {
        validateFinite(minimum, "minimum");
        validateFinite(maximum, "maximum");
        validateFinite(value, "value");
        this.minimum = minimum;
        this.maximum = maximum;
        // clampValue reads the minimum and maximum fields, so both must be assigned before this
        // line.
        this.value = clampValue(value);
    }

    public double minimum() {
        return minimum;
    }

    public double maximum() {
        return maximum;
    }

    public double value() {
        return value;
    }

    public double progress() {
        // A range that overflows to infinity (minimum -1e308, maximum 1e308) or is not positive
        // yields 0 instead of a division result; minimum 0, maximum 200 and value 50 give 0.25.
        double range = maximum - minimum;
        if (!Double.isFinite(range) || range <= 0.0) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, (value - minimum) / range));
    }

    public ProgressBar setRange(double minimum, double maximum) {
        validateFinite(minimum, "minimum");
        validateFinite(maximum, "maximum");
        this.minimum = minimum;
        this.maximum = maximum;
        // The current value is re-clamped into the new range, so a value of 80 becomes 50 after
        // setRange(0, 50).
        value = clampValue(value);
        return this;
    }

    public ProgressBar setValue(double value) {
        validateFinite(value, "value");
        this.value = clampValue(value);
        return this;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public ProgressBar setPercentage(boolean percentage) {
        this.percentage = percentage;
        return this;
    }

    public int barHeight() {
        return barHeight;
    }

    public ProgressBar setBarHeight(int barHeight) {
        // Heights outside 1..256 are rejected rather than clamped.
        if (barHeight < 1 || barHeight > 256) {
            throw new IllegalArgumentException("Progress bar height must be between 1 and 256");
        }
        this.barHeight = barHeight;
        return this;
    }

    public ProgressBar setColors(Integer trackColor, Integer fillColor) {
        this.trackColor = trackColor;
        this.fillColor = fillColor;
        return this;
    }

    public ProgressBar setFormatter(Function<Double, Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Preferred width is a fixed 120; the height grows to text height plus 4 only when a label
        // will be drawn.
        int height = Math.max(barHeight,
                formatter == null && !percentage ? 0 : UiText.height(font, theme) + 4);
        return new UiSize(120, height).constrain(maxWidth, maxHeight);
    }

    @Override
    public void render(UiContext context) {
        Bounds bounds = bounds();
        // The bar never exceeds the assigned height and is centered vertically, so a bounds height
        // of 20 with barHeight 10 gives a 5 pixel top offset.
        int height = Math.min(barHeight, bounds.height());
        if (height <= 0 || bounds.width() <= 0) {
            return;
        }
        int y = bounds.y() + (bounds.height() - height) / 2;
        UiPalette palette = context.theme().palette();
        // Disabled bars ignore custom colors and use the palette's disabled and muted text colors.
        int track = isEnabled() ? trackColor == null ? palette.divider() : trackColor : palette.disabled();
        int fill = isEnabled() ? fillColor == null ? palette.accent() : fillColor
                : palette.mutedText();

        Bounds trackBounds = new Bounds(bounds.x(), y, bounds.width(), height);
        int radius = context.theme().tokens().radii().pill();
        UiPaint.roundedRect(context, trackBounds, track, radius);
        double displayedProgress = animate(context, "progress", progress());
        // A width of 120 at progress 0.25 gives a 30 pixel fill; a zero width draws no fill.
        int fillWidth = (int) Math.round(bounds.width() * displayedProgress);
        if (fillWidth > 0) {
            UiPaint.roundedRect(context,
                    new Bounds(bounds.x(), y, Math.min(trackBounds.width(), fillWidth), height),
                    fill, radius);
        }
        if (context.theme().skin().pixelated()) {
            context.theme().skin().surface(context, trackBounds, SurfaceVariant.INSET, track);
            // Pixelated skins paint an inset surface over the rounded track and a square fill
            // inside a 2 pixel border, or a 1 pixel border when the bar is under 6 pixels high.
            Bounds inner = trackBounds.inset(Insets.all(height >= 6 ? 2 : 1));
            UiPaint.rect(context, new Bounds(inner.x(), inner.y(),
                    (int) Math.round(inner.width() * displayedProgress), inner.height()), fill);
        }

        if (percentage || formatter != null) {
            double displayedValue = minimum + displayedProgress * (maximum - minimum);
            // Percentage takes precedence over a formatter; a formatter that returns null throws
            // NullPointerException.
            Component label = percentage
                    ? Component.literal(Math.round(displayedProgress * 100.0) + "%")
                    : Objects.requireNonNull(formatter.apply(displayedValue), "formatter result");
            int textX = bounds.centerX() - UiText.width(context, label) / 2;
            int textY = bounds.centerY() - UiText.height(context) / 2;
            UiPaint.text(context, label, textX, textY,
                    isEnabled() ? palette.text() : palette.mutedText());
        }
    }

    private double clampValue(double candidate) {
        // A reversed or empty range passes the candidate through; otherwise it is clamped, so 150
        // in 0..100 becomes 100.
        if (maximum <= minimum) {
            return candidate;
        }
        return Math.max(minimum, Math.min(maximum, candidate));
    }

    private static void validateFinite(double value, String name) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException("Progress bar " + name + " must be finite");
        }
    }
}
