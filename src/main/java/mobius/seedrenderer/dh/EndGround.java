package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

/** One worker's view of the End's ground: the solid runs of a column, from that worker's sampler. */
public final class EndGround {
    /** Most solid runs a column is drawn with. */
    private static final int MAX_RUNS = 16;

    final SeedColumnSampler sampler;
    final int minY;
    /** Shared by every worker. */
    final EndFeatures.Cities cities;
    /** A stacked End mod shapes the islands, so the islands field says nothing about where ground is. */
    final boolean stacked;
    /** The runs of the last column asked about, highest first: run i is runs[2i] (bottom Y) to runs[2i + 1] (top Y). */
    final int[] runs = new int[2 * MAX_RUNS];

    public EndGround(SeedColumnSampler sampler, int minY, EndFeatures.Cities cities, boolean stacked) {
        this.sampler = sampler;
        this.minY = minY;
        this.cities = cities;
        this.stacked = stacked;
    }

    /** Top solid Y of the column, or minY - 1 when it has none. */
    int top(int x, int z) {
        // Where the islands field is at its floor nothing stands, and the scan is skipped.
        if (!stacked && sampler.endIslandValue(x, z) <= SeedColumnSampler.ISLAND_FLOOR) {
            return minY - 1;
        }
        return solidOrNone(x, z, sampler.floatingSurfaceHeight(x, z));
    }

    /** Fills {@link #runs} with every solid run of the column, top to bottom, and returns how many. */
    int runs(int x, int z) {
        int count = 0;
        for (int top = top(x, z); top >= minY && count < MAX_RUNS; count++) {
            int bottom = sampler.slabBottom(x, z, top);
            runs[2 * count] = bottom;
            runs[2 * count + 1] = top;
            // Below the run's bottom is air, so the next search starts there.
            top = bottom > minY ? solidOrNone(x, z, sampler.floatingSurfaceHeight(x, z, bottom)) : minY - 1;
        }
        return count;
    }

    /** The sampler answers minY for a column with nothing solid, too. */
    private int solidOrNone(int x, int z, int y) {
        return y > minY || sampler.solidAt(x, y, z) ? y : minY - 1;
    }
}
