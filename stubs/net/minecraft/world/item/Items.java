// Stand-in for the game's item list: the items that the mod's code and shipped layouts name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
	public static final Item AIR = register("air", "Air");
	public static final Item STONE = register("stone", "Stone");
	public static final Item IRON_INGOT = register("iron_ingot", "Iron Ingot");
	public static final Item DIAMOND = register("diamond", "Diamond");
	public static final Item EMERALD = register("emerald", "Emerald");
	public static final Item BREAD = register("bread", "Bread");
	public static final Item DIAMOND_SWORD = register("diamond_sword", "Diamond Sword");
	public static final Item MUSIC_DISC_PIGSTEP = register("music_disc_pigstep", "Music Disc");

	private Items() {
	}

	/** Runs the registrations above. */
	public static void bootstrap() {
	}

	private static Item register(String id, String name) {
		return BuiltInRegistries.ITEM.register(id, new Item(name));
	}
}
