package mobius.seedrenderer.sample;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Noise source for LoD terrain sampling: one seed's {@link NoiseRouter} with its
 * cache markers replaced by heap-local wrappers, the climate
 * {@link Climate.Sampler}, noise settings and sea level.
 */
public final class LodNoiseContext {
    private final NoiseRouter router;
    private final DensityFunction terrainDensity;
    private final Climate.Sampler climateSampler;
    private final NoiseSettings noiseSettings;
    private final int seaLevel;
    private final int cellWidth;
    private final List<LodCaches.CellInterpolated> interpolators;

    private LodNoiseContext(NoiseRouter router, DensityFunction terrainDensity, Climate.Sampler climateSampler,
                            NoiseSettings noiseSettings, int seaLevel, int cellWidth,
                            List<LodCaches.CellInterpolated> interpolators) {
        this.router = router;
        this.terrainDensity = terrainDensity;
        this.climateSampler = climateSampler;
        this.noiseSettings = noiseSettings;
        this.seaLevel = seaLevel;
        this.cellWidth = cellWidth;
        this.interpolators = interpolators;
    }

    public static LodNoiseContext create(RandomState randomState, NoiseGeneratorSettings settings) {
        NoiseSettings noise = settings.f_64439_();
        // Horizontal cell size in blocks.
        int cellWidth = noise.f_64512_() * 4;
        LodRouterWrapper wrapper = new LodRouterWrapper(cellWidth, noise.m_189212_());

        // The wrapper replaces only marker nodes, so it is run on the uncompiled router, whose
        // tree still holds them.
        NoiseRouter raw = uncompiled(randomState.m_224578_());
        DensityFunction rawTerrain = terrainOf(raw);
        NoiseRouter wrapped = raw.m_224412_(wrapper);
        // The same visitor instance is used, so terrain nodes shared with the router get the same
        // wrappers, caches and interpolators.
        DensityFunction terrain = rawTerrain == null ? null : rawTerrain.m_207456_(wrapper);

        // Built from the wrapped router, so climate lookups also go through the heap-local caches.
        Climate.Sampler climateSampler = new Climate.Sampler(
            wrapped.f_209384_(),
            wrapped.f_224392_(),
            wrapped.f_209386_(),
            wrapped.f_209387_(),
            wrapped.f_209388_(),
            wrapped.f_209389_(),
            settings.f_224370_()
        );

        return new LodNoiseContext(
            wrapped, terrain, climateSampler, noise, settings.f_64444_(), cellWidth, wrapper.interpolators()
        );
    }

    /**
     * The original router kept by a mod that compiles routers, when it exposes
     * one; otherwise the given router.
     */
    private static NoiseRouter uncompiled(NoiseRouter router) {
        if (ORIGINAL_ROUTER == null) {
            return router;
        }
        try {
            // Falls back to the given router when the accessor returns null or a non-router, or
            // throws.
            return ORIGINAL_ROUTER.invoke(router) instanceof NoiseRouter original ? original : router;
        } catch (ReflectiveOperationException | RuntimeException unreadable) {
            return router;
        }
    }

    private static final Method ORIGINAL_ROUTER = originalRouterAccessor();

    /** The accessor C2ME adds to {@link NoiseRouter}, or null when it is absent. */
    private static Method originalRouterAccessor() {
        try {
            // getMethod sees public methods only. When the method is absent, uncompiled returns
            // its input unchanged.
            return NoiseRouter.class.getMethod("c2me$getOriginalNoiseRouter");
        } catch (NoSuchMethodException absent) {
            return null;
        }
    }

    private static final int MAX_SPLIT_DEPTH = 4;

    /** Toggles corner interpolation on every interpolated density of the router. */
    public void setInterpolationEnabled(boolean enabled) {
        for (LodCaches.CellInterpolated interpolator : this.interpolators) {
            interpolator.setEnabled(enabled);
        }
    }

