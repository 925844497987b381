package com.seibel.distanthorizons.common.wrappers.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for Distant Horizons' config screen (its class name is what the mod recognises). */
public final class DhConfigScreen extends Screen {
    public DhConfigScreen() {
        super(Component.m_237113_("Distant Horizons"));
    }
}
