package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Forge 1.20.1's ConfigScreenHandler: how the mods list opens a mod's config screen. */
public final class ConfigScreenHandler {
    private ConfigScreenHandler() {
    }

    /** The factory a mod registers: the screen to open over the mods list. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
