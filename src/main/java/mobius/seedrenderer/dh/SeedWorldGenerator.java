/*
 * Builds Distant Horizons LOD sections from the world seed. createOrNull inspects a noise-based
 * ServerLevel, reads its settings, biome surface rules and tree rules, and constructs the
 * generator. generateLod then runs generate on DH's worker pool. generate takes one of three
 * paths, Nether (caveTerrain), End (floatingTerrain) or overworld-style buildColumn. Each path
 * builds every data column bottom-up into a per-thread ColumnWriter, flushes it into the section
 * at (x, z), and finally hands the section to the result consumer. Samplers, palettes and scratch
 * arrays are per worker through ThreadLocals, while wrapper caches, site registries and static
 * throughput counters are shared by all workers.
 */
package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.EDhApiDetailLevel;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Consumer;

import mobius.seedrenderer.SeedRenderer;
import mobius.seedrenderer.compat.WorldgenCompat;
import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.LodNoiseContext;
import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;
import mobius.seedrenderer.sample.TerrainLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Generates Distant Horizons LOD columns on demand from the world seed, writing straight into the
 * {@code FullDataSourceV2} sections DH hands over.
 */
public final class SeedWorldGenerator implements IDhApiWorldGenerator {

    /**
     * Depth of biome filler under the top block in addGround; a surface at Dh 100 gets stone below
     * 96, filler 96..100 and the top block at 100..101.
     */
    private static final int FILLER_DEPTH = 4;
    /** How deep the banded surface paints. */
    private static final int BAND_DEPTH = 24;
    /**
     * Light handed to every ColumnWriter: block light 0 and sky light 15. SKY_LIGHT also fixes how
     * many water blocks below the surface addWater lets light reach.
     */
    private static final int BLOCK_LIGHT = 0; private static final int SKY_LIGHT = 15;
    /**
     * Light given to spans that sit under other blocks: stone, filler, clay bands and deep water.
     */
    private static final int BURIED_LIGHT = 0;
    /**
     * Height of each water span that addWater emits above the dark depth, so light steps down in
     * groups of four blocks rather than once per block.
     */
    private static final int WATER_LIGHT_BAND = 4;
    /** Most runs a layered column reports; each run takes two slots. */
    private static final int MAX_LAYERS = 6;
    /** How far above the surface the canopy's snow line is checked. */
    private static final int CANOPY_SNOW_HEIGHT = 6;
    /** Structures are stamped onto the horizon out to this detail only. */
    private static final int STRUCTURE_DETAIL_LIMIT = 3;
    /** How often, in sections, the throughput stats are logged. */
    private static final int REPORT_EVERY_SECTIONS = 250;
    /**
     * Running totals fed by recordSection; being static, they sum the work of every generator
     * instance in the process.
     */
    private static final AtomicLong TOTAL_SECTIONS = new AtomicLong();
    private static final AtomicLong TOTAL_COLUMNS = new AtomicLong();
    private static final AtomicLong TOTAL_NANOS = new AtomicLong();
    /** When the first section started; the stats divide summed worker time by the wall time since. */
    private static final AtomicLong FIRST_SECTION_AT = new AtomicLong();
    /** Sections currently generating, and the most seen at once. */
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    /**
     * Raised with Math::max when each section starts and never lowered, so it holds the highest
     * IN_FLIGHT value seen.
     */
    private static final AtomicInteger PEAK_IN_FLIGHT = new AtomicInteger();
    /**
     * DH's handle for this level, passed to the wrapper factory each time a block or biome wrapper
     * is first built.
     */
    private final IDhApiLevelWrapper levelWrapper;
    /**
     * The value createOrNull reads from level.m_7328_(); it is passed to kelp, tree, ice,
     * structure and End and Nether feature code.
     */
    private final long seed;
    /**
     * World Y bounds. Every "Dh" height in this class is a world Y minus minY, so Dh 0 is the
     * world's bottom and maxY - minY is the column height.
     */
    private final int minY;
    private final int maxY;
    /** Counts per-thread sampler builds for the log. */
    private static final AtomicInteger SAMPLERS_BUILT = new AtomicInteger();
    /**
     * One sampler per worker thread, built on that thread's first get; the other per-thread
     * helpers fetch it from here, so each worker's helpers share that worker's sampler.
     */
    private final ThreadLocal<SeedColumnSampler> samplers;
    /**
     * Per-thread scratch objects, created on first use in each worker and reused for every later
     * column on that thread.
     */
    private final ThreadLocal<SurfaceBlocks> palettes = ThreadLocal.withInitial(SurfaceBlocks::new);
    private final ThreadLocal<TreeCover.Canopy> canopies = ThreadLocal.withInitial(TreeCover.Canopy::new);
    private final ThreadLocal<AnchorGround> grounds;
    private final ThreadLocal<StructureCover> structureCovers;
    /** One reusable slot per worker for the structure base height. */
    private final ThreadLocal<int[]> structureBases = ThreadLocal.withInitial(() -> new int[1]);
    /**
     * Scratch for sampler.layeredColumn: run i's bottom and top world Y sit at indices 2i and
     * 2i+1, with run 0 the topmost run and its top the surface.
     */
    private final ThreadLocal<int[]> layerRuns = ThreadLocal.withInitial(() -> new int[2 * MAX_LAYERS]);

    /**
     * One Cover per thread, so the object coverFor returns is overwritten by the next coverFor
     * call on the same thread.
     */
    private final ThreadLocal<BiomeSurfaces.Cover> covers = ThreadLocal.withInitial(BiomeSurfaces.Cover::new);

    /** Per-worker position for temperature checks. */
    private final ThreadLocal<BlockPos.MutableBlockPos> temperaturePositions = ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    /** Shared by every worker thread. */
    private final StructureCover.Sites structureSites = new StructureCover.Sites();
    /**
     * End city and nether complex registries handed to every thread's EndGround and NetherGround,
     * so all workers read and fill the same two.
     */
    private final EndFeatures.Cities endCities = new EndFeatures.Cities();
    private final NetherFeatures.Complexes netherComplexes = new NetherFeatures.Complexes();
    /**
     * Caches filled by blockWrapper and biomeWrapper; ConcurrentHashMap lets workers fill them at
     * once, and close empties both.
     */
    private final Map<BlockState, IDhApiBlockStateWrapper> blockWrappers = new ConcurrentHashMap<>();
    private final Map<Holder<Biome>, IDhApiBiomeWrapper> biomeWrappers = new ConcurrentHashMap<>();
    /** Namespace of the Lithosphere worldgen mod. */
    private static final String LITHOSPHERE_NAMESPACE = "lithosphere";
    /** Worldgen mods whose End islands are drawn layer by layer. */
    private static final List<String> STACKED_END_NAMESPACES = List.of("endercon", "nullscape");
    /** Whether one of the stacked End mods shapes this End. */
    private final boolean stackedEnd;
    /**
     * Block states resolved once per generator; blockWrapper turns each into a DH wrapper when a
     * column first needs it.
     */
    private final BlockState waterState = Blocks.f_49990_.m_49966_();
    private final BlockState stoneState = Blocks.f_50069_.m_49966_();
    private final BlockState snowState = Blocks.f_50127_.m_49966_();
    private final BlockState iceState = Blocks.f_50126_.m_49966_();
    private final BlockState kelpState = Blocks.f_50576_.m_49966_();
    private final BlockState endStoneState = Blocks.f_50259_.m_49966_();
    private final BlockState obsidianState = Blocks.f_50080_.m_49966_();
    private final BlockState netherrackState = Blocks.f_50134_.m_49966_();
    private final BlockState soulSoilState = Blocks.f_50136_.m_49966_();
    private final BlockState crimsonNyliumState = Blocks.f_50699_.m_49966_();
    private final BlockState warpedNyliumState = Blocks.f_50690_.m_49966_();
    private final BlockState basaltState = Blocks.f_50137_.m_49966_();
    private final BlockState blackstoneState = Blocks.f_50730_.m_49966_();
    private final BlockState lavaState = Blocks.f_49991_.m_49966_();
    private final BlockState bedrockState = Blocks.f_50752_.m_49966_();
    private final BlockState fireState = Blocks.f_50083_.m_49966_();
    private final BlockState netherBrickState = Blocks.f_50197_.m_49966_();
    /** True in the End: floating islands over the void. */
    private final boolean floatingTerrain;
    /** True in the Nether: terrain between a floor and a ceiling. */
    private final boolean caveTerrain;
    /**
     * Filled from the map createOrNull builds with netherBiomesOf; palette() reads it to give each
     * vanilla nether palette its biome wrapper.
     */
    private final EnumMap<NetherBiomes, Holder<Biome>> netherBiomes = new EnumMap<>(NetherBiomes.class);
    /**
     * The registry holder createOrNull looks up for the End; every End column uses it as its biome
     * unless a modded biome is read instead.
     */
    private final Holder<Biome> endBiome;
    private final EndSpikes endSpikes;
    /**
     * Per-thread Nether and End helpers, created lazily on each worker like the overworld ones
     * above.
     */
    private final ThreadLocal<NetherColumns.Profile> netherProfiles = ThreadLocal.withInitial(NetherColumns.Profile::new);
    private final ThreadLocal<NetherFeatures.Cover> netherCovers = ThreadLocal.withInitial(NetherFeatures.Cover::new);
    private final ThreadLocal<NetherGround> netherGrounds;
    private final ThreadLocal<EndFeatures.Cover> endCovers = ThreadLocal.withInitial(EndFeatures.Cover::new);
    private final ThreadLocal<EndGround> endGrounds;
    /** Present only when a mod adds biomes to the End or Nether; then the world is asked for each column's biome. */
    private final ThreadLocal<DimensionBiomes> dimensionBiomes;
    /**
     * One ReadGround per thread; generate sets its blocks and fallback for each section and its
     * rule and biome for each modded column before handing it to NetherColumns.build.
     */
    private final ThreadLocal<NetherColumns.ReadGround> netherReads = ThreadLocal.withInitial(NetherColumns.ReadGround::new);
    /**
     * Built per thread only when dimensionBiomes exists; otherwise every thread's value is null.
     */
    private final ThreadLocal<NetherFeatures.ReadTrees> netherTrees;
    private final ThreadLocal<EndColumns.ReadBiome> endReads;
    /** Palettes for modded nether biomes, one per biome. */
    private final Map<Holder<Biome>, NetherColumns.Palette> readNetherPalettes = new ConcurrentHashMap<>();