    /** Router function to sample for the requested density kind. */
    public DensityFunction densityFor(SurfaceDensity choice) {
        // FULL, or a tree with no terrain part, both sample f_209391_.
        if (choice == SurfaceDensity.TERRAIN && this.terrainDensity != null) {
            return this.terrainDensity;
        }
        return this.router.f_209391_();
    }

    public boolean hasTerrainDensity() {
        return this.terrainDensity != null;
    }

    /** Vertical height of the interpolation cells. */
    public int preliminaryCellHeight() {
        return this.noiseSettings.m_189212_();
    }

    /**
     * The terrain part of the final density: the first operand of a {@code Min}
     * reached through its {@code Add} chain, or else the router's other density
     * field with constant addends stripped.
     */
    private static DensityFunction terrainOf(NoiseRouter raw) {
        // The Min split of f_209391_ takes priority; f_209390_ is the fallback.
        DensityFunction spine = terrainHalfOf(unwrap(raw.f_209391_()), 0);
        if (spine != null) {
            return spine;
        }
        return withoutBias(unwrap(raw.f_209390_()));
    }

    /**
     * Removes {@code Add} terms with a constant operand, in either orientation.
     */
    private static DensityFunction withoutBias(DensityFunction density) {
        DensityFunction current = density;
        // Stops at the first Add whose operands are both non-constant, or at any other node type.
        while (current instanceof DensityFunctions.TwoArgumentSimpleFunction combined
            && combined.m_207119_() == DensityFunctions.TwoArgumentSimpleFunction.Type.ADD) {
            if (isConstant(combined.m_207185_())) {
                current = unwrap(combined.m_207190_());
            } else if (isConstant(combined.m_207190_())) {
                current = unwrap(combined.m_207185_());
            } else {
                break;
            }
        }
        return current;
    }

    private static boolean isConstant(DensityFunction function) {
        // Treated as constant when both bounds are exactly equal as doubles.
        return function.m_207402_() == function.m_207401_();
    }

    /**
     * The first operand of a {@code Min}, following the first operand of
     * {@code Add} nodes up to {@link #MAX_SPLIT_DEPTH} levels; null otherwise.
     */
    private static DensityFunction terrainHalfOf(DensityFunction node, int depth) {
        // Depths 0 to 4 are examined, so a Min may sit under at most four Add levels. Only the
        // first operand of each Add is followed.
        if (depth > MAX_SPLIT_DEPTH || !(node instanceof DensityFunctions.TwoArgumentSimpleFunction combined)) {
            return null;
        }
        return switch (combined.m_207119_()) {
            // Returned without unwrapping; holders and markers inside are handled when the result
            // is visited.
            case MIN -> combined.m_207185_();
            case ADD -> terrainHalfOf(unwrap(combined.m_207185_()), depth + 1);
            default -> null;
        };
    }

    private static DensityFunction unwrap(DensityFunction function) {
        DensityFunction current = function;
        while (true) {
            // Repeats until the node is none of the three kinds, so nested holders and markers are
            // all peeled.
            if (current instanceof DensityFunctions.HolderHolder holder) {
                current = holder.f_208636_().m_203334_();
            } else if (current instanceof LodCaches.Wrapping wrapping) {
                current = wrapping.wrapped();
            } else if (current instanceof DensityFunctions.MarkerOrMarked marker) {
                current = marker.m_207056_();
            } else {
                return current;
            }
        }
    }

    public int cellWidth() {
        return this.cellWidth;
    }

