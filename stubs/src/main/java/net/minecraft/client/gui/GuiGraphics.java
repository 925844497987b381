package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft 1.20.1's GuiGraphics: records the text drawn, in order. */
public final class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    public List<String> drawn() {
        return drawn;
    }
}
