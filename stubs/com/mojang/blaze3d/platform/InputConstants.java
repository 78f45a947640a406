// Stand-in for the game's input constants: the kinds of key a mapping can bind.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	private InputConstants() {
	}

	public enum Type {
		KEYSYM
	}
}
