/*
 * Extends the platform edit box and keeps its own copies of the maximum length, text colours and
 * editable flag, plus a selection anchor and a horizontal scroll offset, so that renderEditor can
 * draw the field from these values. Clicks, drags, key presses and typed characters first let the
 * superclass or selectTo move the cursor. Each then re-syncs the anchor and calls
 * keepCursorVisible, which scrolls displayStart so the cursor stays inside the inner width.
 * renderEditor draws the visible slice of text, a cursor that blinks from the first focused frame,
 * and a highlight between the anchor and the cursor.
 */
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

final class UiEditBox extends EditBox {
    private final Font editorFont;
    /**
     * anchor is the fixed end of the selection and displayStart is the index of the first
     * character shown; limit, color and disabledColor are copied in by the overridden setters
     * below.
     */
    private int anchor, displayStart, limit = 32, color = 0xFFE0E0E0, disabledColor = 0xFF707070;
    private boolean editable = true;
    /**
     * Long.MIN_VALUE means the blink timer has not started; renderEditor sets it on the first
     * frame drawn while focused.
     */
    private long focusedAt = Long.MIN_VALUE;
    UiEditBox(Font font, int x, int y, int width, int height, Component hint) {
        super(font, x, y, width, height, hint);
        editorFont = font;
    }
    /**
     * Writes the inherited width and height fields directly, bypassing any setter.
     */
    void resizeEditor(int width, int height) { this.width = width; this.height = height; }
    @Override public void setValue(String value) {
        super.setValue(value);
        // Collapses the selection onto the new cursor and resets scrolling so no anchor or offset
        // is left pointing past the replaced text.
        anchor = getCursorPosition();
        displayStart = 0;
    }
    @Override public void setMaxLength(int length) {
        super.setMaxLength(length);
        limit = length;
    }
    @Override public void setTextColor(int color) {
        super.setTextColor(color);
        this.color = color;
    }
    @Override public void setTextColorUneditable(int color) {
        super.setTextColorUneditable(color);
        disabledColor = color;
    }
    @Override public void setEditable(boolean editable) {
        super.setEditable(editable);
        this.editable = editable;
    }
    @Override public void setFocused(boolean focused) {
        // Resetting only on a real focus change restarts the blink, so the cursor is visible on
        // the first focused frame (elapsed 0 is even).
        if (focused != isFocused()) {
            focusedAt = Long.MIN_VALUE;
        }
        super.setFocused(focused);
    }
    public void onClick(double x, double y) {
        int position = positionAt(x);
        // Shift-click keeps the existing anchor and extends the selection; a plain click collapses
        // it at the click point.
        if (!Screen.hasShiftDown()) {
            anchor = position;
        }
        selectTo(position);
    }
    @Override protected void onDrag(double x, double y, double dragX, double dragY) {
        if (!editable || !isFocused()) return;
        // Dragging past the left or right edge steps the cursor one code point toward that side
        // per event, which keepCursorVisible turns into scrolling; at either end the offset is 0
        // and the cursor stays put.
        int position = x < getX()
                ? getValue().offsetByCodePoints(getCursorPosition(), getCursorPosition() > 0 ? -1 : 0)
                : x >= getX() + getWidth()
                ? getValue().offsetByCodePoints(getCursorPosition(),
                getCursorPosition() < getValue().length() ? 1 : 0)
                : positionAt(x);
        selectTo(position);
    }
    private int positionAt(double x) {
        // Called first so displayStart is valid for the current value before it is used as a
        // substring start.
        keepCursorVisible();
        String shown = editorFont.plainSubstrByWidth(getValue().substring(displayStart), getInnerWidth());
        // Counts how many shown characters fit left of the click; with displayStart 5, 6-pixel
        // characters and a click 12 pixels in, 2 characters fit and the position is 7. Clicks left
        // of the box clamp to 0 pixels.
        return displayStart + editorFont.plainSubstrByWidth(shown, Math.max(0, (int) x - getX())).length();
    }
    private void selectTo(int position) {
        setCursorPosition(position);
        // The highlight is set after the cursor move, so the selection always ends at the anchor
        // whatever the move did to it.
        setHighlightPos(anchor);
        keepCursorVisible();
    }
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        boolean consumed = super.keyPressed(key, scanCode, modifiers);
        // Select-all pins the anchor at 0. Otherwise the anchor follows the cursor only when
        // nothing is selected, so shift-extended selections keep their start.
        if (Screen.isSelectAll(key)) anchor = 0;
        else if (getHighlighted().isEmpty()) anchor = getCursorPosition();
        keepCursorVisible();
        return consumed;
    }
    @Override public boolean charTyped(char character, int modifiers) {
        boolean consumed = super.charTyped(character, modifiers);
        if (consumed) anchor = getCursorPosition();
        keepCursorVisible();
        return consumed;
    }
    private void keepCursorVisible() {
        String value = getValue();
        int cursor = getCursorPosition();
        // Clamps the scroll start into 0..min(cursor, length) so the cursor is never left of the
        // view.
        displayStart = Math.max(0, Math.min(displayStart, Math.min(cursor, value.length())));
        if (editorFont.width(value) <= getInnerWidth()) {
            displayStart = 0;
        }
        // Advances one code point at a time until the text between the scroll start and the cursor
        // fits the inner width.
        while (displayStart < cursor
                && editorFont.width(value.substring(displayStart, cursor)) > getInnerWidth()) {
            displayStart = value.offsetByCodePoints(displayStart, 1);
        }
    }
    void renderEditor(GuiGraphics graphics, long frameTime) {
        if (!isVisible()) return;
        keepCursorVisible();
        String value = getValue();
        String shown = editorFont.plainSubstrByWidth(value.substring(displayStart), getInnerWidth());
        // Cursor and anchor are turned into indices within the shown slice; an end scrolled out of
        // view is pinned to the slice edge.
        int cursor = Math.max(0, Math.min(shown.length(), getCursorPosition() - displayStart));
        int highlight = Math.max(0, Math.min(shown.length(), anchor - displayStart));
        int textColor = editable ? color : disabledColor;
        String prefix = shown.substring(0, cursor);
        graphics.drawString(editorFont, prefix, getX(), getY(), textColor, true);
        int cursorX = getX() + editorFont.width(prefix);
        // When the cursor is mid-text or the text is at its limit, it is drawn as a thin bar one
        // pixel left; otherwise an underscore is drawn after the text.
        boolean insert = getCursorPosition() < value.length() || value.length() >= limit;
        if (insert) cursorX--;
        if (cursor < shown.length()) {
            graphics.drawString(editorFont, shown.substring(cursor), cursorX, getY(), textColor, true);
        }
        if (isFocused()) {
            if (focusedAt == Long.MIN_VALUE) {
                focusedAt = frameTime;
            }
            // Cursor blinks every 300 ms (frame time is in nanoseconds).
            long elapsed = Math.max(0L, frameTime - focusedAt) / 300_000_000L;
            // Even intervals show the cursor: 450 ms after focus gives 450000000 / 300000000 = 1,
            // which is odd, so it is hidden.
            if (elapsed % 2L == 0L) {
                if (insert) {
                    graphics.fill(RenderType.guiOverlay(), cursorX, getY() - 1,
                            cursorX + 1, getY() + 10, 0xFFD0D0D0);
                } else {
                    graphics.drawString(editorFont, "_", cursorX, getY(), textColor, true);
                }
            }
        }
        if (highlight != cursor) {
            // The highlight spans from the cursor x to the anchor's x minus one, whichever is
            // smaller first.
            int endX = getX() + editorFont.width(shown.substring(0, highlight)) - 1;
            graphics.fill(RenderType.guiTextHighlight(),
                    Math.min(cursorX, endX), getY() - 1, Math.max(cursorX, endX), getY() + 10,
                    0xFF0000FF);
        }
    }
}
