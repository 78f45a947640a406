// Stand-in for the game's chat component: plain text, or a translation key looked up in the loaded lang files.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
	String getString();

	default FormattedCharSequence getVisualOrderText() {
		String text = getString();
		return () -> text;
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null);
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(null, key);
	}

	static MutableComponent empty() {
		return literal("");
	}
}
