package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.config.ConfigEntry;

import mobius.seedrenderer.config.SeedGenConfig;

/**
 * How far SeedGen pushes Distant Horizons: the detail ceiling of full-detail generation, and the
 * throughput setting's scales applied to DH's own settings once at start.
 */
public final class ThroughputLimits {
    /** Full-detail sections are generated up to this many detail levels above BLOCK; DH down-samples above. */
    public static final int MAX_DETAIL_ABOVE_BLOCK = 6;

    /** The throughput applied at start; null until then, and without Distant Horizons. */
    private static volatile SeedGenConfig.Throughput applied;

    private ThroughputLimits() {
    }

    /** Scales DH's defaults by the configured throughput; read at start, so a change takes effect after restarting. */
    public static void apply() {
        SeedGenConfig.Throughput throughput = SeedGenConfig.get().throughput;
        applied = throughput;
        scale(Config.worldGenQueueSize, throughput.queueScale);
        scale(Config.worldGenTasksInFlight, throughput.inFlightScale);
        scale(Config.renderUploadBudget, throughput.renderBudgetScale);
        Config.threadPriority.set(throughput.renderPriority);
        // The extended distance saved last time is handed to DH at start too.
        ExtendedRenderDistance.onSettingChanged();
    }

    private static void scale(ConfigEntry entry, int factor) {
        entry.set(entry.getDefaultValue() * factor);
    }

    /** DH's limits as they stand, and the throughput setting they came from. */
    public static String summary() {
        if (applied == null) {
            return "throughput not applied (Distant Horizons absent); detail up to BLOCK+" + MAX_DETAIL_ABOVE_BLOCK;
        }
        return "throughput " + applied + ": DH queue " + Config.worldGenQueueSize.get()
                + ", in flight " + Config.worldGenTasksInFlight.get() + ", render budget "
                + Config.renderUploadBudget.get() + ", priority " + Config.threadPriority.get()
                + ", detail up to BLOCK+" + MAX_DETAIL_ABOVE_BLOCK;
    }
}
