/*
 * Checks nether column building against a hand-made world rather than a seeded one. Three
 * Y-clamped gradients give a floor up to 20, a ledge 50..60 and a roof from 100 over y [0, 128),
 * with sea level 32, so the expected span boundaries are known in advance. Each test builds
 * registries, a RandomState and a SeedColumnSampler from these settings, then hands them either to
 * NetherBiomes directly or to NetherColumns.build through the column helper. The modded test first
 * reads a biome's surface rule and trees, because ReadGround and ReadTrees build from what
 * BiomeSurfaces and BiomeTrees have read.
 */
package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.*;

import com.seibel.distanthorizons.common.wrappers.WrapperFactory;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;

import java.util.List;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.junit.jupiter.api.Test;

/** Nether columns on a world of Y gradients: y [0, 128), sea level 32, floor to 20, a ledge 50..60, roof from 100. */
class NetherColumnsTest {
    /**
     * Shared by WRAP and by the air wrapper in column, so all block wrappers in a test come from
     * one factory.
     */
    private static final WrapperFactory WRAPPERS = new WrapperFactory();
    /**
     * Turns a block state into the DH wrapper that NetherColumns writes, passing null as the
     * second argument.
     */
    private static final NetherColumns.BlockWrapping WRAP = state -> WRAPPERS.getBlockStateWrapper(new Object[]{state}, null);
    /**
     * A biome key outside the minecraft namespace; the modded test shows NetherBiomes.of maps it
     * to no region.
     */
    private static final ResourceKey<Biome> EMBER = ResourceKey.m_135785_(Registries.f_256952_,
        new ResourceLocation("testmod", "ember_grove"));
    /**
     * These are instance fields, and JUnit's default lifecycle creates one instance per test, so
     * each test starts from its own registries with the wastes biome already registered.
     */
    private final RegistryAccess access = new RegistryAccess();
    private final Registry<Biome> biomes = access.add(new Registry<>(Registries.f_256952_));
    private final Holder<Biome> wastes = biomes.register(Biomes.f_48209_, new Biome(2f, false, BiomeGenerationSettings.EMPTY));

    /** Solid from y up when rising, else up to y. */
    private static DensityFunction gradient(int y, boolean rising) {
        // The gradient is linear with slope one, giving Y - y + 0.5 when rising and y - Y + 0.5
        // when falling. It is positive, and so solid, exactly from y up or up to y. For example,
        // gradient(20, false) is 0.5 at Y 20 and -0.5 at Y 21. Clamping beyond y ± 64 only
        // flattens values that are already on the right side.
        return DensityFunctions.yClampedGradient(y - 64, y + 64, rising ? -63.5 : 64.5, rising ? 64.5 : -63.5);
    }

    private static NoiseGeneratorSettings settings(double temperature, double humidity, SurfaceRules.RuleSource rule) {
        // Solid means positive, so max is a union and min an intersection. The result is the floor
        // (Y ≤ 20), plus the ledge (50 ≤ Y ≤ 60, a rising gradient cut by a falling one), plus the
        // roof (Y ≥ 100).
        DensityFunction terrain = DensityFunctions.max(DensityFunctions.max(gradient(20, false),
            DensityFunctions.min(gradient(50, true), gradient(60, false))), gradient(100, true));
        DensityFunction zero = DensityFunctions.constant(0);
        // Height 128 from minY 0 with sea level 32. Temperature and humidity are constants, so
        // every column has the same climate, and the same terrain function fills both final router
        // slots.
        return new NoiseGeneratorSettings(new NoiseSettings(0, 128, 1, 2), null, null, new NoiseRouter(
            DensityFunctions.constant(temperature), DensityFunctions.constant(humidity), zero, zero, zero, zero,
            terrain, terrain), rule, List.of(), 32);
    }

    private RandomState random(NoiseGeneratorSettings settings) {
        // Each call adds a fresh registry to the shared access, and the fixed seed 42 keeps
        // sampling repeatable.
        return new RandomState(settings, access.add(new Registry<>(Registries.f_256865_)), 42L);
    }

