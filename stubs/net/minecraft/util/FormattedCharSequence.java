// Stand-in for the game's FormattedCharSequence: a line of visual text, here plain characters.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = () -> "";

	/** The characters of this sequence in visual order. */
	String text();

	static FormattedCharSequence composite(FormattedCharSequence first, FormattedCharSequence second) {
		return () -> first.text() + second.text();
	}
}
