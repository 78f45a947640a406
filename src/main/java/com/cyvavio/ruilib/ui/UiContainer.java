/*
 * Holds an ordered child list and passes rendering, component visits, hit testing, scrolling and
 * focus visits through it. Rendering and visits follow insertion order, while hit tests and
 * scrolls go from last child to first, so the child drawn last wins. add rejects null, the
 * container itself, any of its ancestors (which would form a cycle) and duplicates. Subclasses do
 * their own child layout and can use measureChildren to total child sizes along one axis.
 */
package com.cyvavio.ruilib.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;

/** A component with owned children and shared event/layout traversal. */
public abstract class UiContainer extends UiComponent {
    private final List<UiComponent> children = new ArrayList<>();

    public <T extends UiComponent> T add(T child) {
        Objects.requireNonNull(child, "child");
        // containsDescendant searches the child's subtree for this container; if A holds B, then
        // B.add(A) finds B under A and throws.
        if (child == this || containsDescendant(child, this)) {
            throw new IllegalArgumentException("Adding this component would create a UI cycle");
        }
        // Duplicates are found with equals, which is identity unless a subclass overrides it.
        if (children.contains(child)) {
            throw new IllegalArgumentException("A component can only appear once in a container");
        }
        children.add(child);
        return child;
    }

    /**
     * Depth-first recursion, which ends because add never lets a cycle form.
     */
    private static boolean containsDescendant(UiComponent root, UiComponent target) {
        if (root == target) {
            return true;
        }
        if (root instanceof UiContainer container) {
            for (UiComponent child : container.children) {
                if (containsDescendant(child, target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean remove(UiComponent child) {
        // Returns false when the child was not present.
        return children.remove(child);
    }

    public List<UiComponent> children() {
        // Read-only view that still reflects later add and remove calls.
        return Collections.unmodifiableList(children);
    }

    @Override
    public void visitComponents(Consumer<UiComponent> visitor) {
        visitor.accept(this);
        for (UiComponent child : children) {
            child.visitComponents(visitor);
        }
    }

    @Override
    public void render(UiContext context) {
        for (UiComponent child : children) {
            child.render(context);
        }
    }

    @Override
    public UiComponent inspectionHitTest(double x, double y) {
        // Unlike hitTest, enabled state is ignored, so disabled subtrees stay inspectable;
        // children overflowing the bounds are not reached.
        if (!bounds().contains(x, y)) {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            UiComponent hit = children.get(i).inspectionHitTest(x, y);
            if (hit != null) {
                return hit;
            }
        }
        // With no child hit, the container itself is the answer.
        return this;
    }

    @Override
    public UiComponent hitTest(double mouseX, double mouseY) {
        // A disabled container blocks every descendant.
        if (!isEnabled() || !bounds().contains(mouseX, mouseY)) {
            return null;
        }
        for (int index = children.size() - 1; index >= 0; index--) {
            UiComponent hit = children.get(index).hitTest(mouseX, mouseY);
            if (hit != null) {
                return hit;
            }
        }
        // Returns null rather than this, so empty container area never becomes an input target.
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isEnabled() || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        // The child drawn last gets the scroll first, and the first one that consumes it stops the
        // search.
        for (int index = children.size() - 1; index >= 0; index--) {
            if (children.get(index).mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void visitFocusable(Consumer<UiComponent> visitor) {
        // A disabled container hides all descendants from focus, and the container itself is never
        // visited.
        if (!isEnabled()) {
            return;
        }
        for (UiComponent child : children) {
            child.visitFocusable(visitor);
        }
    }

    /**
     * Horizontal children of 30x10 and 40x20 with gap 4 give 74x20 before the limits are applied.
     */
    protected UiSize measureChildren(Font font, UiTheme theme, int maxWidth, int maxHeight, int gap,
            boolean horizontal) {
        int primary = 0;
        int cross = 0;
        for (UiComponent child : children) {
            // Each child is measured against the full limits, not the room left after earlier
            // children.
            UiSize size = child.measure(font, theme, maxWidth, maxHeight);
            primary += horizontal ? size.width() : size.height();
            cross = Math.max(cross, horizontal ? size.height() : size.width());
        }
        if (children.size() > 1) {
            primary += gap * (children.size() - 1);
        }
        return (horizontal ? new UiSize(primary, cross) : new UiSize(cross, primary))
                .constrain(maxWidth, maxHeight);
    }

    /**
     * Changes through this list skip the cycle and duplicate checks in add.
     */
    protected List<UiComponent> mutableChildren() {
        return children;
    }
}
