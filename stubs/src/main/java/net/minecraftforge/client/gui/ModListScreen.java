package net.minecraftforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for Forge 1.20.1's mods list screen: the parent a mod's config screen opens over. */
public final class ModListScreen extends Screen {
    public ModListScreen() {
        super(Component.m_237113_("Mods"));
    }
}
