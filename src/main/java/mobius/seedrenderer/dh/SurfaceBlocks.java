package mobius.seedrenderer.dh;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import static mobius.seedrenderer.dh.TreeSpecies.*;

/**
 * The ground and what grows on it, per biome: vanilla's biomes from the tables below, any other from
 * the rules read out of the world (BiomeSurfaces, BiomeTrees), grass over dirt where nothing answers.
 * One per worker thread; it remembers each biome's answer.
 */
public final class SurfaceBlocks {
    /** Ground this deep under the water's surface is the sea floor proper. */
    private static final int DEEP_WATER = 10;
    /** Badlands show their clay bands from this far above sea level (74 at sea level 63). */
    private static final int BANDS_FROM = 11;
    /** Lithosphere's stony shores reach this far below and above sea level. */
    private static final int SHORE_BELOW = 3;
    private static final int SHORE_ABOVE = 2;
    /** Deeper than any sea: floating trees (icebergs) stand in any water. */
    private static final int ANY_DEPTH = 4096;

    /** Vanilla's overworld sea level, until a generator gives its own. */
    private static final int VANILLA_SEA_LEVEL = 63;
    private static volatile int seaLevel = Integer.MIN_VALUE;
    private static volatile boolean stonyShores;

    private static final Map<String, Surface> TABLE = new HashMap<>();
    private static final Surface PLAIN = new Surface(Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50493_,
        Blocks.f_50493_, Blocks.f_49994_, Blocks.f_50493_);

    static {
        // Captured trees must be known before the rules size their reach.
        TreeTemplates.load();
        grass("plains sunflower_plains").trees(OAK, 0.05);
        grass("meadow").trees(OAK, 0.02, BIRCH, 0.02);
        grass("snowy_plains").capped().trees(SPRUCE, 0.1);
        put("ice_spikes", Blocks.f_50127_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_49994_,
            Blocks.f_50493_).capped().trees(ICE_SPIKE, 3);
        grass("forest").trees(OAK, 8, BIRCH, 2);
        grass("flower_forest").trees(OAK, 5, BIRCH, 1);
        grass("birch_forest old_growth_birch_forest").trees(BIRCH, 10);
        grass("dark_forest").trees(DARK_OAK, 10.5, BIRCH, 3, OAK, 1.5, RED_MUSHROOM, 0.5, BROWN_MUSHROOM, 0.5);
        grass("taiga").trees(SPRUCE, 10);
        grass("snowy_taiga").capped().trees(SPRUCE, 10);
        grass("grove").capped().trees(SPRUCE, 10);
        put("old_growth_pine_taiga old_growth_spruce_taiga", Blocks.f_50599_, Blocks.f_50493_, Blocks.f_50493_,
            Blocks.f_50493_, Blocks.f_49994_, Blocks.f_50493_).trees(MEGA_SPRUCE, 3, SPRUCE, 7);
        grass("windswept_hills windswept_gravelly_hills").trees(SPRUCE, 0.07, OAK, 0.03);
        grass("windswept_forest").trees(SPRUCE, 2, OAK, 1);
        grass("savanna").trees(ACACIA, 0.8, OAK, 0.2);
        grass("savanna_plateau windswept_savanna").trees(ACACIA, 1.6, OAK, 0.4);
        grass("jungle").trees(JUNGLE, 15, MEGA_JUNGLE, 5, JUNGLE_BUSH, 25, OAK, 5);
        grass("sparse_jungle").trees(JUNGLE, 1.5, JUNGLE_BUSH, 0.5, OAK, 0.2);
        grass("bamboo_jungle").trees(BAMBOO, 40, JUNGLE, 5, MEGA_JUNGLE, 2, JUNGLE_BUSH, 15);
        grass("cherry_grove").trees(CHERRY, 6);
        grass("swamp").water(2).trees(SWAMP_OAK, 2);
        put("mangrove_swamp", Blocks.f_220864_, Blocks.f_220864_, Blocks.f_220864_, Blocks.f_220864_,
            Blocks.f_220864_, Blocks.f_220864_).water(5).trees(MANGROVE, 25);
        put("mushroom_fields", Blocks.f_50195_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_49994_,
            Blocks.f_50493_).trees(ISLAND_RED_MUSHROOM, 0.5, BROWN_MUSHROOM, 0.5);
        sand("desert").trees(CACTUS, 2);
        sand("beach").shore();
        sand("snowy_beach").shore().capped();
        sand("warm_ocean");
        sand("lukewarm_ocean deep_lukewarm_ocean").kelp(12);
        badlands("badlands eroded_badlands").trees(CACTUS, 0.5);
        // The wooded plateau, coarse dirt over the bands, is where its oaks grow.
        badlands("wooded_badlands").above(34, Blocks.f_50546_, Blocks.f_50493_).trees(OAK, 5);
        put("stony_peaks stony_shore", Blocks.f_50069_, Blocks.f_50069_, Blocks.f_50069_, Blocks.f_50069_,
            Blocks.f_50069_, Blocks.f_50069_);
        put("jagged_peaks frozen_peaks snowy_slopes", Blocks.f_50127_, Blocks.f_50069_, Blocks.f_50069_,
            Blocks.f_50069_, Blocks.f_50069_, Blocks.f_50069_).capped();
        river("river");
        river("frozen_river").capped().frozen(1);
        ocean("ocean cold_ocean").kelp(10);
        ocean("deep_ocean deep_cold_ocean").kelp(14);
        ocean("frozen_ocean deep_frozen_ocean").capped().frozen(0.75f).water(ANY_DEPTH)
            .trees(ICEBERG, 1 / 16.0, BLUE_ICEBERG, 1 / 200.0);
    }

