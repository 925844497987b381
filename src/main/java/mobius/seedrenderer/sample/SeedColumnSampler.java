package mobius.seedrenderer.sample;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceSystem;

/**
 * Per-seed terrain sampler built on the LoD router types.
 */
public final class SeedColumnSampler {
    private final SeedHeightSampler terrainHeights;
    private final SeedHeightSampler fullHeights;
    private final LodNoiseContext context;
    private final int cellWidth;

    /** Whether the interpolated densities currently blend cell corners. */
    private boolean interpolating = true;

    private final SurfaceSystem surfaceSystem;
    private final BiomeSource biomeSource;
    private final Climate.Sampler climateSampler;
    private final int seaLevel;
    private final int minY;
    private final int maxY;

    // Last biome lookup, keyed by its quart position.
    private Holder<Biome> lastBiome;
    private int lastQuartX;
    private int lastQuartY;
    private int lastQuartZ;

    private SeedColumnSampler(LodNoiseContext context, BiomeSource biomeSource, SurfaceSystem surfaceSystem) {
        // Both samplers share one context, and with it its caches and interpolation mode.
        this.terrainHeights = SeedHeightSampler.of(context, SurfaceDensity.TERRAIN);
        this.fullHeights = SeedHeightSampler.of(context, SurfaceDensity.FULL);
        this.context = context;
        this.cellWidth = context.cellWidth();
        this.surfaceSystem = surfaceSystem;
        this.biomeSource = biomeSource;
        this.climateSampler = context.climateSampler();
        this.seaLevel = context.seaLevel();
        // Taken from the terrain sampler and used for both samplers.
        this.minY = this.terrainHeights.minY();
        this.maxY = this.terrainHeights.maxY();
    }

    public static SeedColumnSampler create(RandomState randomState, NoiseGeneratorSettings settings, BiomeSource biomeSource) {
        return create(randomState, settings, biomeSource, null);
    }

    /**
     * Builds the sampler and hands the given layers, which may be null, to the
     * terrain height sampler.
     */
    public static SeedColumnSampler create(RandomState randomState, NoiseGeneratorSettings settings, BiomeSource biomeSource, TerrainLayers layers) {
        SeedColumnSampler sampler = new SeedColumnSampler(
            LodNoiseContext.create(randomState, settings), biomeSource, randomState.m_224580_()
        );
        // Only the terrain sampler gets the layers; the three-argument overload passes null.
        sampler.terrainHeights.useLayers(layers);
        return sampler;
    }

    /**
     * Probes the terrain layers with interpolation switched off; null when the
     * tree has no separate terrain density.
     */
    public TerrainLayers probeLayers() {
        if (!this.context.hasTerrainDensity()) {
            return null;
        }
        // Set together with the context so that interpolateFor compares against the real mode.
        this.interpolating = false;
        this.context.setInterpolationEnabled(false);
        return TerrainLayers.probe(this.terrainHeights);
    }

    public boolean layered() {
        return this.terrainHeights.layered();
    }

    public int layeredColumn(int blockX, int blockZ, int stride, int[] runs) {
        this.interpolateFor(stride);
        return this.terrainHeights.layeredColumn(blockX, blockZ, layerStep(stride), runs);
    }

    /** Half the stride's power of two, rounded down to whole cells, at least one cell. */
    private int layerStep(int stride) {
        int cell = this.terrainHeights.cellHeight();
        // With cell 8: stride 64 gives half 32 and a step of 32; stride 12 gives half 4, which
        // rounds to 0 and becomes 8; stride 0 gives 8. The step is always a multiple of the cell,
        // and at least one cell.
        int half = Integer.highestOneBit(Math.max(1, stride)) / 2;
        return Math.max(cell, (half / cell) * cell);
    }

    public int surfaceHeight(int blockX, int blockZ, SampleQuality quality, int stride) {
        this.interpolateFor(stride);
        // EXACT reads the full density; DRAFT uses the preliminary height even when layered.
        SeedHeightSampler sampler = quality == SampleQuality.EXACT ? this.fullHeights : this.terrainHeights;
        return quality == SampleQuality.DRAFT ? sampler.preliminaryHeight(blockX, blockZ)
            : sampler.layered() ? sampler.layeredSurface(blockX, blockZ, layerStep(stride))
            : sampler.surfaceHeight(blockX, blockZ);
    }

