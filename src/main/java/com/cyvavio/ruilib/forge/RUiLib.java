/*
 * Forge mod class whose constructor only logs an initialization message tagged with the mod id.
 */
package com.cyvavio.ruilib.forge;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RUiLib.MOD_ID)
public final class RUiLib {
    public static final String MOD_ID = "r_ui_lib";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public RUiLib() {
        LOGGER.info("{} initialized on Forge", MOD_ID);
    }
}
