// Stand-in for the game's MutableComponent: a literal text or a translation key, then any
// appended components.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

/**
 * Unlike the game's MutableComponent, this one holds no style, so colours and formatting are not
 * kept.
 */
public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String text, String key) {
		this.text = text;
		this.key = key;
	}

	@Override
	public String getString() {
		StringBuilder string = new StringBuilder(key == null ? text : Language.getInstance().getOrDefault(key));
		siblings.forEach(sibling -> string.append(sibling.getString()));
		return string.toString();
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	@Override
	public String toString() {
		return getString();
	}
}
