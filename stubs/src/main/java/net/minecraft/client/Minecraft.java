package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Minecraft 1.20.1's Minecraft client: the screen shown, on a 427 x 240 scaled window. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Font font = new Font();
    private Screen screen;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Font font() {
        return font;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }

    public Screen screen() {
        return screen;
    }
}