    /**
     * Called only from createOrNull. Each ThreadLocal set here builds its value on the first get
     * in a worker thread, so these lambdas may read samplers, netherGrounds, endGrounds and
     * dimensionBiomes even though they are assigned in this same body: no lambda runs before
     * construction ends.
     */
    private SeedWorldGenerator(IDhApiLevelWrapper levelWrapper, long seed, RandomState randomState,
                               NoiseGeneratorSettings settings, BiomeSource biomeSource,
                               int minY, int maxY, boolean floatingTerrain, boolean caveTerrain,
                               TerrainLayers layers, Holder<Biome> endBiome, EndSpikes endSpikes,
                               Map<NetherBiomes, Holder<Biome>> netherBiomes, boolean stackedEnd,
                               Climate.Sampler worldClimate) {
        this.endBiome = endBiome;
        this.endSpikes = endSpikes;
        this.levelWrapper = levelWrapper;
        this.seed = seed;
        this.minY = minY;
        this.maxY = maxY;
        // Column height in blocks, e.g. minY -64 and maxY 320 give 384; each worker's ColumnWriter
        // is sized with it.
        int worldHeight = maxY - minY;
        this.writers = ThreadLocal.withInitial(() -> new ColumnWriter(BLOCK_LIGHT, SKY_LIGHT, worldHeight));
        this.floatingTerrain = floatingTerrain;
        this.caveTerrain = caveTerrain;
        this.netherBiomes.putAll(netherBiomes);
        this.samplers = ThreadLocal.withInitial(() -> {
            long started = System.nanoTime();
            SeedColumnSampler built = SeedColumnSampler.create(randomState, settings, biomeSource, layers);
            long millis = (System.nanoTime() - started) / 1_000_000L;
            // SAMPLERS_BUILT is static, so ordinal 1 is the first sampler built in the process,
            // not per generator.
            int ordinal = SAMPLERS_BUILT.incrementAndGet();
            // The first build and any slow one are logged.
            if (ordinal == 1 || millis > 200L) {
                SeedRenderer.LOGGER.info("Seed Renderer built sampler #{} in {}ms (terrain half {}, surface search cell {})",
                    ordinal, millis, built.hasTerrainDensity() ? "found" : "ABSENT", built.preliminaryCellHeight());
            }
            // Only the build with ordinal 1 checks for missing terrain density, so the warning is
            // logged at most once per process.
            if (ordinal == 1 && !built.hasTerrainDensity()) {
                SeedRenderer.LOGGER.warn("Seed Renderer found no cave-free terrain in this world's noise "
                    + "router, neither a terrain/cave split nor a preliminary surface field; distant terrain "
                    + "is scanned from the world ceiling instead, which costs more per column and draws cave "
                    + "mouths as pits");
            }
            return built;
        });
        // AnchorGround, EndGround, NetherGround and StructureCover each take samplers.get() on the
        // thread that first asks for them, so a worker's helpers use that worker's sampler.
        this.grounds = ThreadLocal.withInitial(() -> new AnchorGround(
            samplers.get(), palettes.get(), minY, samplers.get().seaLevel()));
        this.stackedEnd = stackedEnd;
        this.endGrounds = ThreadLocal.withInitial(() -> new EndGround(samplers.get(), minY, endCities, stackedEnd));
        this.netherGrounds = ThreadLocal.withInitial(() -> new NetherGround(samplers.get(), minY, maxY, netherComplexes));
        // Stays null unless createOrNull passed a climate sampler; generate tests this null to
        // pick between vanilla region lookups and asking the world for each column's biome.
        this.dimensionBiomes = worldClimate == null ? null
            : ThreadLocal.withInitial(() -> new DimensionBiomes(biomeSource, worldClimate));
        // netherTrees and endReads exist as ThreadLocals either way, but each thread's value is
        // null when dimensionBiomes is null.
        this.netherTrees = ThreadLocal.withInitial(() -> dimensionBiomes == null ? null
            : new NetherFeatures.ReadTrees(netherGrounds.get(), dimensionBiomes.get()));
        this.endReads = ThreadLocal.withInitial(() -> dimensionBiomes == null ? null
            : new EndColumns.ReadBiome(endGrounds.get(), dimensionBiomes.get()));
        this.structureCovers = ThreadLocal.withInitial(() ->
            new StructureCover(samplers.get(), seed, minY, samplers.get().seaLevel(), structureSites));
    }

