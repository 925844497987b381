package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.minecraft.world.level.levelgen.DensityFunctions.constant;
import static net.minecraft.world.level.levelgen.DensityFunctions.yClampedGradient;

import com.seibel.distanthorizons.common.wrappers.block.BlockStateWrapper;
import com.seibel.distanthorizons.common.wrappers.world.BiomeWrapper;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.StandInBiomes;
import net.minecraft.data.worldgen.StandInWorlds;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.junit.jupiter.api.Test;

/** End columns of seed 42 on the stand-in End (y 0..256), and on worlds of Y gradients. */
class EndColumnsTest {
    private static final long SEED = 42;
    /**
     * Built once and shared by every test.
     */
    private static final RegistryAccess ACCESS = StandInWorlds.registries(Set.of());
    private static final net.minecraft.core.Registry<Biome> BIOMES = ACCESS.m_175515_(Registries.f_256952_);
    private static final NoiseGeneratorSettings END = ACCESS.<NoiseGeneratorSettings>m_175515_(
        NoiseGeneratorSettings.REGISTRY).m_255043_(NoiseGeneratorSettings.END).m_203334_();
    /**
     * The spike layout for seed 42, shared by every column built here.
     */
    private static final EndSpikes SPIKES = new EndSpikes(SEED);

    private static EndGround ground(NoiseGeneratorSettings settings, boolean stacked) {
        RandomState random = new RandomState(settings, ACCESS.m_175515_(Registries.f_256865_), SEED);
        return new EndGround(SeedColumnSampler.create(random, settings, new StandInBiomes.EndBiomeSource(BIOMES)),
            0, new EndFeatures.Cities(), stacked);
    }

    /** The stand-in End with this islands field and final density. */
    private static NoiseGeneratorSettings world(DensityFunction field, DensityFunction density) {
        // Every router slot is constant 0 except the islands field, in the fourth slot, and the
        // final density, passed as both of the last two.
        return new NoiseGeneratorSettings(END.f_64439_(), null, null, new NoiseRouter(constant(0), constant(0),
            constant(0), field, constant(0), constant(0), density, density), null, List.of(), 0);
    }

    /** Solid from bottom to top inclusive. */
    private static DensityFunction slab(int bottom, int top) {
        // Each gradient changes by one per block with a half-block offset: the first is y − bottom
        // + 0.5 and the second top − y + 0.5. Their minimum is positive exactly for bottom ≤ y ≤
        // top, so slab(40, 60) is 0.5 at 40 and at 60 and −0.5 at 39 and at 61.
        return DensityFunctions.min(yClampedGradient(bottom - 64, bottom + 64, -63.5, 64.5),
            yClampedGradient(top - 64, top + 64, 64.5, -63.5));
    }

    /** The column bottom-up as "bottom..top block"; its spans must run on from 0 to 256. */
    private static String column(EndGround ground, int x, int z, boolean structures, EndColumns.ReadBiome read) {
        FullDataSourceV2 section = new FullDataSourceV2();
        ColumnWriter writer = new ColumnWriter(0, 15, 256);
        writer.beginSection(section);
        EndColumns.BlockWrapping wrap = BlockStateWrapper::new;
        // The second settings flag is the negation of the first, so structures on means trees off
        // and the reverse.
        EndColumns.build(writer, ground.sampler, SEED, x, z, 0, 256, wrap.wrap(Blocks.f_50259_.m_49966_()),
            wrap.wrap(Blocks.f_50080_.m_49966_()), new BlockStateWrapper(null),
            new BiomeWrapper(BIOMES.m_255043_(Biomes.f_48210_)), SPIKES, new EndFeatures.Cover(), wrap,
            new SeedGenConfig.Settings(structures, !structures, true), ground, read, ground.stacked);
        writer.flush(section, 0, 0);
        LongArrayList spans = section.getColumn(0, 0);
        StringJoiner out = new StringJoiner(" ");
        int top = 0;
        // Spans are stored highest first, so walking from the end reads them bottom-up.
        for (int i = spans.size() - 1; i >= 0; i--) {
            long span = spans.getLong(i);
            // Each span must start where the one below ended, leaving no gap or overlap.
            assertEquals(top, FullDataPointUtil.getBottomY(span));
            top += FullDataPointUtil.getHeight(span);
            // Dropping ten characters, the length of minecraft:, leaves bare block names.
            out.add(FullDataPointUtil.getBottomY(span) + ".." + top + " " + section.mapping.getEntry(
                FullDataPointUtil.getId(span)).block().getSerialString().substring(10));
        }
        assertEquals(256, top);
        return out.toString();
    }

    private static boolean isVoid(int field, int minX, int width, int blocksPerColumn) {
        // A world with no solid ground, so only the islands field can make the section not void.
        EndGround ground = ground(band(field), false);
        return EndColumns.sectionIsVoid(ground.sampler, SEED, minX, minX, width, blocksPerColumn, SPIKES, ground,
            true, false);
    }

