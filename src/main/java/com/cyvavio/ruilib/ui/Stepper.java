/*
 * Edits one value of type T through a Model that computes the neighbouring value and its display
 * text. ofRange builds a clamped integer model and ofOptions builds one that walks an index over a
 * fixed list. Wheel, left clicks on the arrow boxes and arrow keys all funnel into step, which
 * scales by the shift multiplier, asks the model for the next value and, only when it differs,
 * stores it, refreshes the cached layout and calls onChange. The static layout method supplies one
 * geometry for pixelated skins and another for text skins, shared by render, paint and the
 * hit-tests.
 */
package com.cyvavio.ruilib.ui;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A compact discrete editor. Integers use a range and step amount; other values supply an immutable option
 * list. Mouse wheel, click arrows and keyboard focus all share the same model path.
 */
public final class Stepper<T> extends UiComponent {
    /**
     * Contract for stepping: step gets the current value, which is possibly null for option
     * models, and a signed amount, and should return an equal value when no move is possible,
     * because step and canStep treat an equal result as no move.
     */
    public interface Model<T> {
        T step(T value, int direction);
        Component format(T value);
    }

    private static final String MINUS = "‹";
    private static final String PLUS = "›";
    /**
     * Extra horizontal pixels on each side of an arrow box that still count as a hit; vertical
     * hits use the exact box.
     */
    public static final int ARROW_SLACK = 3;

    /**
     * Maximum arrow box width for pixelated skins; layout shrinks it on narrow bounds.
     */
    private static final int WORKSHOP_ARROW = 18;

    /**
     * Width reserved for the pixelated value well: text width plus 8, but at least 30, so a
     * 20-pixel value still gets 30.
     */
    private static int workshopValueWidth(final Font font, final UiTheme theme, final Component value) {
        return Math.max(30, UiText.width(font, value, theme) + 8);
    }

    public record Layout(Bounds minus, Bounds plus, int labelRight, int valueX, int textY) {
    }

    private final Component label;
    private final Model<T> model;
    private final Consumer<T> onChange;
    /**
     * Factor applied per step while Shift is held; a range with step 5 then moves by 50.
     */
    private int shiftMultiplier = 10;
    private T value;
    /**
     * Cached geometry for hit-testing and tooltips; while it is null, mouseClicked declines every
     * click.
     */
    private Layout layout;
    /**
     * Captured by layoutChildren so refreshLayout can recompute geometry after setValue or step
     * without a render context.
     */
    private Font layoutFont;
    private UiTheme layoutTheme;

    /**
     * The initial value is stored unchecked; ofRange clamps it first, while ofOptions passes it
     * through even when it is null or not in the list.
     */
    public Stepper(final Component label, final T initial, final Model<T> model, final Consumer<T> onChange) {
        this.label = Objects.requireNonNull(label, "label");
        this.model = Objects.requireNonNull(model, "model");
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        this.value = initial;
    }

    /**
     * Rejects an inverted range or a non-positive step, and clamps initial into the range: 150
     * with 0..100 starts at 100.
     */
    public static Stepper<Integer> ofRange(final Component label, final int minimum, final int maximum, final int step,
            final int initial, final Function<Integer, Component> format, final Consumer<Integer> onChange) {
        if (minimum > maximum || step <= 0)
            throw new IllegalArgumentException("Invalid stepper range");
        Objects.requireNonNull(format, "format");
        return new Stepper<>(label, Math.max(minimum, Math.min(maximum, initial)), new Model<>() {
            public Integer step(final Integer value, final int direction) {
                // direction already carries the shift multiplier, so the delta is direction times
                // step before clamping.
                return stepRange(value, direction * step, minimum, maximum);
            }

            public Component format(final Integer value) {
                return format.apply(value);
            }
        }, onChange);
    }

    public static <T> Stepper<T> ofOptions(final Component label, final List<T> options, final T initial,
            final Function<T, Component> format, final Component empty, final boolean wrap,
            final Consumer<T> onChange) {
        // Freezes the options against later caller changes; List.copyOf also throws on null
        // elements.
        final List<T> choices = List.copyOf(options);
        if (choices.isEmpty())
            throw new IllegalArgumentException("A stepper needs options");
        Objects.requireNonNull(format, "format");
        Objects.requireNonNull(empty, "empty");
        return new Stepper<>(label, initial, new Model<T>() {
            public T step(final T value, final int direction) {
                // A null or unknown value becomes index -1, which stepIndex turns into the first
                // option going forward or the last option going back.
                final int index = value == null ? -1 : choices.indexOf(value);
                // Only the sign is passed on, so Shift still moves one option at a time.
                return choices.get(stepIndex(index, Integer.signum(direction), choices.size(), wrap));
            }

            public Component format(final T value) {
                return value == null ? empty : format.apply(value);
            }
        }, onChange);
    }

