/*
 * Checks that the JEI plugin's ghost-ingredient handler can drop an item into a given ItemSlot on
 * a screen. A dynamic-proxy registration captures the handler the plugin registers. The handler is
 * then asked for targets for a proxied stack of 64 emeralds, and the target whose area starts at
 * the slot's corner accepts the stack. The slot must end up holding one emerald, and
 * UiJeiProperties must be an IGuiProperties. Any failure throws AssertionError.
 */
package com.cyvavio.ruilib.client.playground;

import com.cyvavio.ruilib.client.compat.jei.RUiLibJeiPlugin;
import com.cyvavio.ruilib.platform.UiJeiProperties;
import com.cyvavio.ruilib.ui.ItemSlot;
import com.cyvavio.ruilib.ui.UiScreen;

import java.lang.reflect.Proxy;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@SuppressWarnings({"unchecked", "rawtypes"})
final class UiJeiValidation {
    static void verify(UiScreen screen, ItemSlot slot) {
        // Stub registration that only captures the ghost ingredient handler
        IGhostIngredientHandler<UiScreen>[] captured = new IGhostIngredientHandler[1];
        IGuiHandlerRegistration registration = (IGuiHandlerRegistration) Proxy.newProxyInstance(
                IGuiHandlerRegistration.class.getClassLoader(), new Class<?>[] {IGuiHandlerRegistration.class}, (proxy, method, arguments) -> {
                    // The handler is the second argument of addGhostIngredientHandler, and every
                    // intercepted call returns null.
                    if (method.getName().equals("addGhostIngredientHandler")) captured[0] = (IGhostIngredientHandler<UiScreen>) arguments[1];
                    return null;
                });
        new RUiLibJeiPlugin().registerGuiHandlers(registration);
        if (captured[0] == null) throw new AssertionError("JEI ghost handler not registered");
        ITypedIngredient<ItemStack> ingredient = (ITypedIngredient<ItemStack>) Proxy.newProxyInstance(
                ITypedIngredient.class.getClassLoader(), new Class<?>[] {ITypedIngredient.class}, (proxy, method, arguments) -> method.getName().equals("getIngredient") ? new ItemStack(Items.EMERALD, 64) : null);
        List<IGhostIngredientHandler.Target<ItemStack>> targets = captured[0].getTargetsTyped(screen, ingredient, true);
        // Targets are matched by their top-left corner against the slot's bounds, and orElseThrow
        // fails if no target lines up.
        IGhostIngredientHandler.Target<ItemStack> target = targets.stream().filter(t -> t.getArea().getX() == slot.bounds().x() && t.getArea().getY() == slot.bounds().y()).findFirst().orElseThrow();
        target.accept(new ItemStack(Items.EMERALD, 64));
        // Offering 64 emeralds must leave exactly one in the slot.
        if (!slot.itemStack().is(Items.EMERALD) || slot.itemStack().getCount() != 1) throw new AssertionError("JEI ghost accept");
        if (!(new UiJeiProperties(screen) instanceof IGuiProperties)) throw new AssertionError("JEI properties");
    }
}
