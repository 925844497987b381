/*
 * Finds the loader's Platform once, when this class initialises, through ServiceLoader with this
 * class's loader; the first provider found is used.
 */
package mobius.seedrenderer.platform;

import java.util.ServiceLoader;

import mobius.seedrenderer.SeedRenderer;

/**
 * The loader-specific services, looked up once.
 */
public final class Services {
    private static final Platform PLATFORM = ServiceLoader.load(Platform.class, Services.class.getClassLoader())
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No Seed Renderer platform on the class path"));

    private Services() {
    }

    public static Platform platform() {
        return PLATFORM;
    }

    /**
     * Asks the platform whether Distant Horizons' mod id is loaded.
     */
    public static boolean distantHorizonsPresent() {
        return PLATFORM.isModLoaded(SeedRenderer.DISTANT_HORIZONS_ID);
    }
}
