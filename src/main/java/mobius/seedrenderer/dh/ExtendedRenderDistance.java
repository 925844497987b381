package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.core.config.Config;

import mobius.seedrenderer.SeedRenderer;
import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.platform.Services;

/**
 * Lifts Distant Horizons' render distance past its own limit while the extended distance is on, and
 * puts it back when it is turned off. Singleplayer only: a dedicated server keeps DH's limit.
 */
public final class ExtendedRenderDistance {
    /** DH's render distance from before it was lifted; null while it is not lifted. */
    private static Integer before;

    private ExtendedRenderDistance() {
    }

    public static synchronized void onSettingChanged() {
        int extended = SeedGenConfig.get().extendedDistance();
        if (extended > 0 && !Services.platform().dedicatedServer()) {
            if (before == null) {
                before = Config.renderDistance.get();
            }
            Config.renderDistance.setMax(extended);
            Config.renderDistance.set(extended);
            SeedRenderer.LOGGER.info("Distant Horizons' render distance lifted to {} chunks", extended);
        } else if (before != null) {
            Config.renderDistance.setMax(SeedGenConfig.DH_MAX_RENDER_DISTANCE);
            Config.renderDistance.set(before);
            SeedRenderer.LOGGER.info("Distant Horizons' render distance back to {} chunks", before);
            before = null;
        }
    }
}
