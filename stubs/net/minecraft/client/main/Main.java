// Stand-in for the game client's start. It does the host's part and no more: a GLFW window showing
// each frame through OpenGL, the mods on the class path loaded as the loader would, the title
// screen, 20 ticks a second, the HUD and the open screen each frame, and GLFW input handed to the
// key mappings or to the open screen. Argument: the game directory (default run/).
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class Main {
	private static final Logger LOGGER = LoggerFactory.getLogger("client");
	private static final long TICK_NANOS = 50_000_000L;
	private static int heldButton = -1;

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		// The game directory is the first plain argument here, where the game's own Main reads it
		// from a --gameDir option.
		File gameDirectory = new File(args.length > 0 ? args[0] : "run");
		gameDirectory.mkdirs();
		GLFWErrorCallback.createPrint(System.err).set();
		if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
		long handle = GLFW.glfwCreateWindow(854, 480, "r_ui_lib dev client", 0, 0);
		if (handle == 0) throw new IllegalStateException("GLFW could not open a window");
		GLFW.glfwMakeContextCurrent(handle);
		GL.createCapabilities();
		GLFW.glfwSwapInterval(1);
		int[] width = new int[1];
		int[] height = new int[1];
		GLFW.glfwGetFramebufferSize(handle, width, height);
		Minecraft minecraft = new Minecraft(gameDirectory, new Window(handle, width[0], height[0]));
		IEventBus modBus = BusBuilder.builder().build();
		IEventBus gameBus = BusBuilder.builder().build();
		List<KeyMapping> keyMappings = loadMods(modBus, gameBus);
		listenToInput(minecraft, keyMappings);
		minecraft.setScreen(new TitleScreen());

		long nextTick = System.nanoTime();
		while (minecraft.isRunning() && !GLFW.glfwWindowShouldClose(handle)) {
			GLFW.glfwPollEvents();
			// Missed ticks are all run here with no cap, where the game runs at most 10 ticks in
			// one frame.
			for (; System.nanoTime() >= nextTick; nextTick += TICK_NANOS) {
				gameBus.post(new ClientTickEvent.Post());
				if (minecraft.screen != null) minecraft.screen.tick();
			}
			renderFrame(minecraft, gameBus, 1f - (nextTick - System.nanoTime()) / (float) TICK_NANOS);
			GLFW.glfwSwapBuffers(handle);
		}
		GLFW.glfwDestroyWindow(handle);
		GLFW.glfwTerminate();
	}

	/**
	 * Does the loader's part for each mod on the class path (a root holding
	 * META-INF/neoforge.mods.toml): registers its client @EventBusSubscriber classes on the bus they
	 * name, loads its en_us lang file, constructs its @Mod class, then posts
	 * RegisterKeyMappingsEvent on the MOD bus and answers the mappings registered.
	 */
	public static List<KeyMapping> loadMods(IEventBus modBus, IEventBus gameBus) throws Exception {
		ClassLoader loader = Main.class.getClassLoader();
		List<Class<?>> classes = new ArrayList<>();
		// Every class under a root holding a mods.toml is loaded by name and the file itself is
		// never read, whereas NeoForge reads each mods.toml to learn the mods.
		for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
			URI uri = url.toURI();
			Path root = (uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent());
			try (Stream<Path> files = Files.walk(root)) {
				for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
					String name = root.relativize(file).toString().replace(File.separatorChar, '.').replace('/', '.');
					classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
				}
			}
		}
		for (Class<?> type : classes) {
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
				(subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
			}
		}
		for (Class<?> type : classes) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod == null) continue;
			// Only each mod's en_us file is read, where the game loads the chosen language over
			// en_us.
			try (InputStream lang = loader.getResourceAsStream("assets/" + mod.value() + "/lang/en_us.json")) {
				if (lang != null) Language.getInstance().load(lang);
			}
			type.getConstructor().newInstance();
		}
		List<KeyMapping> keyMappings = new ArrayList<>();
		modBus.post(new RegisterKeyMappingsEvent(keyMappings));
		for (KeyMapping mapping : keyMappings) {
			LOGGER.info("Key mapping {} (GLFW key {}) in {}", Component.translatable(mapping.getName()).getString(),
					mapping.getKeyCode(), Component.translatable(mapping.getCategory()).getString());
		}
		return keyMappings;
	}

	/** With no screen open keys press their mappings; with one open, input goes to it in GUI coordinates. */
	private static void listenToInput(Minecraft minecraft, List<KeyMapping> keyMappings) {
		long handle = minecraft.getWindow().getWindow();
		GLFW.glfwSetFramebufferSizeCallback(handle, (window, width, height) -> {
			if (width == 0 || height == 0) return;
			minecraft.getWindow().onResize(width, height);
			minecraft.resizeDisplay();
		});
		GLFW.glfwSetKeyCallback(handle, (window, key, scanCode, action, modifiers) -> {
			// Key releases are dropped here, where the game passes them to the screen's
			// keyReleased and marks mappings as no longer held.
			if (action == GLFW.GLFW_RELEASE) return;
			if (minecraft.screen != null) {
				minecraft.screen.keyPressed(key, scanCode, modifiers);
			} else if (action == GLFW.GLFW_PRESS) {
				keyMappings.stream().filter(mapping -> mapping.getKeyCode() == key).forEach(KeyMapping::click);
			}
		});
		GLFW.glfwSetCharModsCallback(handle, (window, codePoint, modifiers) -> {
			if (minecraft.screen == null) return;
			for (char character : Character.toChars(codePoint)) minecraft.screen.charTyped(character, modifiers);
		});
		GLFW.glfwSetMouseButtonCallback(handle, (window, button, action, modifiers) -> {
			if (minecraft.screen == null) return;
			if (action == GLFW.GLFW_PRESS) {
				heldButton = button;
				minecraft.screen.mouseClicked(guiX(minecraft), guiY(minecraft), button);
			} else {
				heldButton = -1;
				minecraft.screen.mouseReleased(guiX(minecraft), guiY(minecraft), button);
			}
		});
		GLFW.glfwSetCursorPosCallback(handle, (window, x, y) -> {
			double oldX = guiX(minecraft);
			double oldY = guiY(minecraft);
			minecraft.mouseHandler.onMove(x, y);
			if (minecraft.screen != null && heldButton >= 0) {
				minecraft.screen.mouseDragged(guiX(minecraft), guiY(minecraft), heldButton, guiX(minecraft) - oldX, guiY(minecraft) - oldY);
			}
		});
		GLFW.glfwSetScrollCallback(handle, (window, scrollX, scrollY) -> {
			if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(minecraft), guiY(minecraft), scrollX, scrollY);
		});
	}

	private static double guiX(Minecraft minecraft) {
		return minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
	}

	private static double guiY(Minecraft minecraft) {
		return minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
	}

	/** A plain background, the HUD, then the open screen, drawn into an image and shown in the window. */
	private static void renderFrame(Minecraft minecraft, IEventBus gameBus, float partialTick) {
		Window window = minecraft.getWindow();
		// Frames are drawn in software into an image and copied with glDrawPixels, unlike the
		// game, which draws the GUI on the GPU.
		BufferedImage frame = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
		GuiGraphics graphics = new GuiGraphics(frame, (int) window.getGuiScale());
		graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF5A7A96);
		gameBus.post(new RenderGuiEvent.Post(graphics));
		if (minecraft.screen != null) {
			minecraft.screen.render(graphics, (int) guiX(minecraft), (int) guiY(minecraft), partialTick);
		}
		int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
		GL11.glViewport(0, 0, window.getWidth(), window.getHeight());
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		GL11.glRasterPos2f(-1f, 1f);
		GL11.glPixelZoom(1f, -1f);
		GL11.glDrawPixels(window.getWidth(), window.getHeight(), GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
	}
}
