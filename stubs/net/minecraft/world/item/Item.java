// Stand-in for the game's Item: a display name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
	private final String name;

	public Item(String name) {
		this.name = name;
	}

	public Component getName(ItemStack stack) {
		return Component.literal(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
