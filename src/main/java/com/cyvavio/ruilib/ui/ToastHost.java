/*
 * Keeps a short newest-first stack of notifications and draws them as cards stacked downward from
 * the top-right corner of the component's bounds. Both show and layoutChildren call layoutToasts,
 * which wraps each message with the font and theme captured at the last layout and gives each
 * toast its bounds; render lays out again if the context's font or theme instance changed. A
 * toast's ticks count down through tick, or are zeroed by a left click. Its per-toast opacity
 * animation then fades toward zero, and render removes it, clears that animation and lays out the
 * rest. Toasts that do not fit vertically get empty bounds and are skipped.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Temporary notifications anchored to the top-right corner of this component's bounds. */
public final class ToastHost extends UiComponent {
    private static final int MAX_TOASTS = 4;
    private static final int MAX_WIDTH = 240;
    private static final int MIN_WIDTH = 96;
    /**
     * Wrapped messages longer than this are cut to their first three lines.
     */
    private static final int MAX_LINES = 3;
    private static final int LINE_GAP = 1;
    /**
     * Shared by every host so the "toast-opacity-<id>" animation keys never collide between
     * toasts.
     */
    private static final AtomicLong NEXT_TOAST_ID = new AtomicLong();

    private final List<ActiveToast> activeToasts = new ArrayList<>();
    /**
     * Null until layoutChildren or render supplies a font and theme; layoutToasts does nothing
     * while either is null.
     */
    private Font layoutFont;
    private UiTheme layoutTheme;

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // Toasts take no layout space; they are positioned within bounds during layout.
        return UiSize.ZERO;
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        layoutFont = font;
        layoutTheme = theme;
        // Wrapping needs a font, so the font and theme are kept for later relayouts from show and
        // render.
        layoutToasts();
    }

    /** Adds the newest toast at the top; the oldest toasts are dropped beyond the limit. */
    public void show(Toast toast) {
        // Index 0 keeps the newest toast first, so it takes the top slot; a null toast throws.
        activeToasts.add(0, new ActiveToast(Objects.requireNonNull(toast, "toast")));
        while (activeToasts.size() > MAX_TOASTS) {
            // Dropping from the end discards the oldest, and its animation entry is cleared so the
            // transition map keeps nothing for it.
            var removed = activeToasts.remove(activeToasts.size() - 1);
            clearAnimation("toast-opacity-" + removed.id);
        }
        // Lays out at once so the new toast has bounds before the next frame; before the first
        // layout this returns early and bounds stay empty.
        layoutToasts();
    }

    public void info(Component message) {
        show(Toast.info(message));
    }

    public void success(Component message) {
        show(Toast.success(message));
    }

    public void warning(Component message) {
        show(Toast.warning(message));
    }

    public void error(Component message) {
        show(Toast.error(message));
    }

    /**
     * Each call takes one tick off every live toast, stopping at zero, and zero is the expiry that
     * render fades out; without calls, toasts stay until clicked.
     */
    public void tick() {
        if (activeToasts.isEmpty()) {
            return;
        }
        for (ActiveToast active : activeToasts) {
            if (active.remainingTicks > 0) {
                active.remainingTicks--;
            }
        }
    }

    public int size() {
        return activeToasts.size();
    }

    @Override
    public void render(UiContext context) {
        // Reference comparison, so any different font or theme instance rewraps the text before
        // drawing.
        if (layoutFont != context.font() || layoutTheme != context.theme()) {
            layoutFont = context.font();
            layoutTheme = context.theme();
            layoutToasts();
        }
        boolean removedToast = false;
        Iterator<ActiveToast> iterator = activeToasts.iterator();
        while (iterator.hasNext()) {
            var active = iterator.next();
            // Starting from 0.0 makes a new toast fade in toward 1.0; once its ticks hit zero the
            // target becomes 0.0 and it fades out over the theme's transition duration.
            double opacity = animateFrom(context, "toast-opacity-" + active.id,
                    active.remainingTicks > 0 ? 1.0 : 0.0, 0.0);
            // Removal needs both expiry and a finished fade; the iterator is used because the list
            // is changed while it is walked.
            if (active.remainingTicks == 0 && opacity <= 0.0) {
                iterator.remove();
                clearAnimation("toast-opacity-" + active.id);
                removedToast = true;
                continue;
            }
            // Fully transparent toasts, toasts with zero-width bounds and toasts without lines are
            // kept but not drawn.
            if (opacity <= 0.0 || active.bounds.width() == 0 || active.lines.isEmpty()) {
                continue;
            }
            // The card slides in from the right as it fades: opacity 1.0 gives 0 px, 0.5 gives 7
            // px and 0.0 gives 14 px.
            int slide = (int) Math.round((1.0 - opacity) * 14.0);
            // Only the painted rectangle moves; mouseClicked still tests the unshifted bounds.
            Bounds visualBounds = new Bounds(active.bounds.x() + slide, active.bounds.y(),
                    active.bounds.width(), active.bounds.height());
            UiContext visualContext = context.withOpacity(opacity);
            UiPaint.toast(visualContext, visualBounds, accentColor(active.toast.level(), context));
            Insets padding = contentPadding(context.theme());
            // Only x slides, so text rows start from the unshifted top plus padding.
            int textY = active.bounds.y() + padding.top();
            for (int lineIndex = 0; lineIndex < active.lines.size(); lineIndex++) {
                FormattedCharSequence line = active.lines.get(lineIndex);
                UiPaint.text(visualContext, line, visualBounds.x() + padding.left(), textY,
                        context.theme().palette().text(), UiTextStyle.SMALL);
                textY += UiText.height(context.font(), context.theme(), UiTextStyle.SMALL);
                // The gap goes only between lines, which matches the height formula in
                // layoutToasts.
                if (lineIndex < active.lines.size() - 1) {
                    textY += LINE_GAP;
                }
            }
        }
        // Relayout waits until the loop ends, so the remaining toasts move up from the next frame
        // on.
        if (removedToast) {
            layoutToasts();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 dismisses a toast; other buttons pass through.
        if (button != 0) {
            return false;
        }
        // Checked newest first; the first live toast under the cursor expires and then fades out
        // through render instead of vanishing at once.
        for (int index = 0; index < activeToasts.size(); index++) {
            var active = activeToasts.get(index);
            if (active.remainingTicks > 0 && active.bounds.contains(mouseX, mouseY)) {
                active.remainingTicks = 0;
                return true;
            }
        }
        return false;
    }

    private void layoutToasts() {
        // Nothing can be measured until a font and theme are known.
        if (layoutFont == null || layoutTheme == null) {
            return;
        }
        Insets padding = contentPadding(layoutTheme);
        int edge = layoutTheme.tokens().largeGap();
        int gap = layoutTheme.tokens().smallGap();
        float textScale = layoutTheme.tokens().typography().smallScale();
        // Capped at 240 and at the bounds width less both edge margins, never below 0; a width of
        // 200 with edge 8 gives 184.
        int availableWidth = Math.max(0, Math.min(MAX_WIDTH, bounds().width() - edge * 2));
        // Splits run in unscaled font units, so the pixel room is divided by the small-text scale:
        // (184 - 8 - 14 - 2) / 0.75 floors to 213. It is never below 1.
        int textWidth = Math.max(1,
                (int) Math.floor((availableWidth - padding.left() - padding.right() - 2) / textScale));
        int y = bounds().y() + edge;
        int bottom = bounds().bottom() - edge;
        for (var active : activeToasts) {
            // Pixelated skins prefix the level name, as in "WARNING: ", before the message.
            Component message = layoutTheme.skin().pixelated()
                    ? Component.literal(active.toast.level().name() + ": ").append(active.toast.message())
                    : active.toast.message();
            List<FormattedCharSequence> wrapped = layoutFont.split(message, textWidth);
            // An empty message still gets one blank line so the card keeps a height.
            if (wrapped.isEmpty()) {
                wrapped = List.of(FormattedCharSequence.EMPTY);
            }
            int linesShown = Math.min(MAX_LINES, wrapped.size());
            active.lines = List.copyOf(wrapped.subList(0, linesShown));
            int contentWidth = 0;
            for (FormattedCharSequence line : active.lines) {
                // Font widths are unscaled, so they are scaled back to screen pixels here.
                contentWidth = Math.max(contentWidth, Math.round(layoutFont.width(line) * textScale));
            }
            // Width is content plus padding, at least 96 (or all available room if smaller) and at
            // most the available room; with 184 available and content 50 + 22 padding, 72 rises to
            // 96.
            int width = Math.min(availableWidth, Math.max(Math.min(MIN_WIDTH, availableWidth),
                    contentWidth + padding.left() + padding.right()));
            int height = active.lines.size() * UiText.height(layoutFont, layoutTheme, UiTextStyle.SMALL)
                    + Math.max(0, active.lines.size() - 1) * LINE_GAP
                    + padding.top() + padding.bottom();
            // The y cursor is not moved past a hidden toast, so a shorter, older toast below may
            // still fit.
            if (availableWidth == 0 || y + height > bottom) {
                // Toasts that do not fit are hidden.
                active.bounds = Bounds.EMPTY;
                continue;
            }
            // Right-aligned, so each card's right edge sits edge pixels inside the bounds.
            active.bounds = new Bounds(bounds().right() - edge - width, y, width, height);
            y += height + gap;
        }
    }

    /**
     * Used by both layout and render, so text is drawn where the sizes were measured; the left
     * side is widened by the small gap.
     */
    private static Insets contentPadding(UiTheme theme) {
        Insets padding = theme.tokens().cardPadding();
        return new Insets(padding.top(), padding.right(), padding.bottom(), padding.left() + theme.tokens().smallGap());
    }

    /**
     * The switch covers all four levels and picks the palette colour passed to UiPaint.toast.
     */
    private static int accentColor(Toast.Level level, UiContext context) {
        return switch (level) {
            case INFO -> context.theme().palette().accent();
            case SUCCESS -> context.theme().palette().success();
            case WARNING -> context.theme().palette().warning();
            case ERROR -> context.theme().palette().error();
        };
    }

    /** Mutable per-toast render state. */
    private static final class ActiveToast {
        private final long id = NEXT_TOAST_ID.incrementAndGet();
        private final Toast toast;
        /**
         * Starts at the toast's duration; zero means expired, and a duration of 0 removes the
         * toast on its first render.
         */
        private int remainingTicks;
        /**
         * Empty until laid out, and reset to empty whenever the toast does not fit.
         */
        private Bounds bounds = Bounds.EMPTY;
        private List<FormattedCharSequence> lines = List.of();

        private ActiveToast(Toast toast) {
            this.toast = toast;
            this.remainingTicks = toast.durationTicks();
        }
    }
}