    /**
     * Returns null when the level's chunk generator is not a NoiseBasedChunkGenerator. The four
     * static load calls run first, so they run even for a level that gets null.
     */
    public static SeedWorldGenerator createOrNull(IDhApiLevelWrapper levelWrapper, ServerLevel level) {
        TreeTemplates.load();
        Structures.load();
        EndFeatures.load();
        NetherFeatures.load();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        if (!(generator instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            SeedRenderer.LOGGER.info("Seed Renderer not overriding {}: {} is not noise-based",
                level.m_46472_().m_135782_(), generator.getClass().getSimpleName());
            return null;
        }
        // The settings the generator itself uses.
        NoiseGeneratorSettings settings = noiseGenerator.m_224341_().m_203334_();
        // minY comes from the noise settings; maxY is later derived as minY plus the settings'
        // height value.
        int minY = settings.f_64439_().f_158688_();
        // The namespace check sets a static rule in SurfaceBlocks, so it holds for every generator
        // in the process until the next createOrNull call sets it again.
        boolean lithosphere = WorldgenCompat.worldgenNamespaceLoaded(level.m_9598_(), LITHOSPHERE_NAMESPACE);
        SurfaceBlocks.useLithosphereShores(lithosphere, settings.f_64444_());
        if (lithosphere) {
            SeedRenderer.LOGGER.info("Seed Renderer: Lithosphere detected, using its stony shore rule");
        }
        // Used below to probe Amplified terrain layers.
        SeedColumnSampler preview = SeedColumnSampler.create(level.m_7726_().m_214994_(), settings,
            generator.m_62218_());
        boolean isEnd = level.m_46472_().equals(Level.f_46430_);
        boolean isNether = level.m_46472_().equals(Level.f_46429_);
        // BiomeSurfaces.read and BiomeTrees.read fill the rule tables that coverFor and the tree
        // code read later; they run before any generator is constructed.
        BiomeSurfaces.read(level.m_9598_(), settings, level.m_7726_().m_214994_(), generator.m_62218_().m_207840_(), minY,
            settings.f_64439_().f_64508_());
        BiomeTrees.read(level.m_9598_(), generator.m_62218_().m_207840_(), minY,
            minY + settings.f_64439_().f_64508_(), isEnd ? 64 : settings.f_64444_() + 8, generator);
        /* Only the End and Nether, and only when a mod adds biomes there, ask the world for biomes. */
        Climate.Sampler worldClimate = !isEnd && !isNether || !DimensionBiomes.hasModdedBiomes(generator.m_62218_())
            ? null
            : level.m_7726_().m_214994_().m_224579_();
        if (worldClimate != null) {
            SeedRenderer.LOGGER.info("Seed Renderer asks the world for the biomes of {}: a mod adds biomes there",
                level.m_46472_().m_135782_());
        }
        // The first matching namespace in STACKED_END_NAMESPACES order, or null; outside the End
        // it is always null.
        String stackedBy = isEnd ? stackedEndMod(level.m_9598_()) : null;
        if (stackedBy != null) {
            SeedRenderer.LOGGER.info("Seed Renderer terrain: {} shapes the End, so its islands are drawn layer by layer", stackedBy);
        }
        /* Only an Amplified overworld gets its terrain layers probed. */
        TerrainLayers layers = null;
        // layers stays null outside the overworld and for a non-amplified overworld; only the
        // amplified case calls preview.probeLayers().
        if (level.m_46472_().equals(Level.f_46428_)) {
            boolean amplified = noiseGenerator.m_224341_().m_203565_(NoiseGeneratorSettings.f_64433_);
            long probed = System.nanoTime();
            layers = amplified ? preview.probeLayers() : null;
            SeedRenderer.LOGGER.info("Seed Renderer terrain: {} world type, {}{}",
                amplified ? "Amplified" : "not an Amplified",
                TerrainLayers.describe(layers),
                amplified ? " (probed in " + (System.nanoTime() - probed) / 1_000_000L + " ms)" : "");
        }
        // floatingTerrain is isEnd and caveTerrain is isNether, so at most one of the two flags is
        // true; maxY is minY plus the height value.
        return new SeedWorldGenerator(levelWrapper, level.m_7328_(),
            level.m_7726_().m_214994_(), settings,
            generator.m_62218_(), minY, minY + settings.f_64439_().f_64508_(),
            isEnd, isNether, layers,
            level.m_9598_().m_255025_(Registries.f_256952_).m_255043_(Biomes.f_48210_),
            EndSpikes.forLevel(level), netherBiomesOf(level), stackedBy != null, worldClimate);
    }

    /**
     * Returns the first namespace in list order that WorldgenCompat reports as loaded, or null
     * when none is.
     */
    private static String stackedEndMod(RegistryAccess access) {
        for (String namespace : STACKED_END_NAMESPACES) {
            if (WorldgenCompat.worldgenNamespaceLoaded(access, namespace)) {
                return namespace;
            }
        }
        return null;
    }

    /** Whether the biome is in the minecraft namespace; a biome without a key counts as vanilla. */
    private static boolean vanilla(Holder<Biome> biome) {
        return biome.m_203543_().map(key -> "minecraft".equals(key.m_135782_().m_135827_())).orElse(true);
    }

    /** A netherrack palette carrying a modded biome, built once per biome. */
    private NetherColumns.Palette readNetherPalette(Holder<Biome> biome) {
        // computeIfAbsent builds at most one palette per biome holder. Floor, ceiling and body all
        // share the netherrack wrapper; only the biome wrapper differs.
        return readNetherPalettes.computeIfAbsent(biome, key -> {
            IDhApiBlockStateWrapper solid = blockWrapper(netherrackState);
            return new NetherColumns.Palette(solid, solid, solid, biomeWrapper(key));
        });
    }

    /** The biome each nether region takes, from the level's own registry. */
    private static Map<NetherBiomes, Holder<Biome>> netherBiomesOf(ServerLevel level) {
        var registry = level.m_9598_().m_255025_(Registries.f_256952_);
        // Exactly five regions are mapped here; palette() looks each of them up when
        // netherPalettes() builds the vanilla palettes.
        EnumMap<NetherBiomes, Holder<Biome>> byBiome = new EnumMap<>(NetherBiomes.class);
        byBiome.put(NetherBiomes.WASTES, registry.m_255043_(Biomes.f_48209_));
        byBiome.put(NetherBiomes.SOUL_SAND_VALLEY, registry.m_255043_(Biomes.f_48199_));
        byBiome.put(NetherBiomes.CRIMSON_FOREST, registry.m_255043_(Biomes.f_48200_));
        byBiome.put(NetherBiomes.WARPED_FOREST, registry.m_255043_(Biomes.f_48201_));
        byBiome.put(NetherBiomes.BASALT_DELTAS, registry.m_255043_(Biomes.f_48175_));
        return byBiome;
    }

    @Override
    public EDhApiWorldGeneratorReturnType getReturnType() {
        // generate writes straight into the data source DH passes in and returns it to the
        // consumer.
        return EDhApiWorldGeneratorReturnType.API_DATA_SOURCES;
    }

    @Override
    public byte getSmallestDataDetailLevel() {
        // The finest detail is block level, where a data column covers one block.
        return EDhApiDetailLevel.BLOCK.detailLevel;
    }

    /**
     * Both flags are read once when the generator is constructed; a later change takes effect only
     * in a new generator.
     */
    private final boolean fastDistantTerrain = FastDistantTerrain.enabled();
    private final boolean standInTerrain = StandInTerrain.drawsGaps();
    private final ThreadLocal<ColumnWriter> writers;
    /**
     * Vanilla nether palettes, built lazily by netherPalettes() and published through this
     * volatile field.
     */
    private volatile NetherColumns.Palette[] netherPalettes;

    @Override
    public byte getLargestDataDetailLevel() {
        // With fast distant terrain detail up to 12 is accepted; otherwise the cap is block level
        // plus ThroughputLimits.MAX_DETAIL_ABOVE_BLOCK. A detail d gives 1 << d blocks per data
        // column, so 12 means 4096 blocks.
        return fastDistantTerrain
            ? (byte) 12
            : (byte) (EDhApiDetailLevel.BLOCK.detailLevel + ThroughputLimits.MAX_DETAIL_ABOVE_BLOCK);
    }

    @Override
    public boolean runApiValidation() {
        return false;
    }

    @Override
    public CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int posX, int posZ,
        byte detailLevel, IDhApiFullDataSource pooledFullDataSource,
        EDhApiDistantGeneratorMode generatorMode, ExecutorService worldGeneratorThreadPool,
        Consumer<IDhApiFullDataSource> resultConsumer) {
        // Runs generate on DH's pool; when generate rethrows, runAsync completes the returned
        // future exceptionally.
        return CompletableFuture.runAsync(
            () -> generate(chunkPosMinX, chunkPosMinZ, posX, posZ, detailLevel, pooledFullDataSource, resultConsumer),
            worldGeneratorThreadPool);
    }

