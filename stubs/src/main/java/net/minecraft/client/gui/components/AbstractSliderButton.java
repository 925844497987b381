package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.20.1's AbstractSliderButton: a slider over [0, 1]. */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value */
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    /** A click moves the slider to that fraction. */
    @Override
    public void onClick(double fraction) {
        f_93577_ = Math.max(0.0, Math.min(1.0, fraction));
        m_5697_();
        m_5695_();
    }
}