    @Test
    void centreIslandSpikesVoidCitiesAndChorus() {
        EndGround ground = ground(END, false);
        // The centre island at 0, 0 has end stone from 47 up to 66.
        assertEquals("0..47 air 47..66 end_stone 66..256 air", column(ground, 0, 0, false, null));
        // The tallest spike of seed 42, radius 5: bedrock caps its centre only.
        assertEquals("0..103 obsidian 103..104 bedrock 104..256 air", column(ground, 33, 24, false, null));
        // An off-centre column of the same spike: the same height and no bedrock.
        assertEquals("0..103 obsidian 103..256 air", column(ground, 38, 25, false, null));
        // A city of seed 42, with structures on.
        assertEquals("0..54 air 54..62 end_stone 62..112 purpur_block 112..256 air", column(ground, 1351, 55, true, null));
        // A chorus plant in the outer highlands, only with trees on.
        assertEquals("0..52 air 52..63 end_stone 63..72 chorus_plant 72..73 chorus_flower 73..256 air",
            column(ground, 1713, -16, false, null));
        // The same column with structures on, which turns trees off, shows only bare ground.
        assertEquals("0..52 air 52..63 end_stone 63..256 air", column(ground, 1713, -16, true, null));
    }

    @Test
    void voidCheckSeesEveryColumnsFieldCell() {
        // Fine columns: the last one's cell, cut off by the sampling step on the negative side.
        assertFalse(isVoid(-6407, -6464, 64, 1));
        // Fine columns cover x −6464 to −6401. The band from −6407 reaches −6401, the last column,
        // so the section is not void; the band from −6400 starts past every column.
        assertTrue(isVoid(-6400, -6464, 64, 1));
        // Wide columns: each column's own cell, and nothing between columns.
        assertFalse(isVoid(16384 + 80, 16384, 1024, 16));
        // With 16-block columns from 16384, column 5 sits at +80, inside the band +80..+87, while
        // the band +88..+95 falls between column 5 and column 6 at +96.
        assertTrue(isVoid(16384 + 88, 16384, 1024, 16));
    }

    @Test
    void stackedEndDrawsEveryLayerWhereTheFieldIsVoid() {
        // The islands field is held at ISLAND_FLOOR everywhere, under two slabs of density, 40..60
        // and 100..110.
        NoiseGeneratorSettings layers = world(constant(SeedColumnSampler.ISLAND_FLOOR),
            DensityFunctions.max(slab(40, 60), slab(100, 110)));
        assertEquals("0..256 air", column(ground(layers, false), 5000, 5000, false, null));
        // When stacked, both slabs are drawn, each ending a block higher in its span because slab
        // tops are inclusive.
        assertEquals("0..40 air 40..61 end_stone 61..100 air 100..111 end_stone 111..256 air",
            column(ground(layers, true), 5000, 5000, false, null));
    }

    @Test
    void moddedBiomeGroundComesFromItsRule() {
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("testmod", "glow"));
        // A biome under a new key, so its ground can come only from the rule below.
        Holder<Biome> glow = BIOMES.register(key, new Biome(0.5F, false, BiomeGenerationSettings.EMPTY));
        // The rule applies only in that biome. The first stoneDepth branch sets the top block and
        // the second, with its true flag, the blocks under it.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(END.f_64439_(), null, null, END.noiseRouter(),
            SurfaceRules.ifTrue(SurfaceRules.isBiome(key), SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0, false, 0, false),
                    SurfaceRules.state(Blocks.f_152544_.m_49966_())),
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0, true, 0, false),
                    SurfaceRules.state(Blocks.f_50493_.m_49966_())))), List.of(), 0);
        // Surfaces must be read for the biome before ruleFor can return its rule.
        BiomeSurfaces.read(ACCESS, settings, new RandomState(settings, ACCESS.m_175515_(Registries.f_256865_), SEED),
            List.of(glow), 0, 256);
        EndColumns.ReadBiome read = new EndColumns.ReadBiome(null, null);
        read.biome = glow;
        read.rule = BiomeSurfaces.ruleFor(glow);
        // The same centre column as the plain End, 47..66, with its top four blocks now taken from
        // the rule: three below and one at the top.
        assertEquals("0..47 air 47..62 end_stone 62..65 dirt 65..66 moss_block 66..256 air",
            column(ground(END, false), 0, 0, false, read));
    }

    /** A world with nothing solid whose islands field is above its floor only over x = from..from + 7. */
    private static NoiseGeneratorSettings band(int from) {
        // The final density is constant −1, so nothing is ever solid.
        return world(new DensityFunction() {
            public double m_207386_(FunctionContext c) {
                // 0 where m_207115_ of the context lies in from..from + 7, and ISLAND_FLOOR
                // everywhere else.
                return c.m_207115_() >= from && c.m_207115_() < from + 8 ? 0 : SeedColumnSampler.ISLAND_FLOOR;
            }
            public DensityFunction m_207456_(Visitor visitor) { return visitor.m_214017_(this); }
            public double m_207402_() { return -1; }
            public double m_207401_() { return 0; }
        }, constant(-1));
    }
}
