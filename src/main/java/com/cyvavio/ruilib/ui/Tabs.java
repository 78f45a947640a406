/*
 * Hosts several content components but lays out, renders and routes input to only the selected
 * one, drawing the tab headers either as a top strip of text labels or as a narrow side rail of
 * icons. Layout computes the header geometry (strip height and tab widths, or per-tab rail
 * bounds), and rendering, hit testing and clicks reuse it, so they depend on layout having run
 * first. The font and theme from the last layout are cached so selection or placement changes can
 * relayout immediately. Mouse clicks and arrow keys both go through select, which notifies the
 * selection listener.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Tab host; only the selected tab's content is laid out and rendered. Tabs sit on a top strip or a side rail. */
public final class Tabs extends UiContainer {
    /**
     * Icon is null for tabs added without one; the side rail then falls back to a glyph of the
     * title's first character.
     */
    private record Tab(Component title, UiIcon icon, UiComponent content) {}

    public enum Placement { TOP, LEFT, RIGHT }

    private Placement placement = Placement.TOP;
    /**
     * One header rectangle per tab for side placement, rebuilt on each side layout and read by
     * render, hitTest, mouseClicked and tooltipAt.
     */
    private Bounds[] sideBounds = new Bounds[0];

    public Tabs setPlacement(Placement placement) {
        this.placement = Objects.requireNonNull(placement);
        // Relayout happens only once a layout has run and cached a font; before that, the next
        // layout picks the placement up.
        if (lastFont != null) layoutChildren(lastFont, lastTheme);
        return this;
    }

    public Tabs addTab(Component title, UiIcon icon, UiComponent content) {
        addTab(title, content);
        // Reuses the plain overload for null checks and child registration, then swaps in a record
        // carrying the icon.
        tabs.set(tabs.size() - 1, new Tab(title, icon, content));
        return this;
    }

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Starts at 0, so the first added tab is selected without a select call.
     */
    private int selectedIndex;
    /**
     * Header strip height for top placement, clamped to the component height during layout.
     */
    private int stripHeight;
    private int[] tabWidths = new int[0];
    private Alignment tabAlignment = Alignment.START;
    /**
     * Null until the first layout; select and setPlacement use this to decide whether a relayout
     * is possible.
     */
    private Font lastFont;
    private UiTheme lastTheme;
    private IntConsumer onSelectionChanged = index -> {
    };

