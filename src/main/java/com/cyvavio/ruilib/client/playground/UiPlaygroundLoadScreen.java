/*
 * Shows a pick list of layouts, built-ins first and then saved ones, and asks the editor screen to
 * load the chosen one. The constructor builds the entries and picks the starting selection, and
 * init sizes the list area from the window. Render draws the rows from scrollOffset, clipped to
 * that area. Clicks, arrow keys and the wheel move selectedLayout and scrollOffset. Loading
 * returns to the editor on success; on failure it stays here and shows the editor's load status in
 * the shared error field.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.platform.UiPlatform;
import com.cyvavio.ruilib.platform.UiPlatformScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

final class UiPlaygroundLoadScreen extends UiPlatformScreen {
	private static final int ROW_HEIGHT = 22;
	private final UiPlaygroundScreen editor;
	/**
	 * Immutable snapshot: built-in entries first, then saved names in the order they were listed.
	 */
	private List<LoadEntry> layouts = List.of();
	private LoadEntry selectedLayout;
	/**
	 * Set when listing saved layouts fails or when a load fails; render shows it.
	 */
	private String error;
	/**
	 * Index of the first visible row; the scroll handler keeps it between 0 and size minus visible
	 * rows.
	 */
	private int scrollOffset;
	private int listTop;
	private int listBottom;
	private Button loadButton;

	/**
	 * preferredSelection is only matched against saved entries; with no match the first built-in
	 * stays selected, or nothing if there are no built-ins.
	 */
	UiPlaygroundLoadScreen(UiPlaygroundScreen editor, String preferredSelection) {
		super(Component.literal("Load UI Layout"));
		this.editor = editor;
		List<LoadEntry> entries = new ArrayList<>();
		UiPlaygroundScreen.builtInLayouts().forEach(layout ->
				entries.add(new LoadEntry(layout.id(), layout.label(), true))
		);
		// Assigned before the try, so the built-ins stay listed and selectable if listing saved
		// names throws.
		layouts = List.copyOf(entries);
		if (!layouts.isEmpty()) {
			selectedLayout = layouts.get(0);
		}
		try {
			UiPlaygroundScreen.savedLayoutNames().forEach(name ->
					entries.add(new LoadEntry(name, "Saved — " + name, false))
			);
			layouts = List.copyOf(entries);
			selectedLayout = layouts.stream()
					.filter(entry -> !entry.builtIn() && entry.id().equals(preferredSelection))
					.findFirst()
					.orElse(selectedLayout);
		} catch (IOException exception) {
			// After this, layouts holds only the built-ins.
			error = "Could not list layouts: " + message(exception);
		}
	}

	@Override
	protected void init() {
		listTop = 46;
		// Keeps room for at least one row on short windows: height 100 gives max(68, 42) = 68.
		listBottom = Math.max(listTop + ROW_HEIGHT, height - 58);
		loadButton = addRenderableWidget(Button.builder(Component.literal("Load"), button -> loadSelected())
				.bounds(width / 2 - 96, height - 28, 92, 20)
				.build());
		// Load stays disabled until something is selected.
		loadButton.active = selectedLayout != null;
		addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> returnToEditor())
				.bounds(width / 2 + 4, height - 28, 92, 20)
				.build());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(graphics, mouseX, mouseY, partialTick);
		String heading = "Load UI Layout";
		graphics.drawString(font, heading, width / 2 - font.width(heading) / 2, 18, 0xFFFFFFFF, false);
		graphics.drawString(font, "Select a saved layout", 12, 34, 0xFFADB7C5, false);

		int visibleRows = visibleRows();
		// The scissor clips a partly visible last row to the list area.
		graphics.enableScissor(8, listTop, width - 8, listBottom);
		for (int row = 0; row < visibleRows; row++) {
			int index = scrollOffset + row;
			if (index >= layouts.size()) {
				break;
			}
			int y = listTop + row * ROW_HEIGHT;
			LoadEntry entry = layouts.get(index);
			// Record equality compares id, label and builtIn, so a saved entry sharing a
			// built-in's id is not highlighted with it.
			boolean selected = entry.equals(selectedLayout);
			boolean hovered = mouseX >= 8 && mouseX < width - 8 && mouseY >= y && mouseY < y + ROW_HEIGHT;
			int background = selected ? 0xFF344D65 : (hovered ? 0xFF2A3542 : 0xFF202832);
			graphics.fill(8, y, width - 8, y + ROW_HEIGHT - 1, background);
			UiPlatform.outline(graphics, 8, y, width - 16, ROW_HEIGHT - 1, selected ? 0xFF67B7F7 : 0xFF35404D);
			graphics.drawString(font, entry.label() + (entry.builtIn() ? "" : ".json"), 16, y + 6, 0xFFF0F3F7, false);
		}
		graphics.disableScissor();

		// With an empty list the message takes the list's place; otherwise an error is drawn below
		// the list.
		if (layouts.isEmpty()) {
			String message = error == null ? "No saved layouts yet. Save a layout from the editor first." : error;
			graphics.drawString(font, message, 12, listTop + 8, 0xFFFFAA88, false);
		} else if (error != null) {
			graphics.drawString(font, error, 12, height - 44, 0xFFFFAA88, false);
		}
		// Widgets are drawn after the list so the buttons sit on top.
		renderables.forEach(renderable -> renderable.render(graphics, mouseX, mouseY, partialTick));
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button == 0 && mouseX >= 8 && mouseX < width - 8 && mouseY >= listTop && mouseY < listBottom) {
			// Example: mouseY 80 with listTop 46 gives (34) / 22 = row 1.
			int row = (int) (mouseY - listTop) / ROW_HEIGHT;
			int index = scrollOffset + row;
			if (index >= 0 && index < layouts.size() && listTop + row * ROW_HEIGHT < listBottom) {
				selectedLayout = layouts.get(index);
				if (loadButton != null) {
					loadButton.active = true;
				}
			}
			// Clicks inside the list area are consumed even when they land below the last entry.
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (mouseX >= 8 && mouseX < width - 8 && mouseY >= listTop && mouseY < listBottom) {
			int maxOffset = Math.max(0, layouts.size() - visibleRows());
			// Each wheel notch moves one row; a positive scrollY lowers the offset toward the top.
			// With 10 entries and 4 visible rows, the offset stays within 0..6.
			scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(scrollY)));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			returnToEditor();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ENTER && selectedLayout != null) {
			loadSelected();
			return true;
		}
		if ((keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) && !layouts.isEmpty()) {
			// indexOf gives -1 with no selection, so Down selects the first entry and Up clamps
			// from -2 to 0.
			int index = layouts.indexOf(selectedLayout);
			index += keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1;
			index = Math.max(0, Math.min(layouts.size() - 1, index));
			selectedLayout = layouts.get(index);
			ensureSelectedVisible(index);
			if (loadButton != null) {
				loadButton.active = true;
			}
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		return true;
	}

	/**
	 * Built-in and saved entries use different editor loaders; a false result keeps this screen
	 * open.
	 */
	private void loadSelected() {
		if (selectedLayout != null && (selectedLayout.builtIn()
				? editor.loadBuiltInLayout(selectedLayout.id())
				: editor.loadSavedLayout(selectedLayout.id()))) {
			Minecraft.getInstance().setScreen(editor);
		} else if (selectedLayout != null) {
			error = editor.loadStatus();
		}
	}

	private void returnToEditor() {
		Minecraft.getInstance().setScreen(editor);
	}

	private int visibleRows() {
		// Never less than 1, so scrolling and keyboard paging always treat at least one row as
		// visible.
		return Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
	}

	private void ensureSelectedVisible(int index) {
		int visibleRows = visibleRows();
		if (index < scrollOffset) {
			scrollOffset = index;
		} else if (index >= scrollOffset + visibleRows) {
			// Example: index 7 with 4 visible rows sets the offset to 4, showing rows 4 to 7.
			scrollOffset = index - visibleRows + 1;
		}
	}

	private static String message(Exception exception) {
		// Falls back to the exception's class name when it carries no message.
		return exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
	}

	private record LoadEntry(String id, String label, boolean builtIn) {
	}
}
