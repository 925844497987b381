package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.20.1's AbstractWidget: a labelled widget with bounds and a tooltip. */
public abstract class AbstractWidget implements GuiEventListener {
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.message = message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    /** A click at {@code fraction} of the way across the widget. */
    public abstract void onClick(double fraction);
}
