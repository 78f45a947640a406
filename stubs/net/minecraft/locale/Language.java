// Stand-in for the game's language table: the en_us.json files of the loaded mods, key to text.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static final Language INSTANCE = new Language();
	private final Map<String, String> entries = new HashMap<>();

	public static Language getInstance() {
		return INSTANCE;
	}

	/** Adds every entry of a lang JSON file (an object of key to text). */
	public void load(InputStream stream) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			Map<String, String> loaded = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
			entries.putAll(loaded);
		}
	}

	/** The text for the key, or the key itself when no lang file holds it. */
	public String getOrDefault(String key) {
		return entries.getOrDefault(key, key);
	}
}
