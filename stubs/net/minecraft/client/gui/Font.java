// Stand-in for the game's font: metrics close to the game's (9 px lines, about 6 px a character,
// narrower spaces and thin letters), word wrapping and prefix fitting. GuiGraphics draws its glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public final int lineHeight = 9;

	/** Advance of one character in GUI pixels, the one-pixel gap after it included. */
	public int width(int codePoint) {
		if ("!',.:;i|l".indexOf(codePoint) >= 0) return 2;
		if ("`".indexOf(codePoint) >= 0) return 3;
		if (" It[]".indexOf(codePoint) >= 0) return 4;
		if ("\"()*<>fk{}".indexOf(codePoint) >= 0) return 5;
		if ("@~".indexOf(codePoint) >= 0) return 7;
		return Character.isSupplementaryCodePoint(codePoint) ? 9 : 6;
	}

	public int width(String text) {
		return text == null ? 0 : text.codePoints().map(this::width).sum();
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	/** The longest prefix of the text that fits in the width. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int used = 0;
		int end = 0;
		while (end < text.length()) {
			int codePoint = text.codePointAt(end);
			used += width(codePoint);
			if (used > maxWidth) break;
			end += Character.charCount(codePoint);
		}
		return text.substring(0, end);
	}

	/** Wraps the text at spaces (or inside a word too long for a line) into lines of at most maxWidth. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			String rest = paragraph;
			while (width(rest) > maxWidth) {
				String fit = plainSubstrByWidth(rest, maxWidth);
				int space = rest.charAt(fit.length()) == ' ' ? fit.length() : fit.lastIndexOf(' ');
				int cut = space > 0 ? space : Math.max(fit.length(), Character.charCount(rest.codePointAt(0)));
				lines.add(line(rest.substring(0, cut)));
				rest = rest.substring(cut).stripLeading();
			}
			if (!rest.isEmpty() || paragraph.isEmpty() && !text.getString().isEmpty()) lines.add(line(rest));
		}
		return lines;
	}

	private static FormattedCharSequence line(String text) {
		return () -> text;
	}
}
