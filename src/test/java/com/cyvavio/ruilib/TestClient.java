package com.cyvavio.ruilib;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Starts the stand-in client headless: no GLFW window, the mods loaded on real buses. */
public final class TestClient {
    public final Minecraft minecraft;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final List<KeyMapping> keyMappings;

    /** An 854x480 window at the automatic GUI scale (2), which gives a 427x240 GUI. */
    public TestClient(Path gameDirectory) throws Exception {
        minecraft = new Minecraft(gameDirectory.toFile(), new Window(0, 854, 480));
        keyMappings = Main.loadMods(modBus, gameBus);
    }

    /** A press and release of the button at the GUI point. */
    public static void click(Screen screen, double x, double y, int button) {
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    public static void click(Screen screen, double x, double y) {
        click(screen, x, y, 0);
    }
}
