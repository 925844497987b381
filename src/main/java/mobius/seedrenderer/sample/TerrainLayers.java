package mobius.seedrenderer.sample;

import java.util.Locale;

/**
 * The Y band in which a world's terrain has more than one solid run per column, as Amplified's
 * overhangs and floating terrain do. Above and below the band a column is one run.
 */
public final class TerrainLayers {
    /** Probed columns a side, centred on the origin, and the blocks between them. */
    private static final int GRID = 12;
    private static final int SPACING = 48;

    private final int lowY;
    private final int highY;
    private final int minY;
    private final int maxY;
    /** Share of probed columns with more than one run. */
    private final double share;

    private TerrainLayers(int lowY, int highY, int minY, int maxY, double share) {
        this.lowY = lowY;
        this.highY = highY;
        this.minY = minY;
        this.maxY = maxY;
        this.share = share;
    }

    /**
     * Samples a grid of columns every cell from the world's top and counts their solid runs;
     * null when no column has more than one. The band reaches from the top of the lowest run to
     * the top of the highest, a cell wider each side since the real edges lie between samples.
     */
    public static TerrainLayers probe(SeedHeightSampler sampler) {
        int cell = sampler.cellHeight();
        int minY = sampler.minY();
        int maxY = sampler.maxY();
        int low = maxY;
        int high = minY;
        int layered = 0;
        for (int i = 0; i < GRID * GRID; i++) {
            int x = (i % GRID - GRID / 2) * SPACING;
            int z = (i / GRID - GRID / 2) * SPACING;
            int runs = 0;
            int firstTop = minY;
            int lastTop = minY;
            boolean above = false;
            for (int y = minY + (maxY - 1 - minY) / cell * cell; y >= minY; y -= cell) {
                boolean solid = sampler.solidAt(x, y, z);
                // A solid sample under air, or at the top, starts a run.
                if (solid && !above) {
                    firstTop = runs++ == 0 ? y : firstTop;
                    lastTop = y;
                }
                above = solid;
            }
            if (runs > 1) {
                layered++;
                high = Math.max(high, firstTop + cell);
                low = Math.min(low, lastTop - cell);
            }
        }
        return layered == 0 ? null : new TerrainLayers(Math.max(minY, low), Math.min(maxY - 1, high),
            minY, maxY, (double) layered / (GRID * GRID));
    }

    /** Lowest sample of the band on a grid of this step from minY, at or below the band. */
    int bandBottom(int step) {
        return minY + (lowY - minY) / step * step;
    }

    /** Highest sample of the band on the same grid: at or above the band, inside the world. */
    int bandTop(int step) {
        int up = minY + (highY - minY + step - 1) / step * step;
        return Math.min(up, minY + (maxY - 1 - minY) / step * step);
    }

    /** A short phrase for the log. */
    public static String describe(TerrainLayers layers) {
        return layers == null ? "one layer of terrain"
            : String.format(Locale.ROOT, "terrain layered from Y %d to %d in %.0f%% of probed columns",
                layers.lowY, layers.highY, 100 * layers.share);
    }
}
