/*
 * Builds a client through TestClient and drives the dev key mappings it returns by clicking them
 * and posting client tick and GUI render events on the game bus, then checks the screens and HUD
 * text that result. joined() opens the title screen and clicks one point on it, so the key tests
 * start from the state that click leaves. press() clicks every mapping bound to a key and then
 * ticks once. hud() renders one HUD frame into a TestFrame and returns the strings drawn. Each
 * test builds its own client in a JUnit temporary directory.
 */
package com.cyvavio.ruilib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.client.example.ItemSlotExampleScreen;
import com.cyvavio.ruilib.client.playground.UiPlaygroundScreen;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.InventoryGrid;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.UiComponent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import org.lwjgl.glfw.GLFW;

/** The mod as the stand-in client loads it, and its dev keys (F6 toast, F7 playground, F8 example). */
class DevClientTest {
    /**
     * JUnit gives each test a fresh directory, which becomes the game directory of every client
     * that test creates.
     */
    @TempDir Path dir;

    @Test
    void loadingLogsBothStartsAndRegistersDevKeysOnlyOutsideProduction() throws Exception {
        // System.err is swapped for a buffer only while the client and the RUiLib entry class are
        // constructed, so both start messages can be searched afterwards; the finally restores the
        // stream even if construction throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        TestClient client;
        try {
            client = new TestClient(dir);
            new com.cyvavio.ruilib.forge.RUiLib();
        } finally {
            System.setErr(err);
        }
        // The log::toString supplier builds the whole captured output as the failure message only
        // when the assertion fails.
        assertTrue(log.toString().contains("r_ui_lib initialized on NeoForge"), log::toString);
        assertTrue(log.toString().contains("r_ui_lib initialized on Forge"), log::toString);
        // Each mapping becomes translated name, GLFW key code and category in one string, so
        // names, bindings, category and the order keyMappings holds are all checked by a single
        // comparison.
        assertEquals(List.of("Open UI Playground 296 key.categories.r_ui_lib",
                "Dispatch Test Toast 295 key.categories.r_ui_lib",
                "Open Item Slot Example 297 key.categories.r_ui_lib"),
                client.keyMappings.stream().map(m -> Component.translatable(m.getName()).getString() + " "
                        + m.getKeyCode() + " " + m.getCategory()).toList());

        // FMLEnvironment.production is a static flag shared by every test in the JVM, so it is set
        // only around the second client and reset in finally; a client built while it is true
        // registers no key mappings.
        FMLEnvironment.production = true;
        try {
            assertEquals(List.of(), new TestClient(dir).keyMappings);
        } finally {
            FMLEnvironment.production = false;
        }
    }

    /**
     * Four F6 presses with a HUD frame after each give four toasts, whose preview titles are drawn
     * in the asserted order.
     */
    @Test
    void f6ToastsCycleOverTheHudAndLeave() throws Exception {
        TestClient client = joined();
        for (int i = 0; i < 4; i++) {
            press(client, GLFW.GLFW_KEY_F6);
            hud(client);
        }
        // Real time passes before the frame that is compared, so the frames drawn right after the
        // presses are not the ones checked.
        Thread.sleep(200);
        assertEquals(List.of("Error toast preview", "Warning toast preview", "Success toast preview",
                "Info toast preview"), hud(client));
        // Eighty ticks outlast the toasts; one frame is drawn and, after another pause, the next
        // frame must draw no text at all.
        for (int i = 0; i < 80; i++) tick(client);
        hud(client);
        Thread.sleep(200);
        assertEquals(List.of(), hud(client));
    }

