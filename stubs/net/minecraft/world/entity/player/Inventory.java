// Stand-in for the player's inventory: 36 main and hotbar slots, 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
	public Inventory() {
		super(41);
	}
}
