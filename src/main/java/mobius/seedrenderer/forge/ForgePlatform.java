package mobius.seedrenderer.forge;

import java.nio.file.Path;

import mobius.seedrenderer.platform.Platform;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** The platform on Forge. */
public final class ForgePlatform implements Platform {
    @Override
    public String name() {
        return "Forge";
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        // The loading mod list is there before any mod loads, when the mixin plugin asks.
        return FMLLoader.getLoadingModList().getModFileById(modId) != null;
    }

    @Override
    public boolean dedicatedServer() {
        return FMLEnvironment.dist == Dist.DEDICATED_SERVER;
    }
}
