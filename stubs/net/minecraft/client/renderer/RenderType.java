// Stand-in for the game's render types: only names the layer a fill goes to; all layers paint alike here.
package net.minecraft.client.renderer;

public final class RenderType {
	private static final RenderType GUI_OVERLAY = new RenderType();
	private static final RenderType GUI_TEXT_HIGHLIGHT = new RenderType();

	private RenderType() {
	}

	public static RenderType guiOverlay() {
		return GUI_OVERLAY;
	}

	public static RenderType guiTextHighlight() {
		return GUI_TEXT_HIGHLIGHT;
	}
}
