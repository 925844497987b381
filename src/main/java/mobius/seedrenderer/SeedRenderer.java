package mobius.seedrenderer;

import java.util.List;

import mobius.seedrenderer.compat.WorldgenCompat;
import mobius.seedrenderer.dev.SamplerValidation;
import mobius.seedrenderer.dh.SeedWorldGenBinding;
import mobius.seedrenderer.platform.Services;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform-neutral core, called into from the loader-specific entry points.
 */
public final class SeedRenderer {
    public static final String MOD_ID = "seedrenderer";
    public static final String DISTANT_HORIZONS_ID = "distanthorizons";

    public static final Logger LOGGER = LoggerFactory.getLogger("SeedRenderer");

    // Developer benchmark hook, read as a JVM property in the form "samples[:radius]".
    private static final String VALIDATE_PROPERTY = "seedrenderer.validate";

    private SeedRenderer() {
    }

    /**
     * Binds the generator into Distant Horizons when it is installed; otherwise only warns.
     */
    public static void init() {
        if (Services.distantHorizonsPresent()) {
            SeedWorldGenBinding.register();
        } else {
            LOGGER.warn("Distant Horizons is not installed; Seed Renderer has nothing to feed and will idle");
        }
        LOGGER.info("Seed Renderer loaded on {}", Services.platform().name());
    }

    /** Tells the player why the generator stands down; skipped on a dedicated server. */
    public static void greet(ServerPlayer player) {
        if (player.m_9236_().m_7654_().m_6982_()) {
            return;
        }
        for (String reason : WorldgenCompat.standDownReasons()) {
            player.m_213846_(Component.m_237113_("[SeedGen] ").m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(reason).m_130940_(ChatFormatting.GRAY)));
        }
    }

    /**
     * True when the validation property is set to a non-blank value.
     */
    public static boolean validationRequested() {
        String spec = System.getProperty(VALIDATE_PROPERTY);
        return spec != null && !spec.isBlank();
    }

    /**
     * Runs the sampler validation, logs its report and halts the server, whether or not the
     * validation succeeded.
     *
     * @param overworld the level to validate against
     * @param halt      stops the server once the measurements are logged
     */
    public static void runValidation(ServerLevel overworld, Runnable halt) {
        // Call only when validationRequested() is true, or there is no property to split. Parsing
        // happens here, before the try, so the finally that halts does not cover it.
        String[] parts = System.getProperty(VALIDATE_PROPERTY).split(":");
        int samples = Integer.parseInt(parts[0].trim());
        // "2000:800" gives 2000 samples within radius 800, and "2000" alone gives 2000 samples
        // within the default radius of 5000.
        int radius = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 5000;
        try {
            // Centred on 0, 0, where the validate command centres on the sender instead.
            List<String> report = SamplerValidation.run(overworld, samples, radius, 0, 0);
            for (String line : report) {
                LOGGER.info("[bench] {}", line);
            }
        } catch (Throwable t) {
            LOGGER.error("[bench] sampler validation failed", t);
        } finally {
            // The server is stopped on success and on failure alike.
            halt.run();
        }
    }

}