    /**
     * Builds every data column of one section into dataSource and passes it to resultConsumer; the
     * branch taken depends only on caveTerrain and floatingTerrain.
     */
    private void generate(int chunkPosMinX, int chunkPosMinZ, int posX, int posZ, byte detailLevel,
        IDhApiFullDataSource dataSource, Consumer<IDhApiFullDataSource> resultConsumer) {
        long taskStart = System.nanoTime();
        // compareAndSet from 0 keeps only the first section's start time, the wall-clock origin
        // recordSection measures from.
        FIRST_SECTION_AT.compareAndSet(0L, taskStart);
        // Incremented here and decremented in finally, so a failed section does not leave the
        // count raised.
        int concurrent = IN_FLIGHT.incrementAndGet();
        PEAK_IN_FLIGHT.accumulateAndGet(concurrent, Math::max);
        // Counted before any work, so failed sections still show in the per-detail and repeat
        // figures.
        recordRequest(posX, posZ, detailLevel);
        try {
            SeedColumnSampler sampler = samplers.get();
            SurfaceBlocks palette = palettes.get();
            TreeCover.Canopy canopy = canopies.get();
            AnchorGround anchors = grounds.get();
            StructureCover structures = structureCovers.get();
            int[] structureBase = structureBases.get();
            int widthDataPoints = dataSource.getWidthInDataColumns();
            // Example: detail 3 gives 8 blocks per data column; with chunkPosMinX -2, minX is -32
            // and data column x = 5 starts at world X -32 + 5 * 8 = 8.
            int blocksPerColumn = 1 << detailLevel;
            int minX = chunkPosMinX * 16;
            int minZ = chunkPosMinZ * 16;
            /* Structures are dropped at details coarser than STRUCTURE_DETAIL_LIMIT. */
            SeedGenConfig.Settings settings = SeedGenConfig.get().settings();
            // Example: detail 4 exceeds 3, so this section alone uses a copy of the settings with
            // structures off, keeping the configured trees and water features.
            if (detailLevel > STRUCTURE_DETAIL_LIMIT && settings.structures()) {
                settings = new SeedGenConfig.Settings(false, settings.trees(), settings.waterFeatures());
            }
            // Sites are prepared only for overworld-style sections; beginSection gets the section
            // width in blocks, widthDataPoints * blocksPerColumn.
            if (settings.structures() && !floatingTerrain && !caveTerrain) {
                structures.beginSection(minX, minZ, widthDataPoints * blocksPerColumn);
            } else {
                /* Cleared, so buildColumn finds no structures. */
                structures.clear();
            }
            // Fetched once per section and passed to every column instead of being looked up per
            // column.
            IDhApiBlockStateWrapper air = DhApi.Delayed.wrapperFactory.getAirBlockStateWrapper();
            IDhApiBlockStateWrapper water = blockWrapper(waterState);
            IDhApiBlockStateWrapper stone = blockWrapper(stoneState);
            int seaLevel = sampler.seaLevel();
            // Throws IllegalStateException for any other data source type; the catch below logs it
            // and rethrows.
            FullDataSourceV2 section = coreSection(dataSource);
            ColumnWriter column = writers.get();
            // When the StandInTerrain.drawsGaps() flag read at construction is set, the section's
            // applyToChildren field is cleared before any column is written.
            if (standInTerrain) {
                section.applyToChildren = false;
            }
            // The writer is bound to this section before any column is built; the step is
            // FastDistantTerrain's choice for this detail when fast terrain is on, otherwise
            // LIGHT.
            column.beginSection(section, fastDistantTerrain ? FastDistantTerrain.stepFor(detailLevel) : EDhApiWorldGenerationStep.LIGHT);

            if (caveTerrain) {
                IDhApiBlockStateWrapper lava = blockWrapper(lavaState);
                IDhApiBlockStateWrapper bedrock = blockWrapper(bedrockState);
                IDhApiBlockStateWrapper basalt = blockWrapper(basaltState);
                IDhApiBlockStateWrapper fire = blockWrapper(fireState);
                IDhApiBlockStateWrapper brick = blockWrapper(netherBrickState);
                // The vanilla palettes, indexed by NetherBiomes ordinal.
                NetherColumns.Palette[] palettes = netherPalettes();
                NetherColumns.Profile profile = netherProfiles.get();
                NetherFeatures.Cover netherCover = netherCovers.get();
                NetherGround netherGround = netherGrounds.get();
                NetherColumns.BlockWrapping netherWrapping = this::blockWrapper;
                /* Null unless a mod adds nether biomes. */
                DimensionBiomes biomes = dimensionBiomes == null ? null : dimensionBiomes.get();
                // One reader for the whole section; its rule and biome are overwritten per modded
                // column, so it is only valid for the column it was just set for.
                NetherColumns.ReadGround read = netherReads.get();
                read.blocks = netherWrapping;
                read.fallback = blockWrapper(netherrackState);
                NetherFeatures.ReadTrees readTrees = netherTrees.get();
                for (int x = 0; x < widthDataPoints; x++) {
                    for (int z = 0; z < widthDataPoints; z++) {
                        int originX = minX + x * blocksPerColumn;
                        int originZ = minZ + z * blocksPerColumn;
                        // Both stay null for a vanilla region, so NetherColumns.build gets the
                        // read helpers only for a biome that NetherBiomes.of does not map.
                        NetherColumns.ReadGround columnRead = null;
                        NetherFeatures.ReadTrees trees = null;
                        NetherBiomes biome;
                        NetherColumns.Palette columnPalette;
                        // Without dimension biomes the region comes from the sampler; with them
                        // the world's biome is asked for and mapped to a region when
                        // NetherBiomes.of can.
                        if (biomes == null) {
                            biome = NetherBiomes.at(sampler, originX, originZ);
                            columnPalette = palettes[biome.ordinal()];
                        } else {
                            Holder<Biome> modded = biomes.at(originX, originZ);
                            biome = NetherBiomes.of(modded);
                            if (biome != null) {
                                columnPalette = palettes[biome.ordinal()];
                            } else {
                                /* A biome outside the five vanilla regions: its ground and trees are read from its own rules. */
                                columnPalette = readNetherPalette(modded);
                                trees = readTrees;
                                BiomeSurfaces.Rule rule = BiomeSurfaces.ruleFor(modded);
                                // A modded biome with no surface rule still gets its own palette
                                // and tree reader, but no ground reader, so columnRead stays null.
                                if (rule != null) {
                                    read.rule = rule;
                                    read.biome = modded;
                                    columnRead = read;
                                }
                            }
                        }
                        NetherColumns.build(column, sampler, profile, netherGround,
                            biome, netherCover, netherWrapping, settings, seed, originX, originZ,
                            minY, maxY, columnPalette, air, lava, bedrock, basalt, fire, brick, columnRead, trees);
                        // Writes the column just built into the section at (x, z) before the next
                        // column reuses the writer.
                        column.flush(section, x, z);
                    }
                }
            } else if (floatingTerrain) {
                IDhApiBlockStateWrapper endStone = blockWrapper(endStoneState);
                IDhApiBlockStateWrapper obsidian = blockWrapper(obsidianState);
                IDhApiBiomeWrapper endBiome = biomeWrapper(this.endBiome);
                EndFeatures.Cover cover = endCovers.get();
                EndGround endGround = endGrounds.get();
                EndColumns.BlockWrapping wrapping = this::blockWrapper;
                /* A section with nothing in it only gets its columns flushed. */
                boolean voidSection = EndColumns.sectionIsVoid(sampler, seed, minX, minZ,
                    widthDataPoints * blocksPerColumn, blocksPerColumn, endSpikes, endGround,
                    settings.structures(), stackedEnd);
                DimensionBiomes biomes = dimensionBiomes == null ? null : dimensionBiomes.get();
                EndColumns.ReadBiome read = endReads.get();
                for (int x = 0; x < widthDataPoints; x++) {
                    for (int z = 0; z < widthDataPoints; z++) {
                        if (!voidSection) {
                            int originX = minX + x * blocksPerColumn;
                            int originZ = minZ + z * blocksPerColumn;
                            IDhApiBiomeWrapper columnBiome = endBiome;
                            EndColumns.ReadBiome biomeRead = null;
                            // Modded biomes are only asked for on islands, or everywhere in a stacked End.
                            if (biomes != null
                                && (stackedEnd || sampler.endIslandValue(originX, originZ) > -0.84365)) {
                                // columnBiome starts as the End biome and is replaced by the
                                // world's biome only when the test above passes.
                                Holder<Biome> modded = biomes.at(originX, originZ);
                                columnBiome = biomeWrapper(modded);
                                /* Non-vanilla biomes have their surface read from their own rule. */
                                if (!vanilla(modded)) {
                                    read.biome = modded;
                                    read.rule = BiomeSurfaces.ruleFor(modded);
                                    biomeRead = read;
                                }
                            }
                            EndColumns.build(column, sampler, seed,
                                originX, originZ, minY, maxY, endStone, obsidian, air, columnBiome, endSpikes,
                                cover, wrapping, settings, endGround, biomeRead, stackedEnd);
                        }
                        // Flushed even in a void section, so every data column of the section is
                        // written.
                        column.flush(section, x, z);
                    }
                }
            } else {
                for (int x = 0; x < widthDataPoints; x++) {
                    for (int z = 0; z < widthDataPoints; z++) {
                        // The overworld path passes the world X and Z of the data column and
                        // blocksPerColumn as the stride.
                        buildColumn(column, sampler, palette, canopy, anchors, structures, structureBase,
                            minX + x * blocksPerColumn, minZ + z * blocksPerColumn, seaLevel,
                            blocksPerColumn, air, water, stone, settings);
                        column.flush(section, x, z);
                    }
                }
            }
            // The consumer gets the data source only after every column is flushed, and
            // recordSection counts only sections that reach here.
            resultConsumer.accept(dataSource);
            recordSection(widthDataPoints * widthDataPoints, System.nanoTime() - taskStart);
        } catch (Throwable t) {
            SeedRenderer.LOGGER.error("Seed Renderer failed generating LOD at chunk [{}, {}] detail {}",
                chunkPosMinX, chunkPosMinZ, detailLevel, t);
            throw t;
        } finally {
            IN_FLIGHT.decrementAndGet();
        }
    }

