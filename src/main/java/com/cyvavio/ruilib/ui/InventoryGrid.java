/*
 * Draws the item stacks of a container as a grid of slots. It supports an optional player layout
 * in which display indices 0–26 show container slots 9–35 and indices 27–35 show slots 0–8 on
 * separate rows below a 5 px gap. The container is fetched from a supplier on each render, hit
 * test and lookup, so a missing player only yields an empty, inert grid. In PICKER mode the mouse
 * handlers return false, and other package code drives picking through notifyPicked and
 * setCarriedSlotIndex. In CUSTOM mode, press, drag and release are reported through onInteraction,
 * with customPressedSlot tracking the active press between them.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A read-only grid view of a container or player inventory.
 *
 * <p>This component only displays {@link ItemStack} objects. It does not expose slots,
 * allow shift-click, or implement any general inventory management behavior. It can
 * either surface click events for picker-style UIs or give the parent
 * complete control over raw press, drag, and release lifecycles.</p>
 */
public final class InventoryGrid extends UiComponent {
	/** Identifies the raw pointer phase surfaced by {@link InteractionMode#CUSTOM}. */
	public enum Action { PRESS, DRAG, RELEASE }

	/** Snapshot passed to custom interaction handlers. */
	public record InteractionEvent(Action action, int slotIndex, int mouseButton, ItemStack stack) {
		/** Creates an event and snapshots its item stack. */
		public InteractionEvent {
			Objects.requireNonNull(action, "action");
			// The stack is copied here and again in the accessor, so neither the handler nor later
			// container changes can alter the snapshot.
			stack = Objects.requireNonNull(stack, "stack").copy();
		}

		@Override
		public ItemStack stack() {
			return stack.copy();
		}
	}

	/** Selects picker-style picking or parent-controlled raw interaction. */
	public enum InteractionMode { PICKER, CUSTOM }

	private static final int DEFAULT_COLUMNS = 9;
	private static final int DEFAULT_SLOT_SIZE = 18;
	private static final int DEFAULT_GAP = 2;
	private static final int HOTBAR_GAP = 5;

	private final Supplier<? extends Container> containerSupplier;
	private final boolean playerLayout;
	private int columns = DEFAULT_COLUMNS;
	private int slotSize = DEFAULT_SLOT_SIZE;
	/**
	 * Set only by setSlotSize. While false, measuring and layout overwrite slotSize with 20 for
	 * pixelated skins and 18 otherwise.
	 */
	private boolean explicitSlotSize;
	private int gap = DEFAULT_GAP;
	/**
	 * Stays -1 unless changed through setCarriedSlotIndex. The matching display index is drawn
	 * with the animated selected state.
	 */
	private int carriedSlotIndex = -1;
	/**
	 * -1 means no CUSTOM press is active. Drag and release are reported only while it holds a slot
	 * index.
	 */
	private int customPressedSlot = -1;
	private int customPressedButton = -1;
	private InteractionMode interactionMode = InteractionMode.PICKER;
	private Consumer<ItemStack> onItemPicked = ignored -> {};
	private BiConsumer<Integer, ItemStack> onItemPickedWithSlot = (slot, stack) -> {};
	private Consumer<InteractionEvent> onInteraction = ignored -> {};

	/** Creates a grid backed directly by the supplied inventory. */
	public InventoryGrid(Container container) {
		this(fixedContainer(container), false);
	}

	/** Creates a grid with an explicit fixed geometry. */
	public InventoryGrid(Container container, int columns, int slotSize, int gap) {
		this(fixedContainer(container), false);
		setColumns(columns);
		setSlotSize(slotSize);
		setGap(gap);
	}

	private InventoryGrid(Supplier<? extends Container> containerSupplier, boolean playerLayout) {
		this.containerSupplier = Objects.requireNonNull(containerSupplier, "containerSupplier");
		this.playerLayout = playerLayout;
	}

	private static Supplier<Container> fixedContainer(Container container) {
		Objects.requireNonNull(container, "container");
		return () -> container;
	}

