/*
 * Static helpers that wrap Minecraft GUI calls, so screens use one place for tinted icons,
 * outlines, scroll forwarding and resource ids.
 */
package com.cyvavio.ruilib.platform;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;

public final class UiPlatform {
	private UiPlatform() {
	}

	public static void icon(GuiGraphics g, ResourceLocation texture, int x, int y, int u, int v, int w, int h, int tw, int th, int color) {
		// Unpacks ARGB: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255.
		g.setColor(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f, (color >>> 24) / 255f);
		try {
			g.blit(texture, x, y, u, v, w, h, tw, th);
		} finally {
			// Resetting in finally keeps the tint from leaking into later draws, even if the blit
			// throws.
			g.setColor(1f, 1f, 1f, 1f);
		}
	}

	public static void tickEditor(EditBox editor) {
	}

	public static boolean scroll(UiPlatformScreen screen, double x, double y, double delta) {
		// Forwards only vertical scroll; the horizontal amount is always 0.
		return screen.mouseScrolled(x, y, 0, delta);
	}

	public static ResourceLocation id(String namespace, String path) {
		return ResourceLocation.fromNamespaceAndPath(namespace, path);
	}

	public static void outline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
		graphics.renderOutline(x, y, width, height, color);
	}
}
