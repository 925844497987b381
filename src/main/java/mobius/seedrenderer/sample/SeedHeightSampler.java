package mobius.seedrenderer.sample;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseSettings;

/**
 * Column heights from one density of a {@link LodNoiseContext}. A block is solid where the
 * density is above 0, and every height is the world Y of a solid block: vanilla's
 * OCEAN_FLOOR_WG is one above the top one.
 */
public final class SeedHeightSampler {
    /** Most runs layeredColumn reports. */
    private static final int MAX_RUNS = 6;

    private final DensityFunction density;
    private final DensityFunction preliminary;
    private final MutableFunctionContext at = new MutableFunctionContext();
    private final int minY;
    private final int maxY;
    private final int cellHeight;
    private final int seaLevel;
    private final int[] surfaceRuns = new int[2 * MAX_RUNS];
    private TerrainLayers layers;

    private SeedHeightSampler(LodNoiseContext context, DensityFunction density) {
        NoiseSettings noise = context.noiseSettings();
        this.density = density;
        // The initial density without jaggedness, through the same heap-local caches.
        this.preliminary = context.router().f_209390_();
        this.minY = noise.f_158688_();
        this.maxY = noise.f_158688_() + noise.f_64508_();
        // At least 1, so the draft scan always moves.
        this.cellHeight = Math.max(1, noise.m_189212_());
        this.seaLevel = context.seaLevel();
    }

    public static SeedHeightSampler of(LodNoiseContext context, SurfaceDensity density) {
        return new SeedHeightSampler(context, context.densityFor(density));
    }

    /** Lowest world Y. */
    public int minY() {
        return minY;
    }

    /** One above the highest world Y. */
    public int maxY() {
        return maxY;
    }

    public int cellHeight() {
        return cellHeight;
    }

    public int seaLevel() {
        return seaLevel;
    }

    /**
     * Draft height: the initial density sampled down from the highest cell corner in the world,
     * one cell at a time. The first corner above 0 is the answer, so the real top lies less than
     * a cell above it; minY when no corner is.
     */
    public int preliminaryHeight(int x, int z) {
        for (int y = minY + (maxY - 1 - minY) / cellHeight * cellHeight; y >= minY; y -= cellHeight) {
            if (preliminary.m_207386_(at.set(x, y, z)) > 0) {
                return y;
            }
        }
        return minY;
    }

    /**
     * Searches from the draft height: climbs while the block above is solid, or else descends to
     * the first solid block. A cave or a gap between the draft and the real top stops the search
     * early, which is the price of starting close instead of at the ceiling.
     */
    public int surfaceHeight(int x, int z) {
        int y = preliminaryHeight(x, z);
        if (solidAt(x, y, z)) {
            while (y + 1 < maxY && solidAt(x, y + 1, z)) {
                y++;
            }
            return y;
        }
        return topSolidFrom(x, z, y - 1);
    }

    /** Top solid block, scanned block by block from the world's top. */
    public int surfaceHeightFull(int x, int z) {
        return topSolidFrom(x, z, maxY - 1);
    }

    /** Top solid block below ceilingY, scanned block by block. */
    public int surfaceHeightBelow(int x, int z, int ceilingY) {
        return topSolidFrom(x, z, Math.min(ceilingY, maxY) - 1);
    }

    /** Lowest Y of the solid run reaching down from topY; topY itself when that is not solid. */
    public int slabBottom(int x, int z, int topY) {
        int y = topY;
        while (y > minY && solidAt(x, y - 1, z)) {
            y--;
        }
        return y;
    }

    public boolean solidAt(int x, int y, int z) {
        return density.m_207386_(at.set(x, y, z)) > 0;
    }

    private int topSolidFrom(int x, int z, int fromY) {
        for (int y = fromY; y >= minY; y--) {
            if (solidAt(x, y, z)) {
                return y;
            }
        }
        return minY;
    }

    /** Layers found by {@link TerrainLayers#probe}, or null for one run per column. */
    public void useLayers(TerrainLayers layers) {
        this.layers = layers;
    }

    public boolean layered() {
        return layers != null;
    }

    /**
     * Solid runs of the column, highest first: run i is runs[2i] (bottom Y) to runs[2i + 1] (top
     * Y). The layered band is sampled every step blocks on a grid from minY, shared by all
     * columns, and each run's edges are refined to the block. Outside the band the column is one
     * run from its surface down to minY. Returns the run count, at most six.
     */
    public int layeredColumn(int x, int z, int step, int[] runs) {
        int max = Math.min(MAX_RUNS, runs.length / 2);
        if (layers == null) {
            // No band: the whole column is outside it.
            return fill(runs, 0, max, minY, surfaceHeight(x, z));
        }
        step = Math.max(1, step);
        int bottom = layers.bandBottom(step);
        int y = layers.bandTop(step);
        int count = 0;
        boolean inRun = solidAt(x, y, z);
        // Solid at the band's top: the run above the band is the surface's, found by climbing.
        int runTop = inRun ? climb(x, z, y, step) : minY;
        for (int next = y - step; next >= bottom && count < max; y = next, next -= step) {
            boolean solid = solidAt(x, next, z);
            if (solid && !inRun) {
                runTop = edge(x, z, next, y);
            } else if (!solid && inRun) {
                count = fill(runs, count, max, edge(x, z, y, next), runTop);
            }
            inRun = solid;
        }
        if (count < max && !inRun) {
            // Below the band, the next surface down starts the last run.
            runTop = descend(x, z, y, step);
            inRun = runTop >= minY;
        }
        return inRun ? fill(runs, count, max, minY, runTop) : count;
    }

    /** Top of the highest run of {@link #layeredColumn}, or minY for an empty column. */
    public int layeredSurface(int x, int z, int step) {
        return layeredColumn(x, z, step, surfaceRuns) > 0 ? surfaceRuns[1] : minY;
    }

    /** Writes run number count when there is room for it; the new count. */
    private static int fill(int[] runs, int count, int max, int bottomY, int topY) {
        if (count >= max) {
            return count;
        }
        runs[2 * count] = bottomY;
        runs[2 * count + 1] = topY;
        return count + 1;
    }

    /** From a solid Y, steps up while solid; the top solid block. */
    private int climb(int x, int z, int solidY, int step) {
        while (solidY < maxY - 1) {
            int next = Math.min(maxY - 1, solidY + step);
            if (!solidAt(x, next, z)) {
                return edge(x, z, solidY, next);
            }
            solidY = next;
        }
        return solidY;
    }

    /** From an air Y, steps down to the first solid sample; its run's top, or minY - 1 for none. */
    private int descend(int x, int z, int airY, int step) {
        while (airY > minY) {
            int next = Math.max(minY, airY - step);
            if (solidAt(x, next, z)) {
                return edge(x, z, next, airY);
            }
            airY = next;
        }
        return minY - 1;
    }

    /**
     * Halves the span between a solid and an air Y, in either order, until they are neighbours;
     * the solid one. With more than one edge in the span it finds one of them.
     */
    private int edge(int x, int z, int solidY, int airY) {
        while (Math.abs(airY - solidY) > 1) {
            int mid = (solidY + airY) >> 1;
            if (solidAt(x, mid, z)) {
                solidY = mid;
            } else {
                airY = mid;
            }
        }
        return solidY;
    }
}