    /** The vanilla nether palettes, built once. */
    private NetherColumns.Palette[] netherPalettes() {
        // The volatile field is read once into a local. The array is filled fully before the
        // volatile write, so a thread that sees the field set sees all its entries; two first
        // callers may each build an array from the same cached wrappers.
        NetherColumns.Palette[] built = netherPalettes;
        if (built != null) {
            return built;
        }
        IDhApiBlockStateWrapper netherrack = blockWrapper(netherrackState);
        IDhApiBlockStateWrapper soulSoil = blockWrapper(soulSoilState);
        IDhApiBlockStateWrapper basalt = blockWrapper(basaltState);
        IDhApiBlockStateWrapper blackstone = blockWrapper(blackstoneState);
        IDhApiBlockStateWrapper crimson = blockWrapper(crimsonNyliumState);
        IDhApiBlockStateWrapper warped = blockWrapper(warpedNyliumState);
        // Sized by NetherBiomes.values() and filled at the five region ordinals below; generate
        // indexes it with biome.ordinal().
        built = new NetherColumns.Palette[NetherBiomes.values().length];
        built[NetherBiomes.WASTES.ordinal()] = palette(netherrack, netherrack, netherrack, NetherBiomes.WASTES);
        built[NetherBiomes.SOUL_SAND_VALLEY.ordinal()] = palette(soulSoil, soulSoil, netherrack,
            NetherBiomes.SOUL_SAND_VALLEY);
        built[NetherBiomes.CRIMSON_FOREST.ordinal()] = palette(crimson, netherrack, netherrack,
            NetherBiomes.CRIMSON_FOREST);
        built[NetherBiomes.WARPED_FOREST.ordinal()] = palette(warped, netherrack, netherrack,
            NetherBiomes.WARPED_FOREST);
        built[NetherBiomes.BASALT_DELTAS.ordinal()] = palette(basalt, basalt, blackstone,
            NetherBiomes.BASALT_DELTAS);
        netherPalettes = built;
        return built;
    }

    /**
     * Arguments run floor, ceiling, body; e.g. the soul sand valley uses soul soil for floor and
     * ceiling with a netherrack body.
     */
    private NetherColumns.Palette palette(IDhApiBlockStateWrapper floor, IDhApiBlockStateWrapper ceiling,
                                          IDhApiBlockStateWrapper body, NetherBiomes biome) {
        return new NetherColumns.Palette(floor, ceiling, body, biomeWrapper(netherBiomes.get(biome)));
    }

    /** The section this task was handed, as DH's core data source type. */
    private static FullDataSourceV2 coreSection(IDhApiFullDataSource dataSource) {
        // DH's API type is narrowed to FullDataSourceV2 because ColumnWriter and applyToChildren
        // work on the core class.
        if (dataSource instanceof FullDataSourceV2 core) {
            return core;
        }
        throw new IllegalStateException("Seed Renderer expected a FullDataSourceV2 from Distant Horizons but got "
            + dataSource.getClass().getName());
    }

