package com.cyvavio.ruilib;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** A frame of the 854x480 window (GUI scale 2) that also keeps the strings drawn into it. */
public final class TestFrame extends GuiGraphics {
    public final BufferedImage image;
    public final List<String> text = new ArrayList<>();

    public TestFrame() {
        this(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB));
    }

    private TestFrame(BufferedImage image) {
        super(image, 2);
        this.image = image;
    }

    /** Renders the screen with the pointer at the GUI point. */
    public static TestFrame of(Screen screen, int mouseX, int mouseY) {
        TestFrame frame = new TestFrame();
        screen.render(frame, mouseX, mouseY, 0);
        return frame;
    }

    /**
     * Renders for longer than the Dark theme's 140 ms transitions, then once more: that last frame
     * starts after them however slow the first one was.
     */
    public static TestFrame settled(Screen screen, int mouseX, int mouseY) {
        long end = System.nanoTime() + 250_000_000L;
        while (System.nanoTime() < end) of(screen, mouseX, mouseY);
        return of(screen, mouseX, mouseY);
    }

    /** The colour at a GUI point. */
    public int at(int x, int y) {
        return image.getRGB(x * 2, y * 2);
    }

    @Override
    public int drawString(Font font, String value, int x, int y, int color, boolean shadow) {
        text.add(value);
        return super.drawString(font, value, x, y, color, shadow);
    }
}