    /**
     * End-island density at this block column, cached per 8-block cell in 64
     * slots.
     */
    public double islandValueAt(int blockX, int blockZ) {
        // Integer division truncates toward zero, so blocks -7 through 7 all fall in cell 0.
        int cellX = blockX / 8;
        int cellZ = blockZ / 8;
        // Slot from the low three bits of each cell. For example, cellX = 9 and cellZ = -1 give (1
        // << 3) | 7 = 15. Cells 8 apart share a slot and evict each other.
        int slot = ((cellX & 7) << 3) | (cellZ & 7);
        // The valid flag is needed because the cell arrays start at zero, which would otherwise
        // match cell (0, 0).
        if (this.islandCellX[slot] == cellX && this.islandCellZ[slot] == cellZ && this.islandCellValid[slot]) {
            ISLAND_HITS.incrementAndGet();
            return this.islandCellValue[slot];
        }
        // Evaluated at the querying block, so a cell's cached value is the one for whichever block
        // in it filled the slot.
        this.islandContext.set(blockX, 0, blockZ);
        double value = this.router.f_209387_().m_207386_(this.islandContext);
        this.islandCellX[slot] = cellX;
        this.islandCellZ[slot] = cellZ;
        this.islandCellValue[slot] = value;
        this.islandCellValid[slot] = true;
        // The hit and miss counters are static and shared by every context; the slot arrays are
        // per instance and unsynchronised.
        ISLAND_MISSES.incrementAndGet();
        return value;
    }

    /**
     * Temperature at this column, evaluated once per 4-block quart column and
     * cached in 64 slots.
     */
    public double netherTemperature(int blockX, int blockZ) {
        return this.climateTemperature[climateSlot(blockX, blockZ)];
    }

    public double netherHumidity(int blockX, int blockZ) {
        return this.climateHumidity[climateSlot(blockX, blockZ)];
    }

    private int climateSlot(int blockX, int blockZ) {
        // Unlike islandValueAt, the shift floors: blockX = -1 gives cell -1, which is sampled at x
        // = -4.
        int cellX = blockX >> 2;
        int cellZ = blockZ >> 2;
        int slot = ((cellX & 7) << 3) | (cellZ & 7);
        if (!this.climateValid[slot] || this.climateCellX[slot] != cellX || this.climateCellZ[slot] != cellZ) {
            // Y is fixed at 0, and every block of the quart column reads the value at its corner.
            this.climateContext.set(cellX << 2, 0, cellZ << 2);
            this.climateTemperature[slot] = this.router.f_209384_().m_207386_(this.climateContext);
            // Both fields are written under the same key, so one slot always holds a matching
            // temperature and humidity.
            this.climateHumidity[slot] = this.router.f_224392_().m_207386_(this.climateContext);
            this.climateCellX[slot] = cellX;
            this.climateCellZ[slot] = cellZ;
            this.climateValid[slot] = true;
        }
        return slot;
    }

    private final MutableFunctionContext climateContext = new MutableFunctionContext();
    private final int[] climateCellX = new int[64];
    private final int[] climateCellZ = new int[64];
    private final double[] climateTemperature = new double[64];
    private final double[] climateHumidity = new double[64];
    private final boolean[] climateValid = new boolean[64];

    public static String islandCacheSummary() {
        long hits = ISLAND_HITS.get();
        long total = hits + ISLAND_MISSES.get();
        // The max avoids dividing by zero before any lookup, giving "0.0% of 0".
        return String.format("island field: %.1f%% of %d cached", 100.0 * hits / Math.max(1L, total), total);
    }

    private static final AtomicLong ISLAND_HITS = new AtomicLong();
    private static final AtomicLong ISLAND_MISSES = new AtomicLong();

    private final MutableFunctionContext islandContext = new MutableFunctionContext();
    /** Island cache slots, indexed by the low three bits of the cell X and Z. */
    private final int[] islandCellX = new int[64];
    private final int[] islandCellZ = new int[64];
    private final double[] islandCellValue = new double[64];
    private final boolean[] islandCellValid = new boolean[64];

    public NoiseRouter router() {
        return this.router;
    }

    public Climate.Sampler climateSampler() {
        return this.climateSampler;
    }

    public NoiseSettings noiseSettings() {
        return this.noiseSettings;
    }

    public int seaLevel() {
        return this.seaLevel;
    }

}