    /**
     * Builds one overworld-style column bottom-up in Dh heights: lower layered runs if any, the
     * ground, then either the underwater stack of kelp, water-grown trees, water and ice or a
     * dry-land tree, then any structure and finally air to the world height. The local top tracks
     * the next unfilled Dh height.
     */
    private void buildColumn(ColumnWriter column, SeedColumnSampler sampler, SurfaceBlocks palette,
                             TreeCover.Canopy canopy, TreeCover.Ground ground,
                             StructureCover structures, int[] structureBase, int worldX, int worldZ,
                             int seaLevel, int stride, IDhApiBlockStateWrapper air,
                             IDhApiBlockStateWrapper water, IDhApiBlockStateWrapper stone,
                             SeedGenConfig.Settings settings) {
        // Only sampled columns are timed: surface search, biome, and the rest.
        boolean timing = ColumnProfile.sampleThisColumn();
        long mark = timing ? System.nanoTime() : 0L;
        int[] runs = null;
        int runCount = 0;
        int surfaceY;
        // Layered terrain takes the surface from the first run's top; otherwise the sampler's
        // surface height at STANDARD quality and this stride is used. Both results are passed to
        // Mth.m_14045_ with minY and maxY - 2.
        if (sampler.layered()) {
            /* Layered terrain: the first run's top is the surface. */
            runs = layerRuns.get();
            runCount = sampler.layeredColumn(worldX, worldZ, stride, runs);
            // With no runs, minY is used in place of a run top.
            surfaceY = Mth.m_14045_(runCount > 0 ? runs[1] : minY, minY, maxY - 2);
            /* The column's base never sits above its surface. */
            runs[0] = Math.min(runs[0], surfaceY);
        } else {
            surfaceY = Mth.m_14045_(sampler.surfaceHeight(worldX, worldZ,
                SampleQuality.STANDARD, stride), minY, maxY - 2);
        }
        long afterSurface = timing ? System.nanoTime() : 0L;
        /* The biome at the surface, or at sea level for ground under water. */
        Holder<Biome> biome = sampler.biome(worldX, Math.max(surfaceY, seaLevel), worldZ);
        long afterBiome = timing ? System.nanoTime() : 0L;
        SurfaceBlocks.Surface blocks = palette.surfaceFor(biome);
        IDhApiBiomeWrapper biomeWrapper = biomeWrapper(biome);
        // Example: minY -64 with surfaceY 70 gives surfaceDh 134; sea level 63 gives seaLevelDh
        // 127.
        int surfaceDh = surfaceY - minY;
        int seaLevelDh = seaLevel - minY;
        int worldHeight = maxY - minY;
        /* Trees only get ground to stand on at strides finer than a noise cell. */
        TreeCover.Ground treeGround = stride < sampler.cellWidth() ? ground : null;

        /* The lower runs of a layered column fill it up to the top run's ground. */
        int baseDh = 0;
        // runs is non-null only on the layered path, and runCount > 0 implies it.
        if (runCount > 0) {
            baseDh = addLowerLayers(column, sampler, palette, runs, runCount, worldX, worldZ,
                seaLevel, air, water, stone, biomeWrapper);
        }
        // Snow caps dry ground that is cold enough, unless its top block does not take snow.
        BiomeSurfaces.Cover caps = coverFor(blocks, biome,
            worldX, surfaceY, worldZ, seaLevel);
        // Snow needs a surface at or above sea level, a cold test one block above the surface, and
        // a top block that accepts snow.
        boolean snowy = surfaceY >= seaLevel
            && coldEnoughToSnow(biome, worldX, surfaceY + 1, worldZ);
        BlockState snowTop = snowy && acceptsSnow(caps.top) ? snowState : null;
        // Canopy snow comes from a snow-capped biome surface or a cold test CANOPY_SNOW_HEIGHT
        // blocks above the surface, even where the ground itself gets no snow.
        boolean canopySnow = blocks.snowCapped()
            || coldEnoughToSnow(biome, worldX, surfaceY + CANOPY_SNOW_HEIGHT, worldZ);
        addGround(column, sampler, caps, worldX, worldZ,
            baseDh, surfaceY, snowTop, stone, biomeWrapper, seaLevelDh);
        // top is the first Dh above the ground block; the column is underwater when top lies below
        // seaLevelDh.
        int top = surfaceDh + 1;
        int waterTop = seaLevelDh;
        // Example: surfaceDh 100 and seaLevelDh 127 give top 101 with 26 blocks to fill with kelp,
        // trees, water or ice.
        if (top < waterTop) {
            if (settings.waterFeatures() && blocks.kelpMaxHeight() > 0) {
                int seaKelp = TreeCover.kelpHeight(seed, worldX, worldZ, blocks.kelpMaxHeight());
                if (seaKelp > 0) {
                    // Kelp stops one block below the water surface.
                    int stalkTop = Math.min(waterTop - 1, top + seaKelp);
                    if (stalkTop > top) {
                        column.add(top, stalkTop, blockWrapper(kelpState), biomeWrapper,
                            skyLightUnderWater(waterTop - stalkTop));
                        top = stalkTop;
                    }
                }
            }
            /* Trees growing out of the water, where the biome allows them at this depth. */
            boolean mangroves = settings.trees() && blocks.maxFeatureWaterDepth() > 0
                && seaLevelDh - surfaceDh <= blocks.maxFeatureWaterDepth()
                && TreeCover.sample(seed, worldX, worldZ, waterTop, blocks.trees(), treeGround, canopy);
            /* Open water stops at a captured tree's lowest span. */
            int keelTop = mangroves && canopy.template != null
                ? Math.max(top, canopy.templateBase + canopy.template.spans()[0].bottom())
                : waterTop;
            /* Ice sheets near icebergs, or by chance in freezing water. */
            boolean nearIceberg = settings.waterFeatures() && blocks.frozenChance() > 0f
                && TreeCover.nearIceberg(seed, worldX, worldZ, blocks.trees());
            boolean frozen = nearIceberg
                || settings.waterFeatures() && TreeCover.frozen(seed, worldX, worldZ, blocks.frozenChance());
            // A frozen column leaves its top water block for the ice.
            int openTop = Math.min(keelTop, frozen ? waterTop - 1 : waterTop);
            addWater(column, top, openTop, water, biomeWrapper, waterTop);
            // Math.max keeps top from dropping when openTop lies below the current top.
            top = Math.max(top, openTop);
            if (mangroves) {
                top = addTrees(column, canopy, top, worldHeight, biomeWrapper, air, canopySnow, water, waterTop);
            }
            // Once the trees are placed, water is filled up to waterTop - 1 and one ice block
            // closes the column at waterTop - 1..waterTop.
            if (frozen && top < waterTop) {
                addWater(column, top, waterTop - 1, water, biomeWrapper, waterTop);
                column.add(Math.max(top, waterTop - 1), waterTop, blockWrapper(iceState), biomeWrapper);
                top = waterTop;
            } else if (top < waterTop) {
                addWater(column, top, waterTop, water, biomeWrapper, waterTop);
                top = waterTop;
            }
        } else if (settings.trees() && surfaceY >= blocks.minTreeY()
            && TreeCover.sample(seed, worldX, worldZ, top, blocks.trees(), treeGround, canopy)) {
            top = addTrees(column, canopy, top, worldHeight, biomeWrapper, air, canopySnow);
        }
        /* Structures are stamped over whatever the column holds so far. */
        TreeTemplate.Column standing = structures.isEmpty() ? null
            : structures.coverAt(worldX, worldZ, structureBase);
        if (standing != null) {
            top = addStructure(column, standing, structureBase[0], top, worldHeight, biomeWrapper, air);
        }
        // Air fills from top to the world height; skipped when a tree or structure already reached
        // the top.
        if (top < worldHeight) {
            column.add(top, worldHeight, air, biomeWrapper);
        }
        // Records the three timed parts: surface search, biome lookup, and everything after it.
        if (timing) {
            long end = System.nanoTime();
            ColumnProfile.record(afterSurface - mark, afterBiome - afterSurface, end - afterBiome);
        }
    }

    /** Adds water in bands whose sky light falls with depth below the water surface; below 15 blocks it is dark. */
    private static void addWater(ColumnWriter column, int fromDh, int toDh, IDhApiBlockStateWrapper water,
                                 IDhApiBiomeWrapper biome, int waterTopDh) {
        // Example: with coveredTop 48 and toDh = waterTopDh = 63, the loop adds bands 48..52,
        // 52..56, 56..60 and 60..63 at depths 11, 7, 3 and 0 from the water surface.
        if (toDh <= fromDh) {
            return;
        }
        int coveredTop = Mth.m_14045_(waterTopDh - SKY_LIGHT, fromDh, toDh);
        if (coveredTop > fromDh) {
            column.add(fromDh, coveredTop, water, biome, BURIED_LIGHT);
        }
        for (int y = coveredTop; y < toDh; y += WATER_LIGHT_BAND) {
            int bandTop = Math.min(toDh, y + WATER_LIGHT_BAND);
            column.add(y, bandTop, water, biome, skyLightUnderWater(waterTopDh - bandTop));
        }
    }

    /**
     * depth counts blocks from the water surface down to a span's top; depth 4 passes SKY_LIGHT -
     * 4 = 11 to Mth.m_14045_ with bounds 0 and SKY_LIGHT.
     */
    private static int skyLightUnderWater(int depth) {
        return Mth.m_14045_(SKY_LIGHT - depth, 0, SKY_LIGHT);
    }

    /**
     * Fills this thread's Cover either from the biome's surface rule or, without one, from
     * SurfaceBlocks' height lookups; only the second path sets banded here.
     */
    private BiomeSurfaces.Cover coverFor(SurfaceBlocks.Surface blocks, Holder<Biome> biome, int worldX,
                                         int surfaceY, int worldZ, int seaLevel) {
        BiomeSurfaces.Cover cover = covers.get();
        BiomeSurfaces.Rule rule = blocks.rule();
        if (rule != null) {
            /* Ground under the sea is told the sea level; dry ground gets no water height. */
            int waterY = surfaceY + 1 < seaLevel ? seaLevel : Integer.MIN_VALUE;
            rule.cover(biome, worldX, surfaceY, worldZ, waterY, cover);
            /* Stone fills any slot the rule leaves unset. */
            if (cover.top == null) {
                cover.top = stoneState;
            }
            if (cover.filler == null) {
                cover.filler = stoneState;
            }
            return cover;
        }
        cover.top = blocks.surfaceAt(surfaceY);
        cover.filler = blocks.fillerAt(surfaceY);
        cover.banded = blocks.bandedAt(surfaceY);
        return cover;
    }

