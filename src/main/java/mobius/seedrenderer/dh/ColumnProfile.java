package mobius.seedrenderer.dh;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import mobius.seedrenderer.SeedRenderer;

/** Where an overworld column's time goes, from about one column in {@value #ONE_IN} timed; logged now and then. */
public final class ColumnProfile {
    private static final int ONE_IN = 4096;
    /** Timed columns between log lines. */
    private static final long REPORT_EVERY = 100;
    private static final AtomicLong COLUMNS = new AtomicLong();
    private static final AtomicLong SURFACE = new AtomicLong();
    private static final AtomicLong BIOME = new AtomicLong();
    private static final AtomicLong REST = new AtomicLong();

    private ColumnProfile() {}

    public static boolean sampleThisColumn() {
        return ThreadLocalRandom.current().nextInt(ONE_IN) == 0;
    }

    /** Adds one timed column: its surface search, biome lookup and everything after. */
    public static void record(long surfaceNanos, long biomeNanos, long restNanos) {
        long surface = SURFACE.addAndGet(surfaceNanos);
        long biome = BIOME.addAndGet(biomeNanos);
        long rest = REST.addAndGet(restNanos);
        long columns = COLUMNS.incrementAndGet();
        if (columns % REPORT_EVERY == 0) {
            double total = Math.max(1, surface + biome + rest);
            SeedRenderer.LOGGER.info(String.format(Locale.ROOT,
                "[columns] %d timed, %.1f us each: surface %.0f%%, biome %.0f%%, rest %.0f%%",
                columns, total / columns / 1000, 100 * surface / total, 100 * biome / total, 100 * rest / total));
        }
    }
}
