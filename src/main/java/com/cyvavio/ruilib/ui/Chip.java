/*
 * Toggle control with a label that flips its selected state and passes the new state to onChange.
 * A toggle happens on a left press and release that both land inside the bounds, or on Enter,
 * keypad Enter or Space while focused. setSelected changes the state without calling onChange. Its
 * size is the label width plus horizontal button padding, by line height plus vertical padding of
 * at least 4 pixels.
 */
package com.cyvavio.ruilib.ui;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class Chip extends UiComponent {
    private final Component label;
    private final java.util.function.Consumer<Boolean> onChange;
    private boolean selected;
    private boolean pressed;
    public Chip(Component label, java.util.function.Consumer<Boolean> onChange) { this(label, false, onChange); }
    public Chip(Component label, boolean selected, java.util.function.Consumer<Boolean> onChange) { this.label = Objects.requireNonNull(label,"label"); this.selected=selected; this.onChange=Objects.requireNonNull(onChange,"onChange"); }
    public boolean isSelected() { return selected; } public void setSelected(boolean value) { selected=value; }
    /**
     * Vertical padding never drops below 4, so a theme with zero button padding still gives a chip
     * 4 pixels taller than a line.
     */
    @Override protected UiSize measureIntrinsic(Font f,UiTheme t,int w,int h){ Insets p=t.tokens().buttonPadding(); return new UiSize(UiText.width(f,label,t)+p.left()+p.right(), UiText.height(f,t)+Math.max(4,p.top()+p.bottom())).constrain(w,h); }
    /**
     * The selected flag also picks the label colour through buttonText.
     */
    @Override public void render(UiContext c){ boolean hovered=isEnabled()&&bounds().contains(c.mouseX(),c.mouseY()); UiPaint.chip(c,bounds(),animate(c,"selected",selected?1:0),animate(c,"hover",hovered?1:0),isEnabled(),animate(c,"focus",isFocused()?1:0)); UiPaint.controlLabel(c,label,bounds(),0,c.theme().skin().buttonText(c.theme(),isEnabled(),selected)); }
    @Override public boolean mouseClicked(double x,double y,int button){ if(!isEnabled()||button!=0||!bounds().contains(x,y))return false; pressed=true; setFocused(true); return true; }
    /**
     * A release outside the bounds clears the press without toggling but still consumes the event.
     */
    @Override public boolean mouseReleased(double x,double y,int button){ if(!pressed||button!=0)return false; pressed=false; if(isEnabled()&&bounds().contains(x,y)){selected=!selected;onChange.accept(selected);} return true; }
    @Override public boolean keyPressed(int k,int s,int m){ if(!isEnabled()||!isFocused())return false; if(k==GLFW.GLFW_KEY_ENTER||k==GLFW.GLFW_KEY_KP_ENTER||k==GLFW.GLFW_KEY_SPACE){selected=!selected;onChange.accept(selected);return true;} return false; }
    @Override public boolean isFocusable(){return true;}
}
