/*
 * Defines small icons that size themselves against a font and theme and draw at a position in a
 * colour. glyph measures and paints a text component, so its size follows the font and theme.
 * texture draws a fixed region of a texture sheet, with the context opacity applied to the
 * colour's alpha.
 */
package com.cyvavio.ruilib.ui;

import com.cyvavio.ruilib.platform.UiPlatform;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface UiIcon {
    int width(Font font, UiTheme theme);

    int height(Font font, UiTheme theme);

    void render(UiContext context, int x, int y, int color);

    static UiIcon glyph(Component label) {
        Objects.requireNonNull(label);
        return new UiIcon() {
            public int width(Font f, UiTheme t) {
                return UiText.width(f, label, t);
            }

            public int height(Font f, UiTheme t) {
                return UiText.height(f, t);
            }

            public void render(UiContext c, int x, int y, int color) {
                UiPaint.text(c, label, x, y, color);
            }
        };
    }

    static UiIcon texture(ResourceLocation texture, int u, int v, int width, int height,
                          int textureWidth, int textureHeight) {
        Objects.requireNonNull(texture);
        // Rejects regions that are not fully inside the sheet; u 12 with width 8 on a
        // 16-pixel-wide sheet fails because 20 exceeds 16.
        if (u < 0 || v < 0 || width < 1 || height < 1
                || u + width > textureWidth || v + height > textureHeight) {
            throw new IllegalArgumentException("Icon outside texture");
        }
        return new UiIcon() {
            public int width(Font f, UiTheme t) {
                // Texture icons keep the fixed region size and ignore the font and theme.
                return width;
            }

            public int height(Font f, UiTheme t) {
                return height;
            }

            public void render(UiContext c, int x, int y, int color) {
                UiPlatform.icon(c.graphics(), texture, x, y, u, v, width, height,
                        textureWidth, textureHeight,
                        UiPaint.withAlpha(color, c.opacity()));
            }
        };
    }
}
