/*
 * Checks how SurfaceBlocks picks top and filler blocks by height for vanilla biome keys at sea
 * level 63, including the Lithosphere shore switch. It also checks how a mod's biome gets its
 * ground and trees from the surface rules and features read by BiomeSurfaces and BiomeTrees. The
 * vanilla cases register one shared Biome under different keys, so the key alone decides the
 * table. The modded case copies the overworld settings with a custom rule, reads three biomes,
 * then asks a fresh SurfaceBlocks for each.
 */
package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.StandInWorlds;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

/** The vanilla tables at sea level 63, and a mod's biome read from the world's rules. */
class SurfaceBlocksTest {
    /**
     * Shared by every vanilla key and by barren. It has no features, so any difference between
     * them comes from the key.
     */
    static final Biome BIOME = new Biome(0.5F, true, BiomeGenerationSettings.EMPTY);
    static final Block ASH = Blocks.register("testmod:ash");
    static final Block LOG = Blocks.register("testmod:ash_log", BlockTags.f_13106_);
    static final Block LEAVES = Blocks.register("testmod:ash_leaves", BlockTags.f_13035_);

    static SurfaceBlocks.Surface of(ResourceKey<Biome> key) {
        // Each call uses a fresh registry and a fresh SurfaceBlocks, so only static settings such
        // as the shore switch carry over between calls.
        return new SurfaceBlocks().surfaceFor(new Registry<>(Registries.f_256952_).register(key, BIOME));
    }

    /**
     * Compares default states, asking surfaceAt and fillerAt at the same y.
     */
    static void assertBlocks(Block top, Block filler, SurfaceBlocks.Surface surface, int y) {
        assertEquals(top.m_49966_(), surface.surfaceAt(y), "top " + y);
        assertEquals(filler.m_49966_(), surface.fillerAt(y), "filler " + y);
    }

    @Test
    void vanillaGroundByHeight() {
        SurfaceBlocks.Surface plains = of(Biomes.f_48202_);
        // Plains' top block differs at 62, 61 and 52, while the filler stays the same.
        assertBlocks(Blocks.f_50440_, Blocks.f_50493_, plains, 62);
        assertBlocks(Blocks.f_50493_, Blocks.f_50493_, plains, 61);
        assertBlocks(Blocks.f_49994_, Blocks.f_50493_, plains, 52);
        SurfaceBlocks.Surface badlands = of(Biomes.f_48159_);
        assertBlocks(Blocks.f_49993_, Blocks.f_50288_, badlands, 73);
        // Banding starts at 74 and still holds at 300; 73 is below it.
        assertTrue(!badlands.bandedAt(73) && badlands.bandedAt(74) && badlands.bandedAt(300));
        SurfaceBlocks.Surface wooded = of(Biomes.f_186753_);
        // Banded through 96 but not at 97, which is also the lowest Y for trees.
        assertTrue(wooded.bandedAt(96) && !wooded.bandedAt(97) && wooded.minTreeY() == 97);
        assertBlocks(Blocks.f_50546_, Blocks.f_50493_, wooded, 97);
        // Lithosphere's shores are stony around sea level; the End's, given last, does not move the overworld's.
        SurfaceBlocks.Surface beach = of(Biomes.f_48217_);
        SurfaceBlocks.useLithosphereShores(true, 63);
        SurfaceBlocks.useLithosphereShores(true, 0);
        // Stony at 60 and 65 around sea level 63, and back to the usual pair at 66.
        assertBlocks(Blocks.f_50069_, Blocks.f_50069_, beach, 60);
        assertBlocks(Blocks.f_50069_, Blocks.f_50069_, beach, 65);
        assertBlocks(Blocks.f_49992_, Blocks.f_50062_, beach, 66);
        // The switch is static, so it is turned off again; otherwise later tests would see stony
        // shores.
        SurfaceBlocks.useLithosphereShores(false, 63);
        assertBlocks(Blocks.f_49992_, Blocks.f_50062_, beach, 63);
    }

