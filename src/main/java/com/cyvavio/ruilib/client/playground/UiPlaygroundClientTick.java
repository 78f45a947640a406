/*
 * Client tick hook that runs only outside production. On every tick it advances the validation and
 * toast-overlay state, and once a player exists it polls the three playground key mappings to show
 * a toast or open a screen.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.client.example.ItemSlotExampleScreen;
import com.cyvavio.ruilib.neoforge.RUiLib;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = RUiLib.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class UiPlaygroundClientTick {
    private UiPlaygroundClientTick() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Matches the key registration, which registers nothing in production.
        if (FMLEnvironment.production) {
            return;
        }

        UiValidation.clientTick();
        Minecraft minecraft = Minecraft.getInstance();
        // Runs before the player check, so toasts keep ticking while no world is loaded.
        UiPlaygroundToastOverlay.tick();
        if (minecraft.player == null) {
            return;
        }

        if (UiPlaygroundKeyRegistration.DISPATCH_TEST_TOAST.consumeClick()) {
            UiPlaygroundToastOverlay.dispatchDemoToast();
        }
        // consumeClick is called before the screen check, so the press is used up even when the
        // playground is already open, and the screen is not reopened.
        if (UiPlaygroundKeyRegistration.OPEN_PLAYGROUND.consumeClick() && !(minecraft.screen instanceof UiPlaygroundScreen)) {
            minecraft.setScreen(new UiPlaygroundScreen());
        }
        if (UiPlaygroundKeyRegistration.OPEN_ITEM_SLOT_EXAMPLE.consumeClick() && !(minecraft.screen instanceof ItemSlotExampleScreen)) {
            minecraft.setScreen(new ItemSlotExampleScreen());
        }
    }
}