    /**
     * Adds stone, filler and the top block from the column's base up to the surface. A non-null
     * {@code topOverride} replaces the cover's top block.
     */
    private void addGround(ColumnWriter column, SeedColumnSampler sampler, BiomeSurfaces.Cover cover,
                           int worldX, int worldZ, int baseDh, int surfaceY, BlockState topOverride,
                           IDhApiBlockStateWrapper stone, IDhApiBiomeWrapper biome, int seaLevelDh) {
        // Banded cover takes a separate path that paints clay bands instead of filler.
        int surfaceDh = surfaceY - minY;
        if (cover.banded) {
            addClayBands(column, sampler, worldX, worldZ, baseDh, surfaceY, surfaceDh, topOverride, stone, biome);
            return;
        }
        // Example: baseDh 0 and surfaceDh 134 give stone 0..130, filler 130..134 and the top at
        // 134..135; baseDh 132 gives no stone and filler 132..134.
        int fillerTop = Math.max(baseDh, surfaceDh - FILLER_DEPTH);
        if (fillerTop > baseDh) {
            column.add(baseDh, fillerTop, stone, biome, BURIED_LIGHT);
        }
        if (surfaceDh > fillerTop) {
            column.add(fillerTop, surfaceDh, blockWrapper(cover.filler), biome, BURIED_LIGHT);
        }
        BlockState top = topOverride != null ? topOverride : cover.top;
        // Example: surfaceDh 100 under seaLevelDh 127 gets skyLightUnderWater at depth 26; a
        // surface at or above sea level gets SKY_LIGHT.
        column.add(surfaceDh, surfaceDh + 1, blockWrapper(top), biome,
            /* A top under water gets the light left at its depth. */
            surfaceDh + 1 < seaLevelDh ? skyLightUnderWater(seaLevelDh - surfaceDh - 1) : SKY_LIGHT);
    }

    /**
     * Adds the lower runs of a layered column from the bottom up, with the gaps between them, and
     * returns the height where the top run's ground starts.
     */
    private int addLowerLayers(ColumnWriter column, SeedColumnSampler sampler, SurfaceBlocks palette,
                               int[] runs, int runCount, int worldX, int worldZ, int seaLevel,
                               IDhApiBlockStateWrapper air, IDhApiBlockStateWrapper water,
                               IDhApiBlockStateWrapper stone, IDhApiBiomeWrapper topBiome) {
        // Walks the lower runs from runCount - 1 up to 1 with cursor as the next unfilled Dh.
        // Example, minY -64, sea level 63: run 1 spans Y -20..10, run 0 starts at Y 40; the gap
        // 0..44 gets water, run 1's ground fills 44..74, cursor becomes 75, the gap 75..104
        // follows, and 104 is returned.
        int seaLevelDh = seaLevel - minY;
        int cursor = 0;
        IDhApiBiomeWrapper below = null;
        for (int run = runCount - 1; run >= 1; run--) {
            int bottom = Math.max(cursor, runs[2 * run] - minY);
            int top = runs[2 * run + 1];
            Holder<Biome> biome = sampler.biome(worldX, Math.max(top, seaLevel), worldZ);
            IDhApiBiomeWrapper caveBiome = biomeWrapper(biome);
            // A gap below the lowest run takes that run's biome; later gaps take the biome of the
            // run just below them.
            addGap(column, cursor, bottom, air, water, below != null ? below : caveBiome, seaLevelDh);
            /* Each run gets the surface cover of its own biome. */
            addGround(column, sampler,
                coverFor(palette.surfaceFor(biome), biome, worldX, top, worldZ, seaLevel),
                worldX, worldZ, bottom, top, null, stone, caveBiome, seaLevelDh);
            // top is a world Y, so cursor lands one block above that run's top block in Dh terms.
            cursor = top - minY + 1;
            below = caveBiome;
        }
        int baseDh = Math.max(cursor, runs[0] - minY);
        /* The gap under the top run takes the biome of the run below it, or the column's own. */
        addGap(column, cursor, baseDh, air, water, below != null ? below : topBiome, seaLevelDh);
        return baseDh;
    }

    /** Fills a span no run occupies: water up to sea level, air above. */
    private static void addGap(ColumnWriter column, int fromDh, int toDh, IDhApiBlockStateWrapper air,
                               IDhApiBlockStateWrapper water, IDhApiBiomeWrapper biome, int seaLevelDh) {
        if (toDh <= fromDh) {
            return;
        }
        // Example: fromDh 100, toDh 140 and seaLevelDh 127 give water 100..127 lit from sea level
        // and air 127..140.
        int waterTop = Math.min(toDh, seaLevelDh);
        if (waterTop > fromDh) {
            addWater(column, fromDh, waterTop, water, biome, seaLevelDh);
        }
        int airBottom = Math.max(fromDh, waterTop);
        if (toDh > airBottom) {
            column.add(airBottom, toDh, air, biome);
        }
    }

    /** Whether snow may cap this block. */
    private static boolean acceptsSnow(BlockState top) {
        return !top.m_204336_(BlockTags.f_215833_);
    }

    /** Asks the biome whether it is cold enough to snow at the given position. */
    private boolean coldEnoughToSnow(Holder<Biome> biome, int x, int y, int z) {
        // Reuses this thread's MutableBlockPos for the position, so no BlockPos is allocated per
        // check.
        return biome.m_203334_().m_198904_(temperaturePositions.get().m_122178_(x, y, z));
    }

    /**
     * Paints clay bands from the sampler down to {@link #BAND_DEPTH} below the surface, stone below
     * them. A non-null {@code topOverride} replaces the top block.
     */
    private void addClayBands(ColumnWriter column, SeedColumnSampler sampler, int worldX, int worldZ,
                              int baseDh, int surfaceY, int surfaceDh, BlockState topOverride,
                              IDhApiBlockStateWrapper stone, IDhApiBiomeWrapper biome) {
        // Example: baseDh 0 and surfaceDh 134 give stone 0..110, then clay bands from 110 up to
        // the surface.
        int bandFloorDh = Math.max(baseDh, surfaceDh - BAND_DEPTH);
        if (bandFloorDh > baseDh) {
            column.add(baseDh, bandFloorDh, stone, biome, BURIED_LIGHT);
        }
        /* Runs of the same band are added as one span. */
        int runStart = bandFloorDh;
        BlockState run = sampler.clayBand(worldX, minY + bandFloorDh, worldZ);
        for (int y = bandFloorDh + 1; y <= surfaceDh; y++) {
            BlockState band = sampler.clayBand(worldX, minY + y, worldZ);
            if (band != run) {
                column.add(runStart, y, blockWrapper(run), biome, BURIED_LIGHT);
                runStart = y;
                run = band;
            }
        }
        if (topOverride != null) {
            // With an override the last band stops below the surface and the override block takes
            // surfaceDh..surfaceDh + 1.
            if (surfaceDh > runStart) {
                column.add(runStart, surfaceDh, blockWrapper(run), biome, BURIED_LIGHT);
            }
            column.add(surfaceDh, surfaceDh + 1, blockWrapper(topOverride), biome);
            return;
        }
        // Without an override the last band also covers the surface block; both surface spans get
        // no explicit light argument, unlike the buried spans.
        column.add(runStart, surfaceDh + 1, blockWrapper(run), biome);
    }

    /** Stamps a structure's spans above the column's current top, with air in the gaps, and returns the new top. */
    private int addStructure(ColumnWriter column, TreeTemplate.Column standing, int structureY,
                             int groundY, int worldHeight, IDhApiBiomeWrapper biome,
                             IDhApiBlockStateWrapper air) {
        // Example: structureY 130 and a span with bottom 0 and top 5 over groundY 132 gives
        // 132..135; a span whose top does not exceed groundY is skipped, and tops are capped at
        // worldHeight - 1.
        for (TreeTemplate.Span span : standing.spans()) {
            int from = structureY + span.bottom();
            int to = Math.min(worldHeight - 1, structureY + span.top());
            if (to > groundY) {
                int trimmedFrom = from > groundY ? from : groundY;
                if (from > groundY) {
                    column.add(groundY, from, air, biome);
                }
                column.add(trimmedFrom, to, blockWrapper(span.state()), biome);
                groundY = to;
            }
        }
        return groundY;
    }