    private final Map<Holder<Biome>, Surface> surfaces = new IdentityHashMap<>();

    /**
     * Sets whether Lithosphere's stony shores replace beaches, and the sea level the tables measure from.
     * Every dimension's generator calls this, but only the overworld's biomes are in the tables and its
     * sea is the highest (63, against the Nether's 32 and the End's 0), so the highest given is kept.
     */
    public static void useLithosphereShores(boolean on, int seaLevel) {
        SurfaceBlocks.seaLevel = Math.max(SurfaceBlocks.seaLevel, seaLevel);
        stonyShores = on;
    }

    private static int sea() {
        int given = seaLevel;
        return given == Integer.MIN_VALUE ? VANILLA_SEA_LEVEL : given;
    }

    public Surface surfaceFor(Holder<Biome> biome) {
        return surfaces.computeIfAbsent(biome, SurfaceBlocks::lookUp);
    }

    private static Surface lookUp(Holder<Biome> biome) {
        ResourceLocation id = biome.m_203543_().map(key -> key.m_135782_()).orElse(null);
        Surface table = id != null && "minecraft".equals(id.m_135827_()) ? TABLE.getOrDefault(id.m_135815_(), PLAIN) : PLAIN;
        BiomeSurfaces.Rule rule = BiomeSurfaces.ruleFor(biome);
        // A data pack may have changed what a vanilla biome grows; a modded one is answered by its own rules.
        boolean readTrees = BiomeTrees.covers(biome) || table == PLAIN;
        if (rule == null && !readTrees) {
            return table;
        }
        Surface read = table.copy();
        read.biome = biome;
        read.rule = rule;
        read.trees = readTrees ? BiomeTrees.ruleFor(biome) : table.trees;
        return read;
    }

    private static Surface put(String ids, Block top, Block filler, Block wetTop, Block wetFiller, Block deepTop,
                               Block deepFiller) {
        Surface surface = new Surface(top, filler, wetTop, wetFiller, deepTop, deepFiller);
        for (String id : ids.split(" ")) {
            TABLE.put(id, surface);
        }
        return surface;
    }

    private static Surface grass(String ids) {
        return put(ids, Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_49994_, Blocks.f_50493_);
    }

    private static Surface sand(String ids) {
        return put(ids, Blocks.f_49992_, Blocks.f_50062_, Blocks.f_49992_, Blocks.f_50062_, Blocks.f_49992_, Blocks.f_50062_);
    }

    private static Surface ocean(String ids) {
        return put(ids, Blocks.f_49992_, Blocks.f_50062_, Blocks.f_49992_, Blocks.f_50062_, Blocks.f_49994_, Blocks.f_49994_);
    }

    private static Surface river(String ids) {
        return put(ids, Blocks.f_50440_, Blocks.f_50493_, Blocks.f_49992_, Blocks.f_50062_, Blocks.f_49994_, Blocks.f_49994_);
    }

    private static Surface badlands(String ids) {
        Surface surface = put(ids, Blocks.f_49993_, Blocks.f_50288_, Blocks.f_50287_, Blocks.f_50287_, Blocks.f_49994_,
            Blocks.f_49994_);
        surface.banded = true;
        return surface;
    }

    /** One biome's ground, by height: dry, under shallow water, and on the deep sea floor. */
    public static final class Surface {
        private final BlockState top;
        private final BlockState filler;
        private final BlockState wetTop;
        private final BlockState wetFiller;
        private final BlockState deepTop;
        private final BlockState deepFiller;
        /** From this far above sea level (a plateau) the ground is aboveTop over aboveFiller, never banded. */
        private int aboveFrom = Integer.MAX_VALUE;
        private BlockState aboveTop;
        private BlockState aboveFiller;
        private boolean banded;
        private boolean shore;
        private boolean snowCapped;
        private int kelpMaxHeight;
        private int maxFeatureWaterDepth;
        private float frozenChance;
        private TreeCover.Rule trees;
        private BiomeSurfaces.Rule rule;
        private Holder<Biome> biome;

        private Surface(Block top, Block filler, Block wetTop, Block wetFiller, Block deepTop, Block deepFiller) {
            this(top.m_49966_(), filler.m_49966_(), wetTop.m_49966_(), wetFiller.m_49966_(), deepTop.m_49966_(),
                deepFiller.m_49966_());
        }

