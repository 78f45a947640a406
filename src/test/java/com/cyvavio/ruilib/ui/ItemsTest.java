/*
 * Checks the item widgets: the player's inventory grid, custom container grids, item card grids, a
 * scaled item preview and a single item slot. The screen test fills a LocalPlayer's inventory,
 * opens every widget at fixed positions, reads the drawn text and pixels through TestFrame, and
 * sends clicks and keys. The other tests map points to slot indices in the different grid setups,
 * record the events a CUSTOM interaction mode reports, and check which changes an ItemSlot
 * reports. The client's player must be set before InventoryGrid.playerInventory() is laid out or
 * drawn.
 */
package com.cyvavio.ruilib.ui;

import static com.cyvavio.ruilib.TestClient.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.ruilib.TestClient;
import com.cyvavio.ruilib.TestFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

class ItemsTest {
    @TempDir Path dir;

    /**
     * The player's grid at (10, 10): main rows at y 10, 30, 50, the hotbar at y 75; two item
     * cards 58 px wide from x 200; a preview at (200, 100, 40, 32); an item slot at (250, 100).
     */
    @Test
    void itemComponentsShowTooltipsScaleAndClickInAScreen() throws Exception {
        TestClient client = new TestClient(dir);
        // The player is created before any grid, because playerInventory reads this inventory.
        client.minecraft.player = new LocalPlayer();
        Container inventory = client.minecraft.player.getInventory();
        // Slot 0 holds the sword, slot 9 the diamonds and slot 35 the stone.
        inventory.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
        inventory.setItem(9, new ItemStack(Items.DIAMOND, 32));
        inventory.setItem(35, new ItemStack(Items.STONE, 64));
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(InventoryGrid.playerInventory(), new Bounds(10, 10, 178, 83));
        List<String> clicked = new ArrayList<>();
        ItemGrid cards = root.addAt(new ItemGrid(2, 4, (index, stack) -> clicked.add(index + " " + stack)),
                new Bounds(200, 10, 120, 28));
        cards.addItem(new ItemStack(Items.DIAMOND, 2));
        cards.addItem(new ItemStack(Items.BREAD), Component.literal("Loaf"));
        root.addAt(new ItemPreview(new ItemStack(Items.EMERALD), 16), new Bounds(200, 100, 40, 32));
        ItemSlot slot = root.addAt(new ItemSlot(new ItemStack(Items.STONE)), new Bounds(250, 100, 24, 24));
        UiScreen screen = new UiScreen(Component.literal("Items"), root);
        client.minecraft.setScreen(screen);

        // Hovering draws each slot's tooltip: the first main cell shows slot 9, the last cell of
        // the third row shows slot 35, and the first hotbar cell shows slot 0.
        assertTrue(TestFrame.of(screen, 15, 15).text.contains("Diamond"));
        assertTrue(TestFrame.of(screen, 175, 55).text.contains("Stone"));
        assertTrue(TestFrame.of(screen, 15, 80).text.contains("Diamond Sword"));
        assertFalse(TestFrame.of(screen, 15, 71).text.contains("Diamond Sword")); // the gap above the hotbar
        TestFrame frame = TestFrame.of(screen, 0, 0);
        // The first card's name is cut to fit its 58 px width, and the second card shows its given
        // title in place of the item name.
        assertTrue(frame.text.containsAll(List.of("Dia...", "Loaf")), frame.text::toString);
        // The 16 px preview drawn 32 px high is scaled twice: its placeholder spans x 206..234.
        assertEquals(frame.at(210, 106), frame.at(230, 126));
        assertNotEquals(frame.at(210, 106), frame.at(236, 126));

        // Button 1, the right button, empties the slot.
        click(screen, 262, 112, 1); // right-click empties the slot
        assertTrue(slot.itemStack().isEmpty());
        // x 230 lies in the first card, which spans x 200..258.
        click(screen, 230, 24, 0);
        screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0); // Tab to the next card
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals(List.of("0 2 Diamond", "1 1 Bread"), clicked);
    }

    @Test
    void inventoryGridModesMapPointsToContainerSlots() throws Exception {
        TestClient client = new TestClient(dir);
        SimpleContainer container = new SimpleContainer(5);
        container.setItem(0, new ItemStack(Items.DIAMOND, 5));
        // A five-slot container with one stack of five diamonds in slot 0.
        InventoryGrid fixed = new InventoryGrid(container, 3, 18, 2);
        fixed.layout(client.minecraft.font, UiTheme.DARK, new Bounds(0, 0, 58, 38));
        // The measured size matches the 58x38 bounds used for layout.
        assertEquals(new UiSize(58, 38), fixed.measure(client.minecraft.font, UiTheme.DARK, 427, 240));
        // slotIndexAt gives 4 at (25, 25) and -1 at the two points where no slot lies.
        assertEquals(List.of(4, -1, -1), List.of(fixed.slotIndexAt(25, 25), fixed.slotIndexAt(45, 25),
                fixed.slotIndexAt(19, 5)));

        client.minecraft.player = new LocalPlayer();
        InventoryGrid player = InventoryGrid.playerInventory().setColumns(10);
        player.layout(client.minecraft.font, UiTheme.DARK, new Bounds(0, 0, 198, 83));
        // Row 2 ends after 27 slots; the hotbar starts a fresh row below the 5 px gap.
        assertEquals(List.of(26, -1, 27, 35, -1), List.of(player.slotIndexAt(125, 45), player.slotIndexAt(145, 45),
                player.slotIndexAt(5, 70), player.slotIndexAt(165, 70), player.slotIndexAt(185, 70)));

        List<String> events = new ArrayList<>();
        fixed.setInteractionMode(InventoryGrid.InteractionMode.CUSTOM)
                .setOnInteraction(e -> events.add(e.action() + " " + e.slotIndex() + " " + e.mouseButton() + " " + e.stack()));
        AbsoluteLayout root = new AbsoluteLayout();
        root.addAt(fixed, new Bounds(10, 10, 58, 38));
        UiScreen screen = new UiScreen(Component.literal("Custom"), root);
        client.minecraft.setScreen(screen);
        // The right-button press on slot 0 reports its five diamonds; the drag and release off the
        // grid report -1 with an empty stack.
        screen.mouseClicked(15, 15, 1);
        screen.mouseDragged(100, 100, 1, 85, 85);
        screen.mouseReleased(100, 100, 1);
        assertEquals(List.of("PRESS 0 1 5 Diamond", "DRAG -1 1 0 Air", "RELEASE -1 1 0 Air"), events);
    }

    @Test
    void itemSlotsHoldOneGhostItemAndReportOnlyChanges() {
        List<String> changes = new ArrayList<>();
        ItemSlot slot = new ItemSlot(new ItemStack(Items.DIAMOND, 5), stack -> changes.add(stack.toString()));
        // The same item with a different count is not reported as a change.
        slot.setItemStack(new ItemStack(Items.DIAMOND, 2));
        // The slot keeps a single item, so four bread are reported as one.
        slot.setItemStack(new ItemStack(Items.BREAD, 4));
        slot.clear();
        // Clearing a slot that is already empty reports nothing.
        slot.clear();
        assertEquals(List.of("1 Bread", "0 Air"), changes);
    }

}
