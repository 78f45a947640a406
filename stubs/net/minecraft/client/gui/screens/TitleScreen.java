// Stand-in for the game's title screen, where the client starts: its one button puts the player in
// a world (none is drawn) with a few stacks in the inventory.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TitleScreen extends Screen {
	public TitleScreen() {
		super(Component.literal("Stand-in game client"));
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(Component.literal("Singleplayer"), button -> joinWorld())
				.bounds(width / 2 - 100, height / 2, 200, 20).build());
	}

	private void joinWorld() {
		LocalPlayer player = new LocalPlayer();
		Inventory inventory = player.getInventory();
		inventory.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
		inventory.setItem(1, new ItemStack(Items.BREAD, 16));
		inventory.setItem(9, new ItemStack(Items.DIAMOND, 32));
		inventory.setItem(10, new ItemStack(Items.IRON_INGOT, 12));
		inventory.setItem(11, new ItemStack(Items.EMERALD, 5));
		inventory.setItem(18, new ItemStack(Items.STONE, 64));
		Minecraft.getInstance().player = player;
		Minecraft.getInstance().setScreen(null);
	}

	/** Escape does not leave the title screen. */
	@Override
	public void onClose() {
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		graphics.drawString(font, title, (width - font.width(title)) / 2, height / 2 - 30, 0xFFFFFFFF, true);
	}
}