    private SeedColumnSampler sampler(double temperature, double humidity) {
        // No surface rule here, and the biome source's parameter list is empty.
        NoiseGeneratorSettings settings = settings(temperature, humidity, null);
        return SeedColumnSampler.create(random(settings), settings, new MultiNoiseBiomeSource(
            new Climate.ParameterList<>(List.of())));
    }

    private static com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper wrap(Block block) {
        return WRAP.wrap(block.m_49966_());
    }

    /** Builds the column as the nether branch does; its spans bottom-up as "y block". */
    private static String column(NetherGround ground, NetherColumns.Profile profile, int x, int z,
                                 NetherColumns.ReadGround read, NetherFeatures.ReadTrees trees) {
        // A fresh section per call; the writer is begun on it, build writes one column, and flush
        // stores it at local column 0, 0, where getColumn reads it back.
        FullDataSourceV2 section = new FullDataSourceV2();
        ColumnWriter writer = new ColumnWriter(0, 15, 128);
        writer.beginSection(section);
        // Builds column x, z as soul sand valley with a fresh Cover, seed 42 and world Y 0..128.
        // The palette's fourth slot is null, and read and trees may be null, as in the first test.
        NetherColumns.build(writer, ground.sampler, profile, ground, NetherBiomes.SOUL_SAND_VALLEY,
            new NetherFeatures.Cover(), WRAP, new SeedGenConfig.Settings(false, true, false), 42L, x, z, 0, 128,
            new NetherColumns.Palette(wrap(Blocks.f_50699_), wrap(Blocks.f_50137_), wrap(Blocks.f_50134_), null),
            WRAPPERS.getAirBlockStateWrapper(), wrap(Blocks.f_49991_), wrap(Blocks.f_50752_), null, null, null,
            read, trees);
        writer.flush(section, 0, 0);
        var spans = section.getColumn(0, 0);
        StringBuilder out = new StringBuilder();
        // Spans come back top-first, so walking from the end prints them bottom-up. Each prints
        // its bottom Y and the block's serial string minus its 10-character "minecraft:" prefix,
        // for example "0 bedrock,".
        for (int i = spans.size() - 1; i >= 0; i--) {
            out.append(FullDataPointUtil.getBottomY(spans.getLong(i))).append(' ').append(section.mapping
                .getEntry(FullDataPointUtil.getId(spans.getLong(i))).block().getSerialString().substring(10)).append(',');
        }
        return out.toString();
    }

    @Test
    void runsBetweenBedrockTakeThePaletteAndLavaFillsBelowSeaLevel() {
        SeedColumnSampler sampler = sampler(0, 0);
        // Traced through the gradients: bedrock at 0 and 127, and the palette's top block on the
        // floors at 20 and 60. Basalt sits on the undersides at 50 and 100, lava runs from 21 up
        // to sea level 32, and air lies above. The column 3, -5 is arbitrary because the climate
        // is constant.
        assertEquals("0 bedrock,1 netherrack,20 crimson_nylium,21 lava,32 air,50 basalt,51 netherrack,"
                + "60 crimson_nylium,61 air,100 basalt,101 netherrack,127 bedrock,",
            column(new NetherGround(sampler, 0, 128, null), new NetherColumns.Profile(), 3, -5, null, null));
    }

    @Test
    void netherRegionIsTheNearestClimatePointCountingItsOffset() {
        // Since the climate is constant, column 9, -40 is arbitrary and only temperature and
        // humidity choose the region. Humidity 0.3 and 0.45 land on opposite sides of the
        // wastes/warped split.
        assertEquals(NetherBiomes.WASTES, NetherBiomes.at(sampler(0, 0.3), 9, -40));
        assertEquals(NetherBiomes.WARPED_FOREST, NetherBiomes.at(sampler(0, 0.45), 9, -40));
        assertEquals(NetherBiomes.BASALT_DELTAS, NetherBiomes.at(sampler(-0.3, 0), 9, -40));
        assertEquals(NetherBiomes.CRIMSON_FOREST, NetherBiomes.at(sampler(0.25, 0), 9, -40));
    }