    @Test
    void f8ExampleSetsGhostItemsFromTheInventoryAndClears() throws Exception {
        TestClient client = joined();
        press(client, GLFW.GLFW_KEY_F8);
        ItemSlotExampleScreen screen = assertInstanceOf(ItemSlotExampleScreen.class, client.minecraft.screen);
        TestFrame frame = new TestFrame();
        screen.render(frame, 0, 0, 0);
        assertTrue(frame.text.containsAll(List.of("Item Filters", "Filter A", "Filter B", "Inventory")), frame.text::toString);
        // No drawn string may contain the mod id, which would show up if a translation key were
        // printed raw.
        assertTrue(frame.text.stream().noneMatch(s -> s.contains("r_ui_lib")), frame.text::toString);

        List<UiComponent> all = new ArrayList<>();
        screen.root().visitComponents(all::add);
        // Both are found by walking the whole component tree; the first two ItemSlot instances in
        // visit order are the two filters the assertions use.
        InventoryGrid grid = all.stream().filter(InventoryGrid.class::isInstance).map(InventoryGrid.class::cast).findFirst().orElseThrow();
        List<ItemSlot> slots = all.stream().filter(ItemSlot.class::isInstance).map(ItemSlot.class::cast).toList();
        Bounds a = slots.get(0).bounds();
        Bounds b = slots.get(1).bounds();
        // Centers of the grid's first two cells in its top row: cell n is at grid x + n *
        // (slotSize + gap) + slotSize / 2, so diamond is n = 0 and iron is n = 1.
        double y = grid.bounds().y() + grid.slotSize() / 2.0;
        double diamondX = grid.bounds().x() + grid.slotSize() / 2.0;
        double ironX = diamondX + grid.slotSize() + grid.gap();

        // A left press on the diamond cell, a drag whose deltas are measured from the press point,
        // and a release on Filter A put one Diamond there.
        screen.mouseClicked(diamondX, y, 0);
        screen.mouseDragged(a.centerX(), a.centerY(), 0, a.centerX() - diamondX, a.centerY() - y);
        screen.mouseReleased(a.centerX(), a.centerY(), 0);
        // A right click on the iron cell followed by a left click on Filter B sets Filter B to one
        // Iron Ingot.
        screen.mouseClicked(ironX, y, 1);
        screen.mouseReleased(ironX, y, 1);
        screen.mouseClicked(b.centerX(), b.centerY(), 0);
        screen.mouseReleased(b.centerX(), b.centerY(), 0);
        assertEquals("1 Diamond", slots.get(0).itemStack().toString());
        assertEquals("1 Iron Ingot", slots.get(1).itemStack().toString());
        Container inventory = client.minecraft.player.getInventory();
        // Setting ghost items takes nothing from the player: inventory slot 9 still holds 32
        // diamonds and slot 10 holds 12 iron ingots.
        assertEquals("32 Diamond 12 Iron Ingot", inventory.getItem(9) + " " + inventory.getItem(10));

        // Clicking Filter A selects it, so Delete empties only that slot and Filter B keeps its
        // iron.
        screen.mouseClicked(a.centerX(), a.centerY(), 0);
        screen.mouseReleased(a.centerX(), a.centerY(), 0);
        screen.keyPressed(GLFW.GLFW_KEY_DELETE, 0, 0);
        assertTrue(slots.get(0).itemStack().isEmpty());
        assertEquals("1 Iron Ingot", slots.get(1).itemStack().toString());
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(client.minecraft.screen);
    }

    @Test
    void f7OpensThePlaygroundWhichEscapeAndCloseLeave() throws Exception {
        TestClient client = joined();
        press(client, GLFW.GLFW_KEY_F7);
        // Escape closes the playground; the screen is then reopened with F7 so the Close button
        // can be tried as well.
        assertInstanceOf(UiPlaygroundScreen.class, client.minecraft.screen).keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(client.minecraft.screen);
        press(client, GLFW.GLFW_KEY_F7);
        // Close is the last of the eight toolbar buttons, which end 24 px before the right edge.
        assertInstanceOf(UiPlaygroundScreen.class, client.minecraft.screen).mouseClicked(427 - 30, 15, 0);
        assertNull(client.minecraft.screen);
    }

    /**
     * The click at (213, 125) on the 427x240 title screen must leave a player in place, since the
     * F8 test reads client.minecraft.player afterwards.
     */
    private TestClient joined() throws Exception {
        TestClient client = new TestClient(dir);
        client.minecraft.setScreen(new TitleScreen());
        client.minecraft.screen.mouseClicked(213, 125, 0);
        return client;
    }

    /**
     * Every mapping bound to the key is clicked, then one tick runs, so the press is handled by
     * the tick handlers and not by a key event.
     */
    private static void press(TestClient client, int key) {
        client.keyMappings.stream().filter(m -> m.getKeyCode() == key).forEach(KeyMapping::click);
        tick(client);
    }

    /**
     * Posts ClientTickEvent.Post on the game bus and then ticks the open screen, if there is one.
     */
    private static void tick(TestClient client) {
        client.gameBus.post(new ClientTickEvent.Post());
        if (client.minecraft.screen != null) client.minecraft.screen.tick();
    }

    /**
     * One RenderGuiEvent.Post with a fresh TestFrame; the returned list holds the strings the HUD
     * handlers drew, in draw order.
     */
    private static List<String> hud(TestClient client) {
        TestFrame frame = new TestFrame();
        client.gameBus.post(new RenderGuiEvent.Post(frame));
        return frame.text;
    }

}