    /** testmod:ashlands: ash over dirt, gravel under water, and ash trees grown from its feature (as on a data pack's meadow). */
    @Test
    void moddedGroundAndTrees() {
        RegistryAccess access = StandInWorlds.registries(Set.of());
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        // Straight trunk with base height 5 and random additions 2 and 0; blob foliage of radius
        // 2, offset 0 and height 3.
        TreeConfiguration ashTree = new TreeConfiguration(BlockStateProvider.simple(LOG.m_49966_()),
            new StraightTrunkPlacer(5, 2, 0), BlockStateProvider.simple(LEAVES.m_49966_()),
            new BlobFoliagePlacer(IntProvider.constant(2), IntProvider.constant(0), 3), Optional.empty(), List.of());
        // Placed four times at the heightmap. Registered as testmod:ash_tree, the name checked at
        // the end.
        PlacedFeature placed = new PlacedFeature(new Registry<ConfiguredFeature<?, ?>>(Registries.CONFIGURED_FEATURE)
            .register(new ResourceLocation("testmod:ash_tree"), new ConfiguredFeature<>(Feature.f_65760_, ashTree)),
            List.of(PlacementModifier.count(IntProvider.constant(4)), PlacementModifier.heightmap()));
        // One Biome shared by ashlands and the meadow key, so both carry the same feature list.
        Biome grows = new Biome(0.8F, false, new BiomeGenerationSettings(List.of(HolderSet.direct(Holder.direct(placed)))));
        Holder<Biome> ashlands = biomes.register(new ResourceLocation("testmod:ashlands"), grows);
        Holder<Biome> barren = biomes.register(new ResourceLocation("testmod:barren"), BIOME);
        Holder<Biome> meadow = biomes.register(Biomes.f_186754_, grows);
        // Gives ash at stone depth 0 and the second state otherwise.
        SurfaceRules.RuleSource dry = SurfaceRules.sequence(SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0, false, 0, false),
            SurfaceRules.state(ASH.m_49966_())), SurfaceRules.state(Blocks.f_50493_.m_49966_()));
        NoiseGeneratorSettings world = access.<NoiseGeneratorSettings>m_175515_(NoiseGeneratorSettings.REGISTRY)
            .m_255043_(NoiseGeneratorSettings.OVERWORLD).m_203334_();
        // Overworld settings with the rule swapped and sea level 63. In ashlands, the rule picks
        // dry ground where the water check passes and the under-water block elsewhere.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(world.f_64439_(), world.defaultBlock(),
            world.defaultFluid(), world.noiseRouter(), SurfaceRules.ifTrue(SurfaceRules.isBiome(ashlands.m_203543_().get()),
            SurfaceRules.sequence(SurfaceRules.ifTrue(SurfaceRules.waterBlockCheck(-1, 0), dry),
                SurfaceRules.state(Blocks.f_49994_.m_49966_()))), List.of(), 63);
        List<Holder<Biome>> read = List.of(ashlands, barren, meadow);
        // Both reads run before any surfaceFor call, which reports the rule and trees they
        // recorded.
        BiomeSurfaces.read(access, settings, new RandomState(settings, access.m_175515_(Registries.f_256865_), 42L),
            read, -64, 384);
        BiomeTrees.read(access, read, -64, 320, 71, null);

        SurfaceBlocks palette = new SurfaceBlocks();
        SurfaceBlocks.Surface ash = palette.surfaceFor(ashlands);
        // Surface and filler are the dry rule's two results.
        assertTrue(ash.rule() != null && ash.surface() == ASH.m_49966_() && ash.filler() == Blocks.f_50493_.m_49966_());
        // At Y 50, below sea level 63, the water check fails and the under-water block is chosen.
        assertEquals(Blocks.f_49994_.m_49966_(), ash.surfaceAt(50));
        SurfaceBlocks.Surface plain = palette.surfaceFor(barren);
        // Nothing answers for barren: grass over dirt, growing nothing.
        assertTrue(plain.rule() == null && plain.surface() == Blocks.f_50440_.m_49966_() && plain.trees() == null);
        ParsedTree tree = (ParsedTree) ash.trees().species().get(0);
        // Meadow shares ashlands' Biome, so it yields an equal species list.
        assertEquals(List.of(tree), palette.surfaceFor(meadow).trees().species());
        assertTrue(tree.name().equals("testmod:ash_tree") && tree.log() == LOG.m_49966_());
        // Grown three times; each trunk stands at the anchor, leaves over it.
        assertEquals(3, tree.captures().variants().length);
        for (TreeTemplate grown : tree.captures().variants()) {
            TreeTemplate.Span[] spans = grown.columnAt(0, 0, 0).spans();
            assertTrue(spans[0].state() == LOG.m_49966_() && spans[0].bottom() == 0 && spans[0].top() >= 3
                && spans[spans.length - 1].state() == LEAVES.m_49966_() && grown.height() <= 9, grown.name());
        }
    }
}
