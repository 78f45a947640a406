/*
 * Focusable square that requests 24 by 24 pixels and fills with an opaque RGB colour. A left click
 * inside it, or Enter, keypad Enter or Space while focused, runs onSelect. The colour is masked to
 * 24 bits in the constructor and in setColor, and alpha is forced to opaque only when drawing.
 * Without a tooltip of its own it shows the colour as #RRGGBB. Clicking does not change the
 * selected flag; only setSelected does.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Focusable RGB swatch that runs a callback when selected. */
public final class ColorSwatch extends UiComponent {
    private int rgb;
    private boolean selected;
    private final Runnable onSelect;
    public ColorSwatch(int rgb, boolean selected, Runnable onSelect) {
        this.rgb=rgb&0xFFFFFF; this.selected=selected; this.onSelect=Objects.requireNonNull(onSelect);
    }
    public int rgb() { return rgb; }
    public void setColor(int rgb){this.rgb=rgb&0xFFFFFF;}
    public void setSelected(boolean value){selected=value;}
    @Override public Tooltip tooltip(){ return super.tooltip()!=null ? super.tooltip() : Tooltip.of(Component.literal(String.format("#%06X",rgb))); }
    @Override protected UiSize measureIntrinsic(Font f,UiTheme t,int w,int h){return new UiSize(24,24).constrain(w,h);}
    @Override public void render(UiContext c){
        if(c.theme().skin().pixelated()){
            c.theme().skin().surface(c,bounds(),SurfaceVariant.INSET,0xFF000000|rgb);
            // Focus takes precedence over selection for the outline colour; a disabled swatch also
            // gets an inner outline one pixel in.
            if(selected||isFocused()) UiPaint.outline(c,bounds(),isFocused()?c.theme().palette().focus():c.theme().palette().accent());
            if(!isEnabled()) UiPaint.outline(c,bounds().inset(Insets.all(1)),c.theme().palette().disabled());
            return;
        }
        // Outside pixelated skins, a 2-pixel frame in the accent or divider colour surrounds the
        // fill, and Math.max keeps the fill size at zero or more when the bounds are under 4
        // pixels.
        UiPaint.rect(c,bounds(),(selected||isFocused())?c.theme().palette().accent():c.theme().palette().divider());
        UiPaint.rect(c,new Bounds(bounds().x()+2,bounds().y()+2,Math.max(0,bounds().width()-4),Math.max(0,bounds().height()-4)),0xFF000000|rgb);
    }
    @Override public boolean isFocusable(){return true;}
    @Override public boolean mouseClicked(double x,double y,int b){ if(!isEnabled()||b!=0||!bounds().contains(x,y))return false; onSelect.run();return true;}
    @Override public boolean keyPressed(int k,int s,int m){ if(!isEnabled()||!isFocused())return false; if(k==GLFW.GLFW_KEY_ENTER||k==GLFW.GLFW_KEY_KP_ENTER||k==GLFW.GLFW_KEY_SPACE){onSelect.run();return true;} return false; }
}
