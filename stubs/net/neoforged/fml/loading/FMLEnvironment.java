// Stand-in for NeoForge's loading environment: production is false in the dev client.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
	public static boolean production;

	private FMLEnvironment() {
	}
}
