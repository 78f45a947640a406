/*
 * Places each child at a fixed rectangle given relative to the container's own top-left corner,
 * kept in an identity map beside the inherited child list. Children must be added through addAt,
 * because the plain add always throws, and remove drops both the placement and the child. Layout
 * shifts each stored placement by the container's current x and y and passes its width and height
 * unchanged. The container reports zero intrinsic size whatever its children are.
 */
package com.cyvavio.ruilib.ui;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.Font;

/**
 * Explicit-placement container. Placements are relative to this container's bounds.
 */
public final class AbsoluteLayout extends UiContainer {

    /**
     * Keyed by identity, so two distinct components that compare equal still keep separate
     * placements.
     */
    private final Map<UiComponent, Bounds> placements = new IdentityHashMap<>();

    @Override
    public <T extends UiComponent> T add(T child) {
        throw new UnsupportedOperationException("Use addAt(component, bounds) with AbsoluteLayout");
    }

    public <T extends UiComponent> T addAt(T child, Bounds placement) {
        Objects.requireNonNull(placement, "placement");
        // The child is registered with the base container before its placement is stored, so if
        // that call throws, no placement is left behind.
        super.add(child);
        placements.put(child, placement);
        return child;
    }

    public void setPlacement(UiComponent child, Bounds placement) {
        if (!placements.containsKey(child)) throw new IllegalArgumentException("Component is not a child of this AbsoluteLayout");
        placements.put(child, Objects.requireNonNull(placement, "placement"));
    }

    public Bounds placementOf(UiComponent child) { return placements.get(child); }

    @Override
    public boolean remove(UiComponent child) {
        placements.remove(child);
        return super.remove(child);
    }

    @Override
    protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) { return UiSize.ZERO; }

    @Override
    protected void layoutChildren(Font font, UiTheme theme) {
        for (UiComponent child : children()) {
            Bounds placed = placements.get(child);
            // A child with no placement is not laid out here.
            if (placed == null) continue;
            // Example: a container at (10,20) with placement (5,5,30,12) gives the child bounds
            // (15,25,30,12).
            child.layout(font, theme, new Bounds(
                    bounds().x() + placed.x(), bounds().y() + placed.y(), placed.width(), placed.height()));
        }
    }
}