    /** Interpolates only when samples are closer than a cell, so neighbours share corners. */
    private void interpolateFor(int stride) {
        // With a 4-block cell, strides 1 to 3 interpolate and stride 4 or more samples directly.
        // Toggling only on change keeps the corner maps, since setEnabled clears them.
        boolean sharesCorners = stride < this.cellWidth;
        if (sharesCorners != this.interpolating) {
            this.interpolating = sharesCorners;
            this.context.setInterpolationEnabled(sharesCorners);
        }
    }

    public BlockState clayBand(int blockX, int blockY, int blockZ) {
        return this.surfaceSystem.m_189930_(blockX, blockY, blockZ);
    }

    public boolean hasTerrainDensity() {
        return this.context.hasTerrainDensity();
    }

    public int preliminaryCellHeight() {
        return this.context.preliminaryCellHeight();
    }

    public int surfaceHeight(int blockX, int blockZ, SampleQuality quality) {
        // Leaves the interpolation mode as the last stride-taking call set it, and STANDARD here
        // never takes the layered path.
        return switch (quality) {
            case DRAFT -> this.terrainHeights.preliminaryHeight(blockX, blockZ);
            case STANDARD -> this.terrainHeights.surfaceHeight(blockX, blockZ);
            case EXACT -> this.fullHeights.surfaceHeight(blockX, blockZ);
        };
    }

    /** End-island density at this column. */
    public double endIslandValue(int blockX, int blockZ) {
        return this.context.islandValueAt(blockX, blockZ);
    }

    /** Highest solid block at the column on floating-island worlds. */
    public int floatingSurfaceHeight(int blockX, int blockZ) {
        return this.fullHeights.surfaceHeightFull(blockX, blockZ);
    }

    /**
     * Like {@link #floatingSurfaceHeight(int, int)}, searching only below
     * {@code ceilingY}.
     */
    public int floatingSurfaceHeight(int blockX, int blockZ, int ceilingY) {
        return this.fullHeights.surfaceHeightBelow(blockX, blockZ, ceilingY);
    }

    /** Bottom of the solid run reaching down from {@code topY}. */
    public int slabBottom(int blockX, int blockZ, int topY) {
        return this.fullHeights.slabBottom(blockX, blockZ, topY);
    }

    public double netherTemperature(int blockX, int blockZ) {
        return this.context.netherTemperature(blockX, blockZ);
    }

    public double netherHumidity(int blockX, int blockZ) {
        return this.context.netherHumidity(blockX, blockZ);
    }

    public boolean solidAt(int blockX, int blockY, int blockZ) {
        return this.fullHeights.solidAt(blockX, blockY, blockZ);
    }

    /** Vertical size of the noise cells. */
    public int cellHeight() {
        return this.fullHeights.cellHeight();
    }

    /** Horizontal size of the interpolation cells in blocks. */
    public int cellWidth() {
        return this.cellWidth;
    }

    public Holder<Biome> biome(int blockX, int blockY, int blockZ) {
        // The shifts floor, so blocks -4 to -1 share quart -1.
        int quartX = blockX >> 2;
        int quartY = blockY >> 2;
        int quartZ = blockZ >> 2;
        // The null check covers the first call, since the quart fields start at zero.
        if (this.lastBiome == null || quartX != this.lastQuartX || quartY != this.lastQuartY || quartZ != this.lastQuartZ) {
            this.lastQuartX = quartX;
            this.lastQuartY = quartY;
            this.lastQuartZ = quartZ;
            this.lastBiome = this.biomeSource.m_203407_(quartX, quartY, quartZ, this.climateSampler);
        }
        return this.lastBiome;
    }

    public int seaLevel() {
        return this.seaLevel;
    }

    public int minY() {
        return this.minY;
    }

    public int maxY() {
        return this.maxY;
    }

    /** Lowest value the end-island density reaches. */
    public static final double ISLAND_FLOOR = -0.84375;
}
