// Stand-in for the game's GuiGraphics: paints into a BufferedImage with Java2D, GUI coordinates
// times the GUI scale. Textures and items are drawn as plain placeholders, not the game's art.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * fill(RenderType, ...) below ignores the render type and draws a plain fill, whereas the game
 * uses the type to pick how the quad is rendered.
 */
public class GuiGraphics {
	private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
	private static final Font ITEM_FONT = new Font();
	private final Graphics2D g;
	private final int guiScale;
	private final PoseStack pose = new PoseStack();
	private final Deque<Shape> scissors = new ArrayDeque<>();
	private float[] tint = {1f, 1f, 1f, 1f};

	public GuiGraphics(BufferedImage image, int guiScale) {
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		this.guiScale = guiScale;
	}

	public PoseStack pose() {
		return pose;
	}

	private void prepare(int color) {
		AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
		transform.concatenate(pose.last());
		g.setTransform(new AffineTransform());
		g.setClip(scissors.peek());
		g.setTransform(transform);
		int a = Math.round((color >>> 24) * tint[3]);
		g.setColor(new Color(Math.round(((color >> 16) & 0xff) * tint[0]), Math.round(((color >> 8) & 0xff) * tint[1]),
				Math.round((color & 0xff) * tint[2]), a));
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		prepare(color);
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
		fill(x1, y1, x2, y2, color);
	}

	public void renderOutline(int x, int y, int width, int height, int color) {
		fill(x, y, x + width, y + 1, color);
		fill(x, y + height - 1, x + width, y + height, color);
		fill(x, y + 1, x + 1, y + height - 1, color);
		fill(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
		// As in the game, a colour with (almost) no alpha is drawn opaque.
		if ((color & 0xFC000000) == 0) color |= 0xFF000000;
		if (shadow) glyphs(font, text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
		glyphs(font, text, x, y, color);
		return x + font.width(text);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
		return drawString(font, text.getString(), x, y, color, shadow);
	}

	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		return drawString(font, text.text(), x, y, color, shadow);
	}

	private void glyphs(Font font, String text, int x, int y, int color) {
		prepare(color);
		g.setFont(GLYPHS);
		int cursor = x;
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int codePoint = text.codePointAt(i);
			g.drawString(new String(Character.toChars(codePoint)), cursor, y + 7);
			cursor += font.width(codePoint);
		}
	}

	/** Clips later drawing to the rectangle (in the current pose), inside any enclosing clip. */
	public void enableScissor(int x1, int y1, int x2, int y2) {
		AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
		transform.concatenate(pose.last());
		Rectangle rect = transform.createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
		Shape outer = scissors.peek();
		scissors.push(outer == null ? rect : rect.intersection(outer.getBounds()));
	}

	public void disableScissor() {
		scissors.pop();
	}

	public void setColor(float red, float green, float blue, float alpha) {
		tint = new float[] {red, green, blue, alpha};
	}

	/** Placeholder for a texture region: a grey rectangle of its size, tinted by setColor. */
	public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		fill(x, y, x + width, y + height, 0xFFA0A0A0);
	}

	/** Placeholder for an item: a 16x16 square in a colour of its id, with the name's initial. */
	public void renderItem(ItemStack stack, int x, int y) {
		if (stack.isEmpty()) return;
		String name = stack.getHoverName().getString();
		fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (stack.getItem().toString().hashCode() & 0x7F7F7F) + 0x404040);
		renderOutline(x + 1, y + 1, 14, 14, 0xFF202020);
		drawString(ITEM_FONT, name.substring(0, 1), x + 5, y + 4, 0xFFFFFFFF, true);
	}

	/**
	 * Only the stack count is drawn; the game also draws the durability bar and the cooldown
	 * overlay here.
	 */
	public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
		if (stack.getCount() == 1 || stack.isEmpty()) return;
		String count = String.valueOf(stack.getCount());
		drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
	}

	public void renderTooltip(Font font, ItemStack stack, int x, int y) {
		renderTooltip(font, List.of(stack.getHoverName()), x, y);
	}

	/** A dark box with one line of text a row, beside the pointer. */
	public void renderTooltip(Font font, List<Component> lines, int x, int y) {
		int width = lines.stream().mapToInt(font::width).max().orElse(0);
		int left = x + 12;
		int top = y - 12;
		fill(left - 3, top - 3, left + width + 3, top + lines.size() * 10 + 1, 0xF0100010);
		renderOutline(left - 3, top - 3, width + 6, lines.size() * 10 + 4, 0xFF5000FF);
		for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), left, top + i * 10, 0xFFFFFFFF, true);
	}

	/**
	 * This runs the drawing and nothing more, while the game also flushes its batched drawing
	 * before and after the call.
	 */
	public void drawManaged(Runnable drawing) {
		drawing.run();
	}
}