    @Test
    void moddedBiomeGroundAndTreesAreReadFromTheirOwnRules() {
        // A mod's biome growing vanilla oaks, its rule putting soul sand on floors and basalt under ceilings.
        Holder<ConfiguredFeature<?, ?>> oak = access.add(new Registry<ConfiguredFeature<?, ?>>(
            Registries.CONFIGURED_FEATURE)).register(new ResourceLocation("minecraft", "oak"), new ConfiguredFeature<>(null, null));
        // Ember grows one placed feature that points at the oak holder registered above, whose
        // configured feature is empty.
        Holder<Biome> ember = biomes.register(EMBER, new Biome(2f, false, new BiomeGenerationSettings(
            List.of(HolderSet.direct(Holder.direct(new PlacedFeature(oak, List.of())))))));
        // Temperature 1 matches ember's climate point exactly. The rule is gated on ember, so
        // other biomes keep their region palette.
        NoiseGeneratorSettings settings = settings(1, 0, SurfaceRules.ifTrue(SurfaceRules.isBiome(EMBER),
            SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0, false, 0, false), SurfaceRules.state(Blocks.f_50135_.m_49966_())),
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0, false, 0, true), SurfaceRules.state(Blocks.f_50137_.m_49966_())))));
        RandomState random = random(settings);
        // Two points that differ only in temperature: wastes at 0, ember at 1.
        MultiNoiseBiomeSource source = new MultiNoiseBiomeSource(new Climate.ParameterList<>(List.of(
            entry(0, wastes), entry(1, ember))));
        // A source holding a non-minecraft biome counts as modded; wastes alone does not.
        assertTrue(DimensionBiomes.hasModdedBiomes(source));
        assertFalse(DimensionBiomes.hasModdedBiomes(new MultiNoiseBiomeSource(new Climate.ParameterList<>(
            List.of(entry(0, wastes))))));
        // Built on the same RandomState as the sampler below, so both see the same climate.
        DimensionBiomes world = new DimensionBiomes(source, random.m_224579_());
        assertSame(ember, world.at(7, -3));
        assertNull(NetherBiomes.of(ember));
        assertEquals(NetherBiomes.WASTES, NetherBiomes.of(wastes));

        // The surface and tree reads must run first, because ruleFor(ember) and the trees grown
        // below are looked up from what they recorded.
        BiomeSurfaces.read(access, settings, random, List.of(ember), 0, 128);
        BiomeTrees.read(access, List.of(ember), 0, 128, 33, new NoiseBasedChunkGenerator(source, Holder.direct(settings)));
        NetherGround ground = new NetherGround(SeedColumnSampler.create(random, settings, source), 0, 128, null);
        NetherColumns.ReadGround read = new NetherColumns.ReadGround();
        read.blocks = WRAP;
        // The same block as the palette's third slot in column.
        read.fallback = wrap(Blocks.f_50134_);
        read.rule = BiomeSurfaces.ruleFor(ember);
        read.biome = ember;
        NetherFeatures.ReadTrees trees = new NetherFeatures.ReadTrees(ground, world);
        NetherColumns.Profile profile = new NetherColumns.Profile();
        StringBuilder all = new StringBuilder();
        // The constant climate and terrain give all 256 columns the same ground up to 61. Only
        // what begins at 61 differs, where a tree may stand.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                String built = column(ground, profile, x, z, read, trees);
                assertTrue(built.startsWith("0 bedrock,1 netherrack,20 soul_sand,21 lava,32 air,50 basalt,"
                    + "51 netherrack,60 soul_sand,61 "), built);
                all.append(built).append('\n');
            }
        }
        // Trees stand on the ledge, the lowest floor above the lava.
        assertTrue(all.indexOf("61 oak_log,") >= 0 && all.indexOf("oak_leaves") >= 0, all::toString);
    }

    /**
     * Every parameter except temperature is zero, and so is the offset, so the distance to this
     * point depends on temperature alone.
     */
    private static Climate.ParameterList.Entry<Holder<Biome>> entry(double temperature, Holder<Biome> biome) {
        Climate.Parameter zero = Climate.Parameter.point(0);
        return new Climate.ParameterList.Entry<>(new Climate.ParameterPoint(Climate.Parameter.point(temperature),
            zero, zero, zero, zero, zero, 0), biome);
    }
}
