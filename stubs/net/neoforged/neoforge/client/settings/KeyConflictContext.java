// Stand-in for NeoForge's key conflict contexts; IN_GAME keys act only with no screen open.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
	IN_GAME
}
