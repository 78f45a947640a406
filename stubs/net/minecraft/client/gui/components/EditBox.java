// Stand-in for the game's EditBox: a one-line text field with a cursor, a selection running from
// the highlight position to the cursor, a length limit, a hint and a responder called on change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private int highlightPos;
	private int displayPos;
	private boolean editable = true;
	private boolean bordered = true;
	private int textColor = 0xFFE0E0E0;
	private int textColorUneditable = 0xFF707070;
	private Consumer<String> responder;
	private Component hint;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
		cursorPos = highlightPos = this.value.length();
		changed();
	}

	public String getValue() {
		return value;
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			cursorPos = Math.min(cursorPos, length);
			highlightPos = Math.min(highlightPos, length);
			changed();
		}
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextColorUneditable(int color) {
		textColorUneditable = color;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getCursorPosition() {
		return cursorPos;
	}

	public void setCursorPosition(int position) {
		cursorPos = Math.max(0, Math.min(value.length(), position));
	}

	public void setHighlightPos(int position) {
		highlightPos = Math.max(0, Math.min(value.length(), position));
	}

	public String getHighlighted() {
		return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
	}

	public int getInnerWidth() {
		return bordered ? width - 8 : width;
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	private void moveCursorTo(int position, boolean extendSelection) {
		setCursorPosition(position);
		if (!extendSelection) highlightPos = cursorPos;
	}

	/** The cursor position one code point before (-1) or after (1) the cursor, kept inside the text. */
	private int step(int direction) {
		if (direction < 0) return cursorPos == 0 ? 0 : value.offsetByCodePoints(cursorPos, -1);
		return cursorPos == value.length() ? cursorPos : value.offsetByCodePoints(cursorPos, 1);
	}

	/** Replaces the selection with the text, cut to the room the length limit leaves. */
	private void insertText(String text) {
		int start = Math.min(cursorPos, highlightPos);
		int end = Math.max(cursorPos, highlightPos);
		// Only control characters are dropped here; the game's filter also removes the section
		// sign (§), which this version lets through, as charTyped does too.
		String allowed = text.codePoints().filter(c -> c >= 32 && c != 127)
				.collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
		int room = maxLength - value.length() + (end - start);
		if (allowed.length() > room) allowed = allowed.substring(0, Math.max(0, room));
		value = value.substring(0, start) + allowed + value.substring(end);
		cursorPos = highlightPos = start + allowed.length();
		changed();
	}

	private void deleteChars(int direction) {
		if (!editable) return;
		if (cursorPos != highlightPos) {
			insertText("");
			return;
		}
		int other = step(direction);
		int start = Math.min(cursorPos, other);
		value = value.substring(0, start) + value.substring(Math.max(cursorPos, other));
		cursorPos = highlightPos = start;
		changed();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!visible || !isFocused()) return false;
		// Modifier bit 1 = Shift
		boolean shift = (modifiers & 1) != 0;
		if (Screen.isSelectAll(keyCode)) {
			cursorPos = value.length();
			highlightPos = 0;
			return true;
		}
		// Only these keys are handled, so Ctrl+C, Ctrl+V and Ctrl+X do nothing, and Ctrl with
		// Left, Right, Backspace or Delete moves or deletes one code point rather than a whole
		// word as in the game.
		switch (keyCode) {
			case 259 -> deleteChars(-1); // Backspace
			case 261 -> deleteChars(1); // Delete
			case 263 -> moveCursorTo(step(-1), shift); // Left
			case 262 -> moveCursorTo(step(1), shift); // Right
			case 268 -> moveCursorTo(0, shift); // Home
			case 269 -> moveCursorTo(value.length(), shift); // End
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!visible || !isFocused() || !editable || codePoint < 32 || codePoint == 127) return false;
		insertText(Character.toString(codePoint));
		return true;
	}

	private int textX() {
		return bordered ? getX() + 4 : getX();
	}

	private int positionAt(double mouseX) {
		String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
		return displayPos + font.plainSubstrByWidth(shown, Math.max(0, (int) mouseX - textX())).length();
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		moveCursorTo(positionAt(mouseX), Screen.hasShiftDown());
	}

	@Override
	protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
		moveCursorTo(positionAt(mouseX), true);
	}

	@Override
	protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		if (bordered) {
			graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
			graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
		}
		// Scrolls so the cursor stays inside the box, and back while the rest of the text still fits.
		displayPos = Math.min(displayPos, cursorPos);
		while (displayPos > 0 && font.width(value.substring(value.offsetByCodePoints(displayPos, -1))) <= getInnerWidth()) displayPos = value.offsetByCodePoints(displayPos, -1);
		while (font.width(value.substring(displayPos, cursorPos)) > getInnerWidth()) displayPos = value.offsetByCodePoints(displayPos, 1);
		int textY = bordered ? getY() + (height - 8) / 2 : getY();
		String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
		int color = editable ? textColor : textColorUneditable;
		if (value.isEmpty() && hint != null) graphics.drawString(font, hint, textX(), textY, 0xFF808080, true);
		graphics.drawString(font, shown, textX(), textY, color, true);
		int cursorX = textX() + font.width(shown.substring(0, Math.min(shown.length(), cursorPos - displayPos)));
		if (isFocused() && System.currentTimeMillis() / 300 % 2 == 0) graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
		int highlight = Math.max(0, Math.min(shown.length(), highlightPos - displayPos));
		int highlightX = textX() + font.width(shown.substring(0, highlight));
		if (highlightPos != cursorPos) graphics.fill(Math.min(cursorX, highlightX), textY - 1, Math.max(cursorX, highlightX), textY + 10, 0x800000FF);
	}
}
