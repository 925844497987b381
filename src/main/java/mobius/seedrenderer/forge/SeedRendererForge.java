/*
 * Forge entry point that starts the core as soon as Forge constructs the mod, then answers Forge's
 * events by handing each one to the core.
 */
package mobius.seedrenderer.forge;

import mobius.seedrenderer.SeedRenderer;
import mobius.seedrenderer.command.SeedRendererCommand;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Forge entry point: starts the core, hooks its commands, greeting and start-up validation into
 * Forge's events, and on a client its screens.
 */
@Mod(SeedRenderer.MOD_ID)
public final class SeedRendererForge {
    public SeedRendererForge() {
        SeedRenderer.init();
        // This instance is registered, so its non-static @SubscribeEvent methods are the ones
        // Forge calls.
        MinecraftForge.EVENT_BUS.register(this);
        // Client screens are hooked only on a client dist.
        if (FMLEnvironment.dist.isClient()) {
            SeedRendererForgeClient.init();
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        SeedRendererCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only players that are ServerPlayer instances are greeted.
        if (event.getEntity() instanceof ServerPlayer player) {
            SeedRenderer.greet(player);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Validation runs only when the core reports a request for it; otherwise server start is
        // left alone.
        if (SeedRenderer.validationRequested()) {
            MinecraftServer server = event.getServer();
            // The core receives the server's m_129783_ value and a callback that calls m_7570_
            // with false.
            SeedRenderer.runValidation(server.m_129783_(), () -> server.m_7570_(false));
        }
    }
}