    /** Stamps a captured tree's spans, filling gaps below {@code fluidY} with {@code fluid} when one is given and with air otherwise. */
    private int addCapturedTree(ColumnWriter column, TreeCover.Canopy canopy, int groundY, int worldHeight,
                                IDhApiBiomeWrapper biome, IDhApiBlockStateWrapper air, boolean snowCapped,
                                IDhApiBlockStateWrapper fluid, int fluidY) {
        // startY keeps the starting height, so snow is added only when at least one span raised
        // groundY.
        int startY = groundY;
        for (TreeTemplate.Span span : canopy.template.spans()) {
            int from = canopy.templateBase + span.bottom();
            int to = Math.min(worldHeight - 1, canopy.templateBase + span.top());
            if (to > groundY) {
                int trimmedFrom = from > groundY ? from : groundY;
                if (from > groundY) {
                    // Example: groundY 100, span from 110, fluidY 105 gives water 100..105 then
                    // air 105..110; with no fluid the whole gap is air.
                    int waterline = Math.min(from, fluidY);
                    if (fluid != null && waterline > groundY) {
                        addWater(column, groundY, waterline, fluid, biome, fluidY);
                        groundY = waterline;
                    }
                    if (from > groundY) {
                        column.add(groundY, from, air, biome);
                        groundY = from;
                    }
                }
                column.add(trimmedFrom, to, blockWrapper(span.state()), biome);
                groundY = to;
            }
        }
        /* Snow only tops a tree that added anything. */
        if (snowCapped && groundY > startY && groundY + 1 < worldHeight) {
            column.add(groundY, groundY + 1, blockWrapper(snowState), biome);
            groundY++;
        }
        return groundY;
    }

    /** Stamps a tree on dry ground and returns where the column tops out. */
    private int addTrees(ColumnWriter column, TreeCover.Canopy canopy, int groundY, int worldHeight,
                         IDhApiBiomeWrapper biome, IDhApiBlockStateWrapper air, boolean snowCapped) {
        // With fluid null and fluidY equal to groundY, the captured-tree path adds no water.
        return addTrees(column, canopy, groundY, worldHeight, biome, air, snowCapped, null, groundY);
    }

    /**
     * Stamps a tree, either its captured template or a trunk, an air gap and a leaf block, and returns
     * where the column tops out.
     */
    private int addTrees(ColumnWriter column, TreeCover.Canopy canopy, int groundY, int worldHeight,
                         IDhApiBiomeWrapper biome, IDhApiBlockStateWrapper air, boolean snowCapped,
                         IDhApiBlockStateWrapper fluid, int fluidY) {
        if (canopy.template != null) {
            return addCapturedTree(column, canopy, groundY, worldHeight,
                biome, air, snowCapped, fluid, fluidY);
        }
        // Example: ground 70, trunkTop 75, leafBottom 74, leafTop 79: trunk 70..75, carved =
        // max(75, min(74, 78)) = 75 so no air, leaves 75..79, snow 79..80, returning 80.
        int canopyTop = Math.min(canopy.leafTop, worldHeight - 2);
        // A canopy that would end at or below the ground adds nothing and leaves the column top
        // unchanged.
        if (canopyTop <= groundY) {
            return groundY;
        }
        TreeShape shape = canopy.species;
        int top = groundY;
        if (canopy.trunk) {
            int trunkTop = Math.min(canopy.trunkTop, canopyTop);
            if (trunkTop > top) {
                column.add(top, trunkTop, blockWrapper(shape.log()), biome);
                top = trunkTop;
            }
        }
        /* Air between the trunk, or the ground, and the leaves. */
        int carved = Math.max(top, Math.min(canopy.leafBottom, canopyTop - 1));
        if (carved > top) {
            column.add(top, carved, air, biome);
            top = carved;
        }
        column.add(top, canopyTop, blockWrapper(shape.leaves()), biome);
        if (snowCapped && canopyTop + 1 < worldHeight) {
            column.add(canopyTop, canopyTop + 1, blockWrapper(snowState), biome);
            canopyTop++;
        }
        return canopyTop;
    }

    /** Wrappers are cached per block state. */
    private IDhApiBlockStateWrapper blockWrapper(BlockState state) {
        // computeIfAbsent builds each block wrapper once per state across all workers; close
        // empties the cache and later calls rebuild entries.
        return blockWrappers.computeIfAbsent(state,
            s -> DhApi.Delayed.wrapperFactory.getBlockStateWrapper(new Object[]{s}, levelWrapper));
    }

    private IDhApiBiomeWrapper biomeWrapper(Holder<Biome> biome) {
        return biomeWrappers.computeIfAbsent(biome,
            b -> DhApi.Delayed.wrapperFactory.getBiomeWrapper(new Object[]{b}, levelWrapper));
    }

    /**
     * fastutil's LongOpenHashSet has no locking of its own, so recordRequest holds its monitor for
     * each add.
     */
    private static final LongOpenHashSet SEEN_POSITIONS = new LongOpenHashSet();
    private static final AtomicLong REPEAT_REQUESTS = new AtomicLong();
    /** Requests by detail level. */
    private static final AtomicLongArray PER_DETAIL = new AtomicLongArray(32);

    private static void recordRequest(int posX, int posZ, byte detailLevel) {
        if (detailLevel >= 0 && detailLevel < PER_DETAIL.length()) {
            PER_DETAIL.incrementAndGet(detailLevel);
        }
        // Packs detail, posX and the low 28 bits of posZ into one long; e.g. detail 2, posX 3,
        // posZ 5 give (2 << 56) ^ (3 << 28) ^ 5.
        long key = ((long) detailLevel << 56) ^ ((long) posX << 28) ^ (posZ & 0x0FFFFFFFL);
        synchronized (SEEN_POSITIONS) {
            // add returns false for a key already present, which counts the request as a repeat.
            if (!SEEN_POSITIONS.add(key)) {
                REPEAT_REQUESTS.incrementAndGet();
            }
        }
    }

    /**
     * Adds one finished section's column count and worker time, and logs the stats when the
     * section count reaches a multiple of REPORT_EVERY_SECTIONS, e.g. sections 250, 500, 750.
     */
    private static void recordSection(int columns, long nanos) {
        TOTAL_COLUMNS.addAndGet(columns);
        TOTAL_NANOS.addAndGet(nanos);
        long sections = TOTAL_SECTIONS.incrementAndGet();
        if (sections % REPORT_EVERY_SECTIONS == 0) {
            long totalColumns = TOTAL_COLUMNS.get();
            StringBuilder detail = new StringBuilder();
            for (int level = 0; level < PER_DETAIL.length(); level++) {
                long requests = PER_DETAIL.get(level);
                if (requests > 0) {
                    detail.append(' ').append(level).append(':').append(requests);
                }
            }
            // Wall time since the first section, held at no less than 1 ns so the divisions below
            // never divide by zero.
            long span = Math.max(1L, System.nanoTime() - FIRST_SECTION_AT.get());
            // Summed worker time over wall time; e.g. 4 s of work across 1 s of wall time reads as
            // 4.0 effective threads.
            double threads = TOTAL_NANOS.get() / (double) span;
            double sectionsPerSecond = TOTAL_SECTIONS.get() / (span / 1_000_000_000.0);
            SeedRenderer.LOGGER.info("[dhstats] {} sections, {} us/col | {} sections/s, {} effective threads (peak {} in flight) | unique {} repeats {} | dbSkip {}/{} | {} |{}",
                TOTAL_SECTIONS.get(),
                String.format(Locale.ROOT, "%.2f", (TOTAL_NANOS.get() / 1_000.0) / totalColumns),
                String.format(Locale.ROOT, "%.1f", sectionsPerSecond),
                String.format(Locale.ROOT, "%.1f", threads),
                PEAK_IN_FLIGHT.get(),
                SEEN_POSITIONS.size(), REPEAT_REQUESTS.get(),
                CompleteSectionCache.hits(),
                CompleteSectionCache.misses(),
                QueueDepthProbe.summary()
                    + " | " + EndColumns.summary()
                    + " | " + EndFeatures.summary()
                    + " | " + NetherColumns.summary()
                    + " | " + NetherFeatures.summary()
                    + " | " + ColumnWriter.summary()
                    + " | " + LodNoiseContext.islandCacheSummary()
                    + " | " + DurableSaveGuard.summary()
                    + " | " + QueueDepthProbe.threadUsage(),
                detail);
        }
    }

    /**
     * DH calls this before generator tasks; nothing needs preparing, since per-thread state is
     * built lazily.
     */
    @Override
    public void preGeneratorTaskStart() {
    }

    @Override
    public void close() {
        // Empties both wrapper caches; per-thread helpers and the static stats are left as they
        // are.
        blockWrappers.clear();
        biomeWrappers.clear();
    }
}