    public Tabs addTab(Component title, UiComponent content) {
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(content, "content");
        super.add(content);
        tabs.add(new Tab(title, null, content));
        return this;
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public Tabs setTabAlignment(Alignment alignment) {
        tabAlignment = Objects.requireNonNull(alignment, "alignment");
        return this;
    }

    public void setOnSelectionChanged(IntConsumer listener) {
        onSelectionChanged = Objects.requireNonNull(listener, "listener");
    }

    public void select(int index) {
        if (index < 0 || index >= tabs.size()) {
            throw new IndexOutOfBoundsException("tab index: " + index);
        }
        // Reselecting the current tab neither relayouts nor notifies the listener.
        if (selectedIndex == index) return;
        selectedIndex = index;
        if (lastFont != null) {
            layoutChildren(lastFont, lastTheme);
        }
        onSelectionChanged.accept(index);
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
        // The side rail reserves 28 pixels beside the content and needs 26 pixels of height per
        // tab; with 3 tabs the height is at least 78.
        if (placement != Placement.TOP) {
            UiSize child = tabs.isEmpty() ? UiSize.ZERO : tabs.get(selectedIndex).content().measure(font, theme, Math.max(0, maxWidth - 28), maxHeight);
            return new UiSize(child.width() + 28, Math.max(child.height(), tabs.size() * 26)).constrain(maxWidth, maxHeight);
        }
        int stripWidth = 0;
        // The strip is the text height plus 8 padding, but never under 16 pixels; each tab is its
        // title width plus 16.
        int stripHeight = Math.max(UiText.height(font, theme) + 8, 16);
        for (Tab tab : tabs) {
            stripWidth += UiText.width(font, tab.title(), theme) + 16;
        }
        UiSize contentSize = tabs.isEmpty()
            ? UiSize.ZERO
            : tabs.get(selectedIndex).content().measure(font, theme, maxWidth, Math.max(0, maxHeight - stripHeight));
        return new UiSize(Math.max(stripWidth, contentSize.width()), stripHeight + contentSize.height())
            .constrain(maxWidth, maxHeight);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        lastFont = font;
        lastTheme = theme;
        if (tabs.isEmpty()) return;
        if (placement != Placement.TOP) {
            // Rail width is capped by the component width so very narrow bounds do not produce
            // negative content width.
            int strip = Math.min(28, bounds().width());
            int contentX = bounds().x() + (placement == Placement.LEFT ? strip : 0);
            Bounds content = new Bounds(contentX, bounds().y(), Math.max(0, bounds().width() - strip), bounds().height());
            sideBounds = new Bounds[tabs.size()];
            for (int i = 0; i < tabs.size(); i++) {
                // The selected tab is 28 wide and the others 24; on the left rail they are
                // right-aligned against the content, so unselected tabs appear inset by 4 pixels.
                int w = Math.min(strip, i == selectedIndex ? 28 : 24);
                int y = bounds().y() + i * 26;
                int x = placement == Placement.RIGHT ? bounds().right() - strip : bounds().x() + strip - w;
                // Tabs past the bottom edge get zero height, which render then skips.
                sideBounds[i] = new Bounds(x, y, w, Math.min(24, Math.max(0, bounds().bottom() - y)));
                // Hidden tabs are laid out into empty bounds so stale geometry from an earlier
                // selection cannot be hit or drawn.
                tabs.get(i).content().layout(font, theme, i == selectedIndex ? content : Bounds.EMPTY);
            }
            return;
        }
        stripHeight = Math.min(bounds().height(), Math.max(UiText.height(font, theme) + 8, 16));
        tabWidths = new int[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            tabWidths[i] = UiText.width(font, tabs.get(i).title(), theme) + 16;
        }
        UiComponent active = tabs.get(selectedIndex).content();
        active.layout(font, theme, new Bounds(bounds().x(), bounds().y() + stripHeight, bounds().width(),
            Math.max(0, bounds().height() - stripHeight)));
        for (int i = 0; i < tabs.size(); i++) {
            if (i != selectedIndex) {
                tabs.get(i).content().layout(font, theme, Bounds.EMPTY);
            }
        }
    }

    @Override
    public void render(UiContext context) {
        if (tabs.isEmpty()) return;
        if (placement != Placement.TOP) {
            // Side-placement content is drawn before the rail, while top placement draws content
            // after the strip.
            tabs.get(selectedIndex).content().render(context);
            for (int i = 0; i < tabs.size(); i++) {
                Bounds b = sideBounds[i];
                if (b.height() == 0) {
                    continue;
                }
                boolean selected = i == selectedIndex;
                UiPaint.tab(context, b, selected ? 1.0 : 0.0, selected && isFocused() ? 1.0 : 0.0);
                if (selected && context.theme().skin().pixelated()) {
                    int edge = placement == Placement.RIGHT ? b.x() : b.right() - 2;
                    UiPaint.rect(context, new Bounds(edge, b.y() + 2, 2, Math.max(0, b.height() - 4)), context.theme().palette().buttonPressed());
                }
                UiIcon icon = tabs.get(i).icon() == null
                    ? UiIcon.glyph(Component.literal(tabs.get(i).title().getString().isEmpty() ? "?" : tabs.get(i).title().getString().substring(0, 1)))
                    : tabs.get(i).icon();
                icon.render(context, b.centerX() - icon.width(context.font(), context.theme()) / 2,
                    b.centerY() - icon.height(context.font(), context.theme()) / 2,
                    context.theme().skin().buttonText(context.theme(), isEnabled(), selected));
            }
            return;
        }

        int x = bounds().x() + tabStripOffset();
        for (int i = 0; i < tabs.size(); i++) {
            Component title = tabs.get(i).title();
            // Each tab is clipped to the space left on the right; once none remains the loop stops
            // and later tabs are not drawn.
            int width = Math.min(bounds().right() - x, tabWidths[i]);
            if (width <= 0) break;
            Bounds tabBounds = new Bounds(x, bounds().y(), width, stripHeight);
            boolean selected = i == selectedIndex;
            // Animation keys are per index, so each tab fades its selection and focus state
            // independently.
            double selectedProgress = animate(context, "selected-tab-" + i, selected ? 1.0 : 0.0);
            double focusProgress = animate(context, "focus-tab-" + i, selected && isFocused() ? 1.0 : 0.0);
            UiPaint.tab(context, tabBounds, selectedProgress, focusProgress,
                i == 0, i == tabs.size() - 1 || x + width >= bounds().right());
            UiPaint.textCentered(context, title, tabBounds.centerX(),
                tabBounds.centerY() - UiText.height(context) / 2,
                context.theme().skin().pixelated()
                    ? context.theme().skin().buttonText(context.theme(), isEnabled(), selected)
                    : UiPaint.mixColor(context.theme().palette().mutedText(), context.theme().palette().text(), selectedProgress));
            x += width;
        }
        tabs.get(selectedIndex).content().render(context);
    }

    @Override
    public UiComponent hitTest(double x, double y) {
        if (!isEnabled() || !bounds().contains(x, y) || tabs.isEmpty()) return null;
        if (placement != Placement.TOP) {
            for (Bounds b : sideBounds) if (b.contains(x, y)) return this;
            return tabs.get(selectedIndex).content().hitTest(x, y);
        }
        // Any point in the header strip belongs to the tab host itself, not to the content below
        // it.
        if (y < bounds().y() + stripHeight) return this;
        return tabs.get(selectedIndex).content().hitTest(x, y);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isEnabled() || button != 0 || tabs.isEmpty()) {
            return false;
        }
        if (placement != Placement.TOP) {
            // Clicks on a rail tab select it and take keyboard focus so arrow keys work next.
            for (int i = 0; i < sideBounds.length; i++) if (sideBounds[i].contains(mouseX, mouseY)) { select(i); setFocused(true); return true; }
            return false;
        }
        if (mouseY >= bounds().y() + stripHeight) {
            return false;
        }
        int x = bounds().x() + tabStripOffset();
        for (int i = 0; i < tabs.size(); i++) {
            int width = tabWidths[i];
            // Uses the unclipped tab widths, matching the ranges render draws until clipping
            // begins.
            if (mouseX >= x && mouseX < x + width) {
                select(i);
                setFocused(true);
                return true;
            }
            x += width;
        }
        // A click inside the strip that misses every tab is still reported as handled.
        return true;
    }

