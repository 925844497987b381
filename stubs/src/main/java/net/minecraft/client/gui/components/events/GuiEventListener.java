package net.minecraft.client.gui.components.events;

/** Stand-in for Minecraft 1.20.1's GuiEventListener: something on a screen that takes input. */
public interface GuiEventListener {
}
