/*
 * Adds item stacks to the grid as clickable cards, each tied to its insertion index and a private
 * copy of the stack. All cards report clicks to one shared handler as an (index, fresh copy) pair.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Grid specialised for {@link ItemStack} instances rendered as {@link ItemCard}s. */
public final class ItemGrid extends Grid {
    private final BiConsumer<Integer, ItemStack> onItemClicked;

    public ItemGrid(int columns) {
        // When no handler is given, clicks are accepted and then dropped.
        this(columns, 0, (index, stack) -> {});
    }

    public ItemGrid(int columns, int gap) {
        this(columns, gap, (index, stack) -> {});
    }

    public ItemGrid(int columns, int gap,
            BiConsumer<Integer, ItemStack> onItemClicked) {
        super(columns, gap);
        this.onItemClicked = Objects.requireNonNull(onItemClicked, "onItemClicked");
    }

    public ItemCard addItem(ItemStack stack) {
        Objects.requireNonNull(stack, "stack");

        // The index is the child count before this card is added, so the first item gets 0. It is
        // fixed when the card is added.
        int index = children().size();
        ItemStack snapshot = stack.copy();

        ItemCard card = new ItemCard(
                snapshot,
                snapshot.getHoverName(),
                () -> onItemClicked.accept(index, snapshot.copy())
        );

        return add(card);
    }

    public ItemCard addItem(ItemStack stack, Component label) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(label, "label");

        int index = children().size();

        ItemStack snapshot = stack.copy();

        ItemCard card = new ItemCard(
                snapshot,
                label,
                () -> onItemClicked.accept(index, snapshot.copy())
        );

        return add(card);
    }
}