	/** Creates a player inventory grid with the main inventory above the hotbar. */
	public static InventoryGrid playerInventory() {
		return new InventoryGrid(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			// Resolved on every call, so the grid follows the current player and yields null,
			// shown as nothing, while no player exists.
			return minecraft.player == null ? null : minecraft.player.getInventory();
		}, true);
	}

	/** Sets the number of slot columns and returns this grid. */
	public InventoryGrid setColumns(int columns) {
		if (columns < 1 || columns > 64)
			throw new IllegalArgumentException("columns must be 1 to 64");
		this.columns = columns;
		return this;
	}

	/** Returns the configured number of columns. */
	public int columns() {
		return columns;
	}

	/** Sets the slot's outer size in pixels and returns this grid. */
	public InventoryGrid setSlotSize(int slotSize) {
		if (slotSize < 16 || slotSize > 128)
			throw new IllegalArgumentException("slotSize must be 16 to 128");
		this.slotSize = slotSize;
		explicitSlotSize = true;
		return this;
	}

	/** Returns the configured slot size in pixels. */
	public int slotSize() {
		return slotSize;
	}

	/** Sets the number of pixels between slots and returns this grid. */
	public InventoryGrid setGap(int gap) {
		if (gap < 0 || gap > 32)
			throw new IllegalArgumentException("gap must be 0 to 32");
		this.gap = gap;
		return this;
	}

	/** Returns the number of pixels between slots. */
	public int gap() {
		return gap;
	}

	/** Sets how pointer interactions are handled. */
	public InventoryGrid setInteractionMode(InteractionMode interactionMode) {
		this.interactionMode = Objects.requireNonNull(interactionMode, "interactionMode");
		// Drops any press in progress so that a later drag or release is not reported under the
		// new mode.
		customPressedSlot = -1;
		return this;
	}

	/** Returns the active interaction mode. */
	public InteractionMode interactionMode() {
		return interactionMode;
	}

	/** Sets the callback that receives copies of clicked item stacks and returns this grid. */
	public InventoryGrid setOnItemPicked(Consumer<ItemStack> onItemPicked) {
		this.onItemPicked = Objects.requireNonNull(onItemPicked, "onItemPicked");
		return this;
	}

	/** Sets the callback that receives the clicked slot and a copy of its item stack. */
	public InventoryGrid setOnItemPickedWithSlot(BiConsumer<Integer, ItemStack> onItemPicked) {
		this.onItemPickedWithSlot = Objects.requireNonNull(onItemPicked, "onItemPicked");
		return this;
	}

	/** Sets the callback that receives raw interaction events in {@link InteractionMode#CUSTOM}. */
	public InventoryGrid setOnInteraction(Consumer<InteractionEvent> onInteraction) {
		this.onInteraction = Objects.requireNonNull(onInteraction, "onInteraction");
		return this;
	}

	/** Returns a defensive copy of a visible slot's contents, or {@link ItemStack#EMPTY}. */
	public ItemStack itemAt(int slotIndex) {
		Container container = containerSupplier.get();
		// Also returns EMPTY for indices past visibleSlotCount, such as inventory slots beyond 36
		// in the player layout.
		if (container == null || slotIndex < 0 || slotIndex >= visibleSlotCount(container))
			return ItemStack.EMPTY;
		return container.getItem(containerSlotIndex(slotIndex)).copy();
	}

	@Override
	protected UiSize measureIntrinsic(Font font, UiTheme theme, int maxWidth, int maxHeight) {
		if (!explicitSlotSize)
			slotSize = theme.skin().pixelated() ? 20 : DEFAULT_SLOT_SIZE;
		int rows = rowCount();
		// For example, with 9 columns, 18 px slots and a 2 px gap the width is 18*9 + 2*8 = 178. A
		// player layout has 3 + 1 rows, giving a height of 18*4 + 2*3 + 5 = 83.
		int width = slotSize * columns + gap * Math.max(0, columns - 1);
		int height = slotSize * rows + gap * Math.max(0, rows - 1) + (playerLayout ? HOTBAR_GAP : 0);
		return new UiSize(width, height).constrain(maxWidth, maxHeight);
	}

	@Override
	protected void layoutChildren(Font font, UiTheme theme) {
		if (!explicitSlotSize)
			slotSize = theme.skin().pixelated() ? 20 : DEFAULT_SLOT_SIZE;
	}

	@Override
	public void render(UiContext context) {
		Container container = containerSupplier.get();
		if (container == null)
			return;
		int count = visibleSlotCount(container);
		// The hotbar band is drawn only when the container has hotbar slots past the 27 main
		// slots. Its divider sits 2 px above the first hotbar row, inside the 5 px hotbar gap.
		if (playerLayout && count > 27) {
			// Ceiling of 9 / columns. For example, 4 columns give 3 hotbar rows.
			int hotbarRows = (9 + columns - 1) / columns;
			int firstHotbarRow = playerMainRows();
			int bandHeight = hotbarRows * slotSize + Math.max(0, hotbarRows - 1) * gap;
			Bounds hotbarBand = new Bounds(bounds().x(), rowY(firstHotbarRow), bounds().width(), bandHeight);
			if (!context.theme().skin().pixelated()) {
				UiPaint.roundedRect(context, hotbarBand,
						UiPaint.withAlpha(context.theme().palette().accent(), 0.07),
						context.theme().tokens().radii().small());
			}
			UiPaint.divider(context, new Bounds(bounds().x(), rowY(firstHotbarRow) - 2, bounds().width(), 1));
		}
		for (int displayIndex = 0; displayIndex < count; displayIndex++) {
			int x = columnX(displayIndex);
			int y = rowY(rowForDisplayIndex(displayIndex));
			Bounds slotBounds = new Bounds(x, y, slotSize, slotSize);
			boolean hovered = isEnabled() && slotBounds.contains(context.mouseX(), context.mouseY());
			// The animation keys include the display index, so each slot fades its hover and
			// selection independently.
			double hover = animate(context, "slot-hover-" + displayIndex, hovered ? 1 : 0);
			double selected = animate(context, "slot-selected-" + displayIndex,
					carriedSlotIndex == displayIndex ? 1 : 0);
			if (context.theme().skin().pixelated()) {
				context.theme().skin().surface(context, slotBounds, SurfaceVariant.INSET, WorkshopSkin.WELL);
				if (selected > 0 || hover > 0)
					UiPaint.outline(context, slotBounds.inset(Insets.all(1)),
							selected > 0 ? context.theme().palette().accent() : WorkshopSkin.EDGE_LIGHT);
			} else {
				UiPaint.card(context, slotBounds, hover, selected, 0);
			}
			if (playerLayout && displayIndex >= 27 && !context.theme().skin().pixelated()) {
				UiPaint.roundedRect(context, slotBounds,
						UiPaint.withAlpha(context.theme().palette().accent(), 0.10),
						context.theme().tokens().radii().medium());
				UiPaint.roundedOutline(context, slotBounds, context.theme().palette().border(),
						context.theme().tokens().radii().medium());
			}
			ItemStack stack = container.getItem(containerSlotIndex(displayIndex));
			if (!stack.isEmpty()) {
				// Centers the 16 px item in the slot. For example, a 20 px slot gives a 2 px
				// offset.
				int itemOffset = (slotSize - 16) / 2;
				ItemRenderer.render(context, stack, x + itemOffset, y + itemOffset);
			}
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (!isEnabled() || interactionMode != InteractionMode.CUSTOM)
			return false;
		int slot = slotIndexAt(mouseX, mouseY);
		if (slot < 0)
			return false;
		customPressedSlot = slot;
		customPressedButton = button;
		// itemAt supplies a copy, and the event copies it again, so the handler never holds the
		// container's own stack.
		onInteraction.accept(new InteractionEvent(Action.PRESS, slot, button, itemAt(slot)));
		return true;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (!isEnabled() || interactionMode != InteractionMode.CUSTOM || customPressedSlot < 0)
			return false;
		int slot = slotIndexAt(mouseX, mouseY);
		// A drag reports the button of the original press rather than the drag's button argument.
		// A slot of -1 with an empty stack means the cursor has left every slot.
		onInteraction.accept(new InteractionEvent(Action.DRAG, slot, customPressedButton,
				slot < 0 ? ItemStack.EMPTY : itemAt(slot)));
		return true;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Unlike press and drag, this does not check isEnabled, so a press that started before the
		// grid was disabled is still closed with a RELEASE.
		if (interactionMode != InteractionMode.CUSTOM || customPressedSlot < 0)
			return false;
		int slot = slotIndexAt(mouseX, mouseY);
		onInteraction.accept(new InteractionEvent(Action.RELEASE, slot, customPressedButton,
				slot < 0 ? ItemStack.EMPTY : itemAt(slot)));
		customPressedSlot = -1;
		customPressedButton = -1;
		return true;
	}

	int slotIndexAt(double mouseX, double mouseY) {
		if (!isEnabled() || !bounds().contains(mouseX, mouseY))
			return -1;
		int localX = (int) mouseX - bounds().x();
		int columnPitch = slotSize + gap;
		// Columns have a uniform pitch, so division finds the column and the remainder rejects the
		// gap. With 18 px slots and a 2 px gap, localX 37 lands in column 1 (remainder 17), while
		// localX 38 gives remainder 18 and falls in the gap.
		int column = localX / columnPitch;
		if (column < 0 || column >= columns || localX % columnPitch >= slotSize)
			return -1;
		int row = -1;
		int localY = (int) mouseY - bounds().y();
		// Rows are scanned through rowY instead of divided, because the hotbar gap breaks the
		// uniform row pitch in the player layout.
		for (int candidate = 0; candidate < rowCount(); candidate++) {
			int top = rowY(candidate) - bounds().y();
			if (localY >= top && localY < top + slotSize) {
				row = candidate;
				break;
			}
		}
		if (row < 0)
			return -1;
		int displayIndex = displayIndexAt(row, column);
		Container container = containerSupplier.get();
		// Rejects cells of a partly filled last row that have no slot behind them.
		return container != null && displayIndex < visibleSlotCount(container) ? displayIndex : -1;
	}

	void setCarriedSlotIndex(int carriedSlotIndex) {
		this.carriedSlotIndex = carriedSlotIndex;
	}

	void notifyPicked(int slotIndex, ItemStack stack) {
		onItemPicked.accept(stack.copy());
		onItemPickedWithSlot.accept(slotIndex, stack.copy());
	}

	private int rowCount() {
		if (playerLayout)
			return playerMainRows() + (9 + columns - 1) / columns;

		Container container = containerSupplier.get();
		// Ceiling of the container size over columns. For example, 27 slots in 9 columns make 3
		// rows, and an empty or missing container makes 0.
		return container == null || container.getContainerSize() <= 0
				? 0
				: (container.getContainerSize() + columns - 1) / columns;
	}

	private int visibleSlotCount(Container container) {
		return playerLayout ? Math.min(36, container.getContainerSize()) : container.getContainerSize();
	}

	private int containerSlotIndex(int displayIndex) {
		if (!playerLayout)
			return displayIndex;
		// Maps display order to inventory order. For example, display 0 is container slot 9 and
		// display 27 is container slot 0.
		return displayIndex < 27 ? displayIndex + 9 : displayIndex - 27;
	}

	private int columnX(int displayIndex) {
		return bounds().x() + columnForDisplayIndex(displayIndex) * (slotSize + gap);
	}

	private int rowY(int row) {
		int y = bounds().y() + row * (slotSize + gap);
		// For example, with 9 columns, 18 px slots and a 2 px gap, row 3 starts 3*20 + 5 = 65 px
		// below the top.
		if (playerLayout && row >= playerMainRows())
			y += HOTBAR_GAP;
		return y;
	}

	private int playerMainRows() {
		// Ceiling of 27 / columns. For example, 9 or 10 columns both give 3 rows.
		return (27 + columns - 1) / columns;
	}

	private int rowForDisplayIndex(int displayIndex) {
		if (!playerLayout || displayIndex < 27)
			return displayIndex / columns;
		// The hotbar always starts on a fresh row. With 10 columns, display 27 is row 3, column 0,
		// not row 2, column 7.
		return playerMainRows() + (displayIndex - 27) / columns;
	}

	private int columnForDisplayIndex(int displayIndex) {
		return playerLayout && displayIndex >= 27 ? (displayIndex - 27) % columns : displayIndex % columns;
	}

	private int displayIndexAt(int row, int column) {
		if (!playerLayout)
			return row * columns + column;
		if (row < playerMainRows()) {
			int mainIndex = row * columns + column;
			return mainIndex < 27 ? mainIndex : -1;
		}
		int hotbarIndex = 27 + (row - playerMainRows()) * columns + column;
		// Cells in the last main row or hotbar row past the 27th or 36th slot map to -1.
		return hotbarIndex < 36 ? hotbarIndex : -1;
	}

	@Override
	public ItemStack itemTooltipAt(double mouseX, double mouseY) {
		int slot = slotIndexAt(mouseX, mouseY);
		return slot < 0 ? ItemStack.EMPTY : itemAt(slot);
	}
}
