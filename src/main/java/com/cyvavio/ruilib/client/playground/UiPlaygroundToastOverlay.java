/*
 * Holds one static toast host for the playground. Callers add demo toasts and advance their timers
 * through package methods; this class never ticks the host itself. After each GUI render, outside
 * production, the host is laid out over the whole GUI-scaled window and drawn with the global
 * theme.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.neoforge.RUiLib;
import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.ToastHost;
import com.cyvavio.ruilib.ui.UiContext;
import com.cyvavio.ruilib.ui.UiThemes;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Renders playground toasts on top of the game HUD in development environments.
 */
@EventBusSubscriber(modid = RUiLib.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class UiPlaygroundToastOverlay {
	private static final ToastHost HOST = new ToastHost();

	private UiPlaygroundToastOverlay() {
	}

	/** Dispatch a cycling demo toast (info / success / warning / error). */
	static void dispatchDemoToast() {
		UiPlaygroundToastDemo.dispatch(HOST);
	}

	/** Advance toast timers. */
	static void tick() {
		HOST.tick();
	}

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		// Skips all work in production environments and when no toast is queued.
		if (FMLEnvironment.production || HOST.size() == 0) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		// No player means no world is loaded, so nothing is drawn then.
		if (minecraft.player == null || minecraft.font == null) {
			return;
		}
		int width = minecraft.getWindow().getGuiScaledWidth();
		int height = minecraft.getWindow().getGuiScaledHeight();
		HOST.layout(minecraft.font, UiThemes.globalTheme(), new Bounds(0, 0, width, height));
		// Mouse coordinates are divided by the GUI scale to match scaled space: x 600 at scale 3
		// becomes 200.
		HOST.render(new UiContext(event.getGuiGraphics(), minecraft.font, UiThemes.globalTheme(),
				minecraft.mouseHandler.xpos() / minecraft.getWindow().getGuiScale(),
				minecraft.mouseHandler.ypos() / minecraft.getWindow().getGuiScale(), width, height));
	}
}
