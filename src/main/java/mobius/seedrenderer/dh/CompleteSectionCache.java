package mobius.seedrenderer.dh;

import java.util.concurrent.atomic.AtomicLong;

/** Tally of DH's database reads skipped because the section was known complete (FullDataSourceV2RepoMixin). */
public final class CompleteSectionCache {
    private static final AtomicLong HITS = new AtomicLong();
    private static final AtomicLong MISSES = new AtomicLong();

    private CompleteSectionCache() {
    }

    /** Counts one lookup: a hit skips DH's database read. */
    public static void record(boolean hit) {
        (hit ? HITS : MISSES).incrementAndGet();
    }

    public static long hits() {
        return HITS.get();
    }

    public static long misses() {
        return MISSES.get();
    }
}
