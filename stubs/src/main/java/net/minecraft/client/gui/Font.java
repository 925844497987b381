package net.minecraft.client.gui;

/** Stand-in for Minecraft 1.20.1's Font (the stand-in GUI draws no glyphs). */
public final class Font {
}