        private Surface(BlockState top, BlockState filler, BlockState wetTop, BlockState wetFiller, BlockState deepTop,
                        BlockState deepFiller) {
            this.top = top;
            this.filler = filler;
            this.wetTop = wetTop;
            this.wetFiller = wetFiller;
            this.deepTop = deepTop;
            this.deepFiller = deepFiller;
        }

        private Surface copy() {
            Surface copy = new Surface(top, filler, wetTop, wetFiller, deepTop, deepFiller);
            copy.aboveFrom = aboveFrom;
            copy.aboveTop = aboveTop;
            copy.aboveFiller = aboveFiller;
            copy.banded = banded;
            copy.shore = shore;
            copy.snowCapped = snowCapped;
            copy.kelpMaxHeight = kelpMaxHeight;
            copy.maxFeatureWaterDepth = maxFeatureWaterDepth;
            copy.frozenChance = frozenChance;
            copy.trees = trees;
            return copy;
        }

        /** The dry ground's top block. */
        public BlockState surface() {
            return surfaceAt(sea() + 8);
        }

        /** The dry ground's filler. */
        public BlockState filler() {
            return fillerAt(sea() + 8);
        }

        /** The world's own rule for a biome outside vanilla; null when the tables answer. */
        public BiomeSurfaces.Rule rule() {
            return rule;
        }

        public BlockState surfaceAt(int y) {
            BlockState read = read(y, 1);
            if (read != null) {
                return read;
            }
            int sea = sea();
            if (shore && stonyShores && y >= sea - SHORE_BELOW && y <= sea + SHORE_ABOVE) {
                return Blocks.f_50069_.m_49966_();
            }
            if (y + 1 < sea) {
                return y < sea - DEEP_WATER ? deepTop : wetTop;
            }
            return y - sea >= aboveFrom ? aboveTop : bandedAt(y) ? Blocks.f_50352_.m_49966_() : top;
        }

        public BlockState fillerAt(int y) {
            BlockState read = read(y - 1, 2);
            if (read != null) {
                return read;
            }
            int sea = sea();
            if (shore && stonyShores && y >= sea - SHORE_BELOW && y <= sea + SHORE_ABOVE) {
                return Blocks.f_50069_.m_49966_();
            }
            if (y + 1 < sea) {
                return y < sea - DEEP_WATER ? deepFiller : wetFiller;
            }
            return y - sea >= aboveFrom ? aboveFiller : filler;
        }

        /** Whether the ground here shows the badlands' clay bands rather than its top and filler. */
        public boolean bandedAt(int y) {
            return banded && y - sea() >= BANDS_FROM && y - sea() < aboveFrom;
        }

        /** Whether snow lies on its trees whatever the weather. */
        public boolean snowCapped() {
            return snowCapped;
        }

        /** The tallest kelp of its sea floor; 0 for none. */
        public int kelpMaxHeight() {
            return kelpMaxHeight;
        }

        /** How deep in water its trees still stand; 0 for dry ground only. */
        public int maxFeatureWaterDepth() {
            return maxFeatureWaterDepth;
        }

        /** What it grows; null for nothing. */
        public TreeCover.Rule trees() {
            return trees;
        }

        /** The share of its water surface frozen over. */
        public float frozenChance() {
            return frozenChance;
        }

        /** The lowest ground its trees stand on. */
        public int minTreeY() {
            return aboveFrom == Integer.MAX_VALUE ? Integer.MIN_VALUE : sea() + aboveFrom;
        }

        /** What the world's rule puts at this height (at the origin's x and z), or null when the tables answer. */
        private BlockState read(int y, int stoneAbove) {
            return rule == null ? null : rule.blockAt(biome, 0, y, 0, stoneAbove, BiomeSurfaces.DEEP,
                y + 1 < sea() ? sea() : Integer.MIN_VALUE);
        }

        private Surface trees(Object... kindsAndRates) {
            int count = kindsAndRates.length / 2;
            TreeShape[] kinds = new TreeShape[count];
            double[] rates = new double[count];
            int[] lowest = new int[count];
            int[] highest = new int[count];
            double total = 0;
            for (int i = 0; i < count; i++) {
                kinds[i] = (TreeShape) kindsAndRates[2 * i];
                rates[i] = ((Number) kindsAndRates[2 * i + 1]).doubleValue();
                lowest[i] = Integer.MIN_VALUE;
                highest[i] = Integer.MAX_VALUE;
                total += rates[i];
            }
            trees = TreeCover.Rule.of(total, kinds, rates, lowest, highest);
            return this;
        }

        private Surface above(int fromSea, Block top, Block filler) {
            aboveFrom = fromSea;
            aboveTop = top.m_49966_();
            aboveFiller = filler.m_49966_();
            return this;
        }

        private Surface capped() {
            snowCapped = true;
            return this;
        }

        private Surface shore() {
            shore = true;
            return this;
        }

        private Surface kelp(int maxHeight) {
            kelpMaxHeight = maxHeight;
            return this;
        }

        private Surface water(int depth) {
            maxFeatureWaterDepth = depth;
            return this;
        }

        private Surface frozen(float chance) {
            frozenChance = chance;
            return this;
        }
    }
}
