// Stand-in for the game's ItemStack: an item and a count; a count of 0 or air is empty.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	private final Item item;
	private int count;

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == Items.AIR || count <= 0;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public Component getHoverName() {
		return item.getName(this);
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count);
	}

	public static boolean matches(ItemStack first, ItemStack second) {
		// Only item and count are compared here, while the game's matches also needs equal data
		// components.
		return first.getItem() == second.getItem() && first.getCount() == second.getCount();
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
