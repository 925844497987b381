package mobius.seedrenderer.forge;

import mobius.seedrenderer.config.SeedGenConfigScreen;
import mobius.seedrenderer.config.SeedGenScreens;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Client-side Forge hook-ups: the config screen the mods list opens, and the SeedGen button on
 * Distant Horizons' config screens. Kept apart so a dedicated server never loads client classes.
 */
public final class SeedRendererForgeClient {
    private SeedRendererForgeClient() {
    }

    static void init() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new SeedGenConfigScreen(parent)));
        MinecraftForge.EVENT_BUS.register(SeedRendererForgeClient.class);
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (SeedGenScreens.isDistantHorizonsConfig(event.getScreen())) {
            event.addListener(SeedGenScreens.createButton(Minecraft.m_91087_(), event.getScreen(),
                    event.getScreen().f_96543_));
        }
    }
}