    private int tabStripOffset() {
        if (tabAlignment != Alignment.CENTER && tabAlignment != Alignment.END) {
            return 0;
        }
        int stripWidth = 0;
        for (int width : tabWidths) {
            stripWidth += width;
        }
        // Example: width 200 with tabs of 60 and 60 gives an offset of 40 centred, 80 at the end.
        // When the tabs overflow, the offset is 0.
        return Math.max(0, (bounds().width() - stripWidth) / (tabAlignment == Alignment.END ? 1 : 2));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEnabled() || !isFocused() || tabs.size() < 2) {
            return false;
        }
        // Top placement uses left and right arrows, side placement up and down; both wrap, so with
        // 3 tabs moving back from index 0 selects index 2.
        if (keyCode == (placement == Placement.TOP ? GLFW.GLFW_KEY_LEFT : GLFW.GLFW_KEY_UP)) {
            select((selectedIndex - 1 + tabs.size()) % tabs.size());
            return true;
        }
        if (keyCode == (placement == Placement.TOP ? GLFW.GLFW_KEY_RIGHT : GLFW.GLFW_KEY_DOWN)) {
            select((selectedIndex + 1) % tabs.size());
            return true;
        }
        return false;
    }

    @Override
    public void visitFocusable(Consumer<UiComponent> visitor) {
        if (!isEnabled()) return;
        // The host is focusable only with at least two tabs, matching isFocusable, and comes
        // before the selected content's focusables.
        if (tabs.size() > 1) {
            visitor.accept(this);
        }
        if (!tabs.isEmpty()) {
            tabs.get(selectedIndex).content().visitFocusable(visitor);
        }
    }

    @Override
    public Tooltip tooltipAt(double x, double y) {
        // Rail tabs show only icons, so hovering one shows its title as the tooltip.
        if (placement != Placement.TOP) for (int i = 0; i < sideBounds.length; i++) if (sideBounds[i].contains(x, y)) return Tooltip.of(tabs.get(i).title());
        return super.tooltipAt(x, y);
    }
    @Override
    public Tooltip tooltip() {
        // While focused, the tooltip names the selected tab.
        return isFocused() && !tabs.isEmpty() ? Tooltip.of(tabs.get(selectedIndex).title()) : super.tooltip();
    }

    @Override
    public boolean isFocusable() {
        return tabs.size() > 1;
    }
}
