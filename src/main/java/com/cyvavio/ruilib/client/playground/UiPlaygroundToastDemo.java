/*
 * Each call shows the next of four preview toasts in turn (info, success, warning, error), using a
 * static counter shared by all callers.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.ui.Toast;
import com.cyvavio.ruilib.ui.ToastHost;

import net.minecraft.network.chat.Component;

final class UiPlaygroundToastDemo {
	/**
	 * Incremented on every dispatch; modulo 4 picks the kind, so the fifth call shows info again.
	 */
	private static int nextToast;

	private UiPlaygroundToastDemo() {
	}

	static void dispatch(ToastHost host) {
		switch (nextToast++ % 4) {
			case 0 -> host.show(Toast.info(Component.literal("Info toast preview")));
			case 1 -> host.show(Toast.success(Component.literal("Success toast preview")));
			case 2 -> host.show(Toast.warning(Component.literal("Warning toast preview")));
			default -> host.show(Toast.error(Component.literal("Error toast preview")));
		}
	}
}