    /**
     * Adds in long arithmetic so the sum cannot overflow before clamping: 2147483640 plus 50 with
     * maximum 2147483647 yields the maximum instead of wrapping negative.
     */
    public static int stepRange(final int value, final int delta, final int minimum, final int maximum) {
        return (int) Math.max(minimum, Math.min(maximum, (long) value + delta));
    }

    /**
     * With size 3, index 2 and direction 1 gives 0 when wrapping (floorMod of 3) and stays 2
     * otherwise; index 0 and direction -1 gives 2 when wrapping.
     */
    public static int stepIndex(final int index, final int direction, final int size, final boolean wrap) {
        if (index < 0)
            return direction >= 0 ? 0 : size - 1;
        final int next = index + direction;
        return wrap ? Math.floorMod(next, size) : Math.max(0, Math.min(size - 1, next));
    }

    /**
     * Probes one unit without the shift multiplier. It is false when disabled, for direction 0, or
     * when the model returns an equal value; render uses it to dim an arrow that sits at a bound.
     */
    public boolean canStep(final int direction) {
        return isEnabled() && direction != 0
                && !Objects.equals(value, model.step(value, Integer.signum(direction)));
    }

    public T value() {
        return value;
    }

    /**
     * Bypasses the model and onChange, so out-of-range or unknown values are kept as given;
     * geometry is refreshed because the value text width can change.
     */
    public void setValue(final T value) {
        this.value = value;
        refreshLayout();
    }

    public Stepper<T> setShiftMultiplier(final int multiplier) {
        if (multiplier < 1)
            throw new IllegalArgumentException("Multiplier must be positive");
        shiftMultiplier = multiplier;
        return this;
    }

    /** Applies one wheel/click/key step and notifies only for a real value change. */
    public void step(final int direction) {
        if (!isEnabled() || direction == 0)
            return;
        // Shift is read at the moment of the step, so the same wheel notch or key moves one unit
        // or shiftMultiplier units.
        final int scaled = Integer.signum(direction) * (Screen.hasShiftDown() ? shiftMultiplier : 1);
        final T next = model.step(value, scaled);
        if (Objects.equals(next, value))
            return;
        // Value and geometry are updated before onChange runs, so a callback that reads value()
        // sees the new state.
        value = next;
        refreshLayout();
        onChange.accept(next);
    }

    @Override
    protected UiSize measureIntrinsic(final Font font, final UiTheme theme, final int maxWidth, final int maxHeight) {
        // Pixelated width is the label plus 4, two 18-pixel arrows and the value well, with a
        // minimum of 72. A 40-pixel label and a 30-pixel well give 44 + 36 + 30 = 110.
        if (theme.skin().pixelated()) {
            final int labelWidth = UiText.width(font, label, theme);
            final int valueWidth = workshopValueWidth(font, theme, model.format(value));
            final int preferred = Math.max(72, (labelWidth > 0 ? labelWidth + 4 : 0) + WORKSHOP_ARROW * 2 + valueWidth);
            return new UiSize(preferred, Math.max(UiText.height(font, theme) + 2, theme.tokens().buttonMinimumHeight()))
                    .constrain(maxWidth, maxHeight);
        }
        // Text skins size to the label, two small gaps, the spaced arrow glyphs and the current
        // value text, so the preferred width changes with the value.
        final int gap = theme.tokens().smallGap();
        final int arrows = UiText.width(font, MINUS + ' ', theme) + UiText.width(font, ' ' + PLUS, theme);
        final int preferred = UiText.width(font, label, theme) + gap * 2 + arrows
                + UiText.width(font, model.format(value), theme);
        return new UiSize(preferred, UiText.height(font, theme) + 2).constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(final Font font, final UiTheme theme) {
        layoutFont = font;
        layoutTheme = theme;
        refreshLayout();
    }

    private void refreshLayout() {
        // No font means no layout pass has run yet, so the cached layout is left until layout or
        // render.
        if (layoutFont != null)
            layout = layout(layoutFont, layoutTheme, bounds(), label, model.format(value));
    }

    @Override
    public void render(final UiContext context) {
        // Recomputed every frame from the live bounds, so clicks after a render hit what was drawn
        // even if the bounds moved without a layout pass.
        layout = layout(context.font(), context.theme(), bounds(), label, model.format(value));
        paint(context, bounds(), label, model.format(value), isEnabled(),
                animate(context, "focus", isFocused() ? 1.0 : 0.0));
        // Pixelated arrows are repainted with canStep as their enabled state, so an arrow that
        // cannot change the value looks disabled over the one paint drew.
        if (context.theme().skin().pixelated()) {
            arrow(context, MINUS, layout.minus(), layout.textY(), canStep(-1));
            arrow(context, PLUS, layout.plus(), layout.textY(), canStep(1));
            if (isFocused() && isEnabled()) {
                // The focus outline runs from the minus arrow to the right edge, covering both
                // arrows and the well but not the label.
                final Bounds field = new Bounds(layout.minus().x(), bounds().y(),
                        bounds().right() - layout.minus().x(), bounds().height());
                UiPaint.outline(context, field, context.theme().palette().focus());
            }
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (!isEnabled() || button != 0 || layout == null || !bounds().contains(mouseX, mouseY))
            return false;
        if (hits(layout.minus(), mouseX, mouseY)) {
            // Clicking an arrow also focuses the stepper, so the arrow keys work afterwards.
            setFocused(true);
            step(-1);
            return true;
        }
        if (hits(layout.plus(), mouseX, mouseY)) {
            setFocused(true);
            step(1);
            return true;
        }
        // Clicks on the label or the value well are not consumed.
        return false;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX,
            final double deltaY) {
        if (!isEnabled() || deltaY == 0.0 || !bounds().contains(mouseX, mouseY))
            return false;
        // Any positive delta is one step up regardless of its size; the shift scaling happens
        // inside step.
        step(deltaY > 0.0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        if (!isEnabled() || !isFocused())
            return false;
        // Right and Up increase, Left and Down decrease, and each key is consumed even when the
        // value is already at a bound.
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_UP) {
            step(1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_DOWN) {
            step(-1);
            return true;
        }
        return false;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public Tooltip tooltipAt(final double mouseX, final double mouseY) {
        // Tooltips are offered only left of labelRight, over the label; the arrows and value area
        // return none.
        if (layout == null || mouseX < layout.labelRight())
            return super.tooltipAt(mouseX, mouseY);
        return null;
    }

    /**
     * An arrow spanning x 100 to 118 accepts x from 97 up to but excluding 121, with y limited to
     * the box.
     */
    private static boolean hits(final Bounds arrow, final double mouseX, final double mouseY) {
        return mouseX >= arrow.x() - ARROW_SLACK && mouseX < arrow.right() + ARROW_SLACK
                && mouseY >= arrow.y() && mouseY < arrow.bottom();
    }

    public static Layout layout(final Font font, final UiTheme theme, final Bounds bounds, final Component label,
            final Component value) {
        final int textY = bounds.centerY() - UiText.height(font, theme) / 2;
        if (theme.skin().pixelated()) {
            // Arrow boxes are a quarter of the width, clamped to between 8 and 18: width 100 gives
            // 18, width 40 gives 10.
            final int arrow = Math.min(WORKSHOP_ARROW, Math.max(8, bounds.width() / 4));
            final int labelWidth = UiText.width(font, label, theme);
            // The well shrinks to whatever remains after the arrows and the label, and never goes
            // negative.
            final int valueWidth = Math.min(workshopValueWidth(font, theme, value),
                    Math.max(0, bounds.width() - arrow * 2 - (labelWidth > 0 ? labelWidth + 4 : 0)));
            // From the right edge the order is plus, well, minus. With x 0, width 120, a 40-pixel
            // label and 20-pixel value, arrow is 18, the well 30, valueX 54, minus 54 to 72, plus
            // 102 to 120, text at 76 and labelRight 50.
            final int valueX = bounds.right() - arrow * 2 - valueWidth;
            return new Layout(new Bounds(valueX, bounds.y(), arrow, bounds.height()),
                    new Bounds(bounds.right() - arrow, bounds.y(), arrow, bounds.height()),
                    valueX - 4, valueX + arrow + 4, textY);
        }
        // Text skins right-align: the plus glyph sits at the edge, the value ends one spaced-minus
        // width before it, and the minus box sits just left of the value.
        final int plusWidth = UiText.width(font, PLUS, theme);
        final int minusWidth = UiText.width(font, MINUS + ' ', theme);
        final int valueRight = bounds.right() - minusWidth;
        final int valueX = valueRight - UiText.width(font, value, theme);
        final int minusX = valueX - minusWidth;
        // The label end is capped at half the width, plus 2 pixels.
        final int labelRight = bounds.x()
                + Math.min(UiText.width(font, label, theme), bounds.width() / 2) + 2;
        return new Layout(new Bounds(minusX, bounds.y(), minusWidth, bounds.height()),
                new Bounds(bounds.right() - plusWidth, bounds.y(), plusWidth, bounds.height()),
                labelRight, valueX, textY);
    }

    /**
     * Static, so the stepper look can be drawn for any bounds and texts without an instance;
     * arrows here follow the plain enabled flag.
     */
    public static void paint(final UiContext context, final Bounds bounds, final Component label,
            final Component value, final boolean enabled, final double focused) {
        final UiPalette palette = context.theme().palette();
        final Layout layout = layout(context.font(), context.theme(), bounds, label, value);
        if (context.theme().skin().pixelated()) {
            UiPaint.text(context,
                    UiText.ellipsize(context.font(), label, Math.max(0, layout.labelRight() - bounds.x())),
                    bounds.x(), layout.textY(), enabled ? palette.text() : palette.mutedText(), UiTextStyle.BODY);
            // The inset well fills the gap between the arrow boxes, and the value is ellipsized to
            // the well width minus 8.
            final Bounds well = new Bounds(layout.minus().right(), bounds.y(),
                    Math.max(0, layout.plus().x() - layout.minus().right()), bounds.height());
            context.theme().skin().surface(context, well, SurfaceVariant.INSET, WorkshopSkin.WELL);
            UiPaint.text(context, UiText.ellipsize(context.font(), value, Math.max(0, well.width() - 8)),
                    layout.valueX(), layout.textY(), enabled ? palette.text() : palette.mutedText(),
                    UiTextStyle.BODY);
            arrow(context, MINUS, layout.minus(), layout.textY(), enabled);
            arrow(context, PLUS, layout.plus(), layout.textY(), enabled);
            return;
        }
        final String shown;
        // The label gets at most half the width; a longer one is cut with a trailing ellipsis
        // whose own width is reserved first.
        if (UiText.width(context.font(), label, context.theme()) <= bounds.width() / 2)
            shown = label.getString();
        else
            shown = context.font().plainSubstrByWidth(label.getString(),
                    Math.max(0, bounds.width() / 2 - context.font().width("…"))) + '…';
        // The label colour fades from muted (or disabled) toward the focus colour by the animated
        // focus progress.
        UiPaint.text(context, shown, bounds.x(), layout.textY(),
                UiPaint.mixColor(enabled ? palette.mutedText() : palette.disabled(), palette.focus(), focused));
        UiPaint.text(context, value, layout.valueX(), layout.textY(),
                enabled ? palette.text() : palette.disabled());
        arrow(context, MINUS, layout.minus(), layout.textY(), enabled);
        arrow(context, PLUS, layout.plus(), layout.textY(), enabled);
    }

    /** Draws one arrow, sharing styling and hit-feedback between all stepper painting paths. */
    private static void arrow(final UiContext context, final String glyph, final Bounds bounds, final int textY,
            final boolean enabled) {
        final UiPalette palette = context.theme().palette();
        // Hover uses the same slack-widened area as clicks, and a disabled arrow never shows
        // hover.
        final boolean hovered = enabled && hits(bounds, context.mouseX(), context.mouseY());
        if (context.theme().skin().pixelated()) {
            context.theme().skin().button(context, bounds,
                    new UiVisualState(enabled, hovered ? 1.0 : 0.0, 0.0, 0.0, 0.0));
            final UiIcon icon = glyph.equals(MINUS) ? UiIcons.MINUS : UiIcons.PLUS;
            icon.render(context,
                    bounds.centerX() - icon.width(context.font(), context.theme()) / 2,
                    bounds.centerY() - icon.height(context.font(), context.theme()) / 2,
                    context.theme().skin().buttonText(context.theme(), enabled, false));
            return;
        }
        // Text arrows use the disabled colour, the text colour while hovered, or the accent colour
        // otherwise.
        final int color = !enabled ? palette.disabled() : hovered ? palette.text() : palette.accent();
        UiPaint.text(context, glyph, bounds.x(), textY, color);
    }
}
