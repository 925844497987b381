package mobius.seedrenderer.dh;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import mobius.seedrenderer.SeedRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.WeightedPlacedFeature;
import net.minecraft.world.level.levelgen.feature.configurations.RandomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleRandomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

/**
 * What a biome grows, read out of the game itself.
 *
 * <p>A biome does not name its trees. It owns a list of placed features, and
 * the tree features among them are read here: a stock vanilla tree is mapped
 * onto one of the renderer's species, a tree feature is sized from its trunk
 * and foliage placers, and a feature that can be grown is grown into templates
 * that are drawn as the tree itself.
 */
public final class BiomeTrees {

    private static final String VANILLA = "minecraft";

    /** How deep selectors may nest before the search stops. */
    private static final int MAX_DEPTH = 6;

    /** How many samples a mean or a noise-based count is averaged over. */
    private static final int SAMPLES = 2048;

    /** The widest a canopy is drawn, in columns. */
    private static final float MAX_CANOPY_RADIUS = 8f;

    /** The tallest a canopy is drawn, in blocks. */
    private static final int MAX_CANOPY_HEIGHT = 30;

    /** Vanilla tree features by path, mapped onto the renderer's own species. */
    private static final Map<String, TreeSpecies> VANILLA_TREES = Map.ofEntries(
            Map.entry("oak", TreeSpecies.OAK),
            Map.entry("oak_bees_0002", TreeSpecies.OAK),
            Map.entry("oak_bees_002", TreeSpecies.OAK),
            Map.entry("oak_bees_005", TreeSpecies.OAK),
            Map.entry("fancy_oak", TreeSpecies.OAK),
            Map.entry("fancy_oak_bees", TreeSpecies.OAK),
            Map.entry("fancy_oak_bees_0002", TreeSpecies.OAK),
            Map.entry("fancy_oak_bees_002", TreeSpecies.OAK),
            Map.entry("fancy_oak_bees_005", TreeSpecies.OAK),
            Map.entry("birch", TreeSpecies.BIRCH),
            Map.entry("birch_bees_0002", TreeSpecies.BIRCH),
            Map.entry("birch_bees_002", TreeSpecies.BIRCH),
            Map.entry("birch_bees_005", TreeSpecies.BIRCH),
            Map.entry("super_birch_bees", TreeSpecies.BIRCH),
            Map.entry("super_birch_bees_0002", TreeSpecies.BIRCH),
            Map.entry("spruce", TreeSpecies.SPRUCE),
            Map.entry("pine", TreeSpecies.SPRUCE),
            Map.entry("mega_spruce", TreeSpecies.MEGA_SPRUCE),
            Map.entry("mega_pine", TreeSpecies.MEGA_SPRUCE),
            Map.entry("jungle_tree", TreeSpecies.JUNGLE),
            Map.entry("jungle_tree_no_vine", TreeSpecies.JUNGLE),
            Map.entry("mega_jungle_tree", TreeSpecies.MEGA_JUNGLE),
            Map.entry("jungle_bush", TreeSpecies.JUNGLE_BUSH),
            Map.entry("acacia", TreeSpecies.ACACIA),
            Map.entry("dark_oak", TreeSpecies.DARK_OAK),
            Map.entry("cherry", TreeSpecies.CHERRY),
            Map.entry("cherry_bees_005", TreeSpecies.CHERRY),
            Map.entry("mangrove", TreeSpecies.MANGROVE),
            Map.entry("tall_mangrove", TreeSpecies.MANGROVE),
            Map.entry("swamp_oak", TreeSpecies.SWAMP_OAK),
            Map.entry("huge_red_mushroom", TreeSpecies.RED_MUSHROOM),
            Map.entry("huge_brown_mushroom", TreeSpecies.BROWN_MUSHROOM));

    /** The words that say a tree is a cone, read out of one that is not named. */
    private static final Set<String> CONE_WORDS = Set.of(
            "taiga", "pine", "fir", "spruce", "redwood", "conifer", "cedar",
            "hemlock", "larch", "sequoia", "cypress");

    /** The words that say a tree takes a flat plate of leaves on a column. */
    private static final Set<String> PLATE_WORDS = Set.of("acacia", "palm", "baobab", "savanna");

    /** The words that say a blob is a narrow one. */
    private static final Set<String> NARROW_WORDS = Set.of("cypress", "poplar", "aspen", "columnar");

    /**
     * What one biome grows.
     *
     * @param rule what stands where; null when the biome grows no trees or
     *     could not be read, which is different from never having been read
     */
    private record Read(TreeCover.Rule rule) {}

    /**
     * The map is never changed once published; each read builds a new one and swaps it in whole.
     * Readers therefore see either the old map or the new one, never a half-built one. Before the
     * first read it is empty, so nothing is covered.
     */
    private static volatile Map<ResourceKey<Biome>, Read> read = Map.of();

    private BiomeTrees() {}

    public static boolean covers(final Holder<Biome> biome) {
        // A biome with no key is never covered.
        return biome.m_203543_().map(read::containsKey).orElse(false);
    }

    /**
     * The trees the biome grows, or null when it grows none or was not read.
     */
    public static TreeCover.Rule ruleFor(final Holder<Biome> biome) {
        final Read entry = biome.m_203543_().map(read::get).orElse(null);
        return entry != null ? entry.rule : null;
    }

    /**
     * Read the trees grown in the given biomes, and publish the answer in one
     * step.
     *
     * <p>A biome from outside vanilla is always taken, with no rule when it
     * grows no trees or cannot be read. A vanilla biome is only taken when a
     * data pack made it grow trees of another namespace.
     *
     * @param minY the lowest block the world holds
     * @param maxY the top of the world
     * @param groundY the level the ground block of each biome is asked at
     */
    public static void read(final RegistryAccess access,
                            final Iterable<Holder<Biome>> biomes,
                            final int minY,
                            final int maxY,
                            final int groundY,
                            final ChunkGenerator generator) {
        final long startedAt = System.nanoTime();
        final Parser parser = new Parser(access, minY, maxY, groundY,
                new TreeGrower.World(generator, minY, maxY - minY));
        // This starts from the previous answers, so biomes read before stay covered. A biome read
        // again has its entry replaced, or dropped when it is not taken this time.
        final Map<ResourceKey<Biome>, Read> next = new HashMap<>(read);
        int biomeCount = 0;
        int withTrees = 0;
        int rewritten = 0;
        for (final Holder<Biome> biome : biomes) {
            final Optional<ResourceKey<Biome>> key = biome.m_203543_();
            if (key.isEmpty()) {
                continue;
            }
            final boolean vanilla = VANILLA.equals(key.get().m_135782_().m_135827_());
            next.remove(key.get());
            TreeCover.Rule rule;
            try {
                rule = parser.rule(biome);
            } catch (final RuntimeException unreadable) {
                // One biome that cannot be read is not worth the rest of them.
                SeedRenderer.LOGGER.warn("Seed Renderer could not read the trees of {}: {}",
                        key.get().m_135782_(), unreadable.toString());
                // A vanilla biome that cannot be read is left to the renderer's own handling. A
                // biome from outside vanilla is still recorded, with no rule, so it is covered and
                // draws no trees.
                if (vanilla) {
                    continue;
                }
                rule = null;
            }
            // A vanilla biome with no rule also stops here, because growsForeignTrees is false for
            // null.
            if (vanilla && !growsForeignTrees(rule)) {
                // A vanilla biome that grows only vanilla trees is left alone.
                continue;
            }
            if (vanilla) {
                rewritten++;
            }
            next.put(key.get(), new Read(rule));
            biomeCount++;
            if (rule != null) {
                withTrees++;
            }
        }
        read = next;
        if (biomeCount > 0) {
            SeedRenderer.LOGGER.info(
                    "Seed Renderer read the trees of {} biomes from their own definitions{}: {} grow trees; "
                            + "{} kinds of vanilla's, {} with vanilla's placers and {} of their mods' own types among them, {} of those grown; in {} ms",
                    biomeCount,
                    rewritten > 0 ? ", " + rewritten + " of them vanilla's rewritten by a data pack" : "",
                    withTrees, parser.vanillaKinds.size(), parser.parsedKinds, parser.foreignKinds,
                    parser.grownKinds, (System.nanoTime() - startedAt) / 1_000_000);
        }
    }

    /**
     * A tree counts as foreign only when it is a ParsedTree whose name carries a namespace other
     * than vanilla's. Mapped vanilla species are not ParsedTrees, and "an inline tree" has no
     * colon, so neither of them counts.
     */
    private static boolean growsForeignTrees(final TreeCover.Rule rule) {
        if (rule == null) {
            return false;
        }
        for (final TreeShape tree : rule.species()) {
            if (tree instanceof ParsedTree parsed
                    && parsed.name().contains(":")
                    && !parsed.name().startsWith(VANILLA + ':')) {
                return true;
            }
        }
        return false;
    }

    /** Reads one biome's trees, sharing a table of what they were parsed into. */
    private static final class Parser {

        private final RegistryOps<JsonElement> ops;
        private final int minY;
        private final int maxY;
        /**
         * The fixed seed makes the same sequence of reads give the same means on every run. The
         * draws are shared by every sample taken, so reading biomes in another order changes the
         * sampled values.
         */
        private final RandomSource random = RandomSource.m_216335_(1592622821L);

        /** What a configured plan grows and how often, so a shape is parsed once. */
        private final Map<ConfiguredFeature<?, ?>, List<Weighted>> shapes = new IdentityHashMap<>();

        /** What a placed plan costs per chunk, so a placement runs once. */
        private final Map<PlacedFeature, Placement> placements = new IdentityHashMap<>();

        final Set<TreeSpecies> vanillaKinds = EnumSet.noneOf(TreeSpecies.class);

        int parsedKinds;
        int foreignKinds;
        int grownKinds;

        /** The biome read now, for the grower. */
        private Holder<Biome> biome;

        /** The ground a tree of this biome stands on, for the grower. */
        private BlockState ground;

        /** The level the ground block is asked at. */
        private final int groundY;

        /** The world the trees are grown in. */
        private final TreeGrower.World world;

        Parser(final RegistryAccess access, final int minY, final int maxY, final int groundY,
               final TreeGrower.World world) {
            this.ops = RegistryOps.m_255058_(JsonOps.INSTANCE, access);
            this.minY = minY;
            this.maxY = maxY;
            this.groundY = groundY;
            this.world = world;
        }

        /** A tree some feature grows, and the chance a single plot gives it. */
        private record Weighted(TreeShape shape, double chance) {}

        private record Placement(double perChunk, int lowest, int highest) {}

        // ---- The biome ----

        TreeCover.Rule rule(final Holder<Biome> biome) {
            // The parser reads one biome at a time; these fields hold the biome being read for the
            // grower to use.
            this.biome = biome;
            // The biome's top block at the ground level, for the grower to plant on.
            final BiomeSurfaces.Rule surface = BiomeSurfaces.ruleFor(biome);
            // With no surface rule, the ground is null and is passed to the grower as it is.
            this.ground = surface == null
                    ? null
                    : surface.blockAt(biome, 0, groundY, 0, 1, BiomeSurfaces.DEEP, Integer.MIN_VALUE);
            final List<TreeShape> kinds = new ArrayList<>();
            final List<Double> rates = new ArrayList<>();
            final List<Integer> lowest = new ArrayList<>();
            final List<Integer> highest = new ArrayList<>();
            for (final HolderSet<PlacedFeature> step : biome.m_203334_().m_47536_().m_47818_()) {
                for (final Holder<PlacedFeature> placed : step) {
                    final List<Weighted> grown = shapes(placed.m_203334_().f_191775_(), 0);
                    if (grown.isEmpty()) {
                        continue;
                    }
                    final Placement placement = placements.computeIfAbsent(placed.m_203334_(), this::placement);
                    if (placement.perChunk <= 0) {
                        continue;
                    }
                    for (final Weighted tree : grown) {
                        kinds.add(tree.shape);
                        // A tree's rate is the plan's count per chunk times its share of the plan.
                        // For example, 10 per chunk with a 0.2 share gives 2.
                        rates.add(placement.perChunk * tree.chance);
                        lowest.add(placement.lowest);
                        highest.add(placement.highest);
                    }
                }
            }
            // The same shape may appear several times, once for each plan that grows it; these
            // entries are not merged.
            if (kinds.isEmpty()) {
                return null;
            }
            double total = 0;
            final double[] weights = new double[rates.size()];
            for (int i = 0; i < weights.length; i++) {
                weights[i] = rates.get(i);
                total += weights[i];
            }
            if (total <= 0) {
                return null;
            }
            return TreeCover.Rule.of(total, kinds.toArray(new TreeShape[0]), weights,
                    lowest.stream().mapToInt(Integer::intValue).toArray(),
                    highest.stream().mapToInt(Integer::intValue).toArray());
        }

        /**
         * What a placement costs in trees to a chunk, and where in the column
         * those trees are allowed to be.
         *
         * <p>Counts are reduced to their mean, and every other modifier is
         * assumed to pass.
         */
        private Placement placement(final PlacedFeature feature) {
            // Modifiers are read in the order the plan lists them. Counts multiply: a count of 3
            // followed by a rarity filter of 4 gives 0.75 per chunk.
            double perChunk = 1;
            boolean onSurface = false;
            int[] band = null;
            for (final PlacementModifier modifier : feature.f_191776_()) {
                final JsonObject json = encode(PlacementModifier.f_191842_, modifier);
                if (json == null) {
                    continue;
                }
                switch (string(json, "type")) {
                    case "minecraft:count", "minecraft:count_on_every_layer" ->
                            perChunk *= mean(json.get("count"), 1);
                    case "minecraft:rarity_filter" ->
                            perChunk /= Math.max(1, integer(json, "chance", 1));
                    case "minecraft:noise_based_count" -> perChunk *= noiseBasedCount(json);
                    case "minecraft:noise_threshold_count" -> perChunk *= noiseThresholdCount(json);
                    case "minecraft:heightmap", "minecraft:environment_scan" -> onSurface = true;
                    case "minecraft:height_range" -> {
                        // A band only counts for features not already placed
                        // on the surface.
                        if (!onSurface) {
                            band = band(json.get("height"));
                        }
                    }
                    default -> {
                        // Other modifiers do not change the count.
                    }
                }
            }
            if (band == null) {
                // Without a band, a tree may stand at any level.
                return new Placement(perChunk, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            // The count is spread over every level of the band.
            final double hit = perChunk / Math.max(1, band[1] - band[0] + 1);
            // The band is stored relative to the world's bottom. With minY at -64 and a band of 0
            // to 63, 64 per chunk becomes 1 per level, stored as levels 64 to 127.
            return new Placement(hit, band[0] - minY, band[1] - minY);
        }

        /**
         * The count a noise-scaled placement gives a column, averaged over
         * sample columns across the world.
         */
        private double noiseBasedCount(final JsonObject json) {
            final double ratio = number(json, "noise_to_count_ratio", 0);
            // The factor is kept above zero so that dividing the coordinates by it stays finite.
            final double factor = Math.max(1e-6, number(json, "noise_factor", 1));
            final double offset = number(json, "noise_offset", 0);
            double sum = 0;
            for (int i = 0; i < SAMPLES; i++) {
                final double noise = Biome.f_47433_.m_75449_(
                        sampleX(i) / factor, sampleZ(i) / factor, false);
                // This mirrors the placement's own rounding: counts round up, and any negative
                // count becomes none.
                sum += Math.max(0, Math.ceil((noise + offset) * ratio));
            }
            return sum / SAMPLES;
        }

        /** One count or the other, depending on which side the noise falls on. */
        private double noiseThresholdCount(final JsonObject json) {
            final double level = number(json, "noise_level", 0);
            final double below = number(json, "below_noise", 0);
            final double above = number(json, "above_noise", 0);
            double sum = 0;
            for (int i = 0; i < SAMPLES; i++) {
                // The noise is read at a fixed scale of 1/200 of the sample coordinates.
                final double noise = Biome.f_47433_.m_75449_(sampleX(i) / 200.0, sampleZ(i) / 200.0, false);
                sum += noise < level ? below : above;
            }
            return sum / SAMPLES;
        }

        /**
         * Each sample column is spread pseudo-randomly over -100000 to 100002. For example, i = 1
         * gives 7919 - 100000 = -92081. The products fit in a long for every i up to SAMPLES.
         */
        private static double sampleX(final int i) {
            return ((i * 7919L) % 200003L) - 100000.0;
        }

        /**
         * This uses a different multiplier from sampleX, so the sample columns do not fall on one
         * line.
         */
        private static double sampleZ(final int i) {
            return ((i * 104729L) % 200003L) - 100000.0;
        }

        /** The lowest and highest level a height range allows. */
        private int[] band(final JsonElement json) {
            // A missing band, or one of a shape not handled here, returns null, which leaves the
            // whole column allowed.
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            final JsonObject provider = json.getAsJsonObject();
            if (provider.has("value")) {
                final int value = anchor(provider.get("value"));
                return new int[] {value, value};
            }
            if (!provider.has("min_inclusive") || !provider.has("max_inclusive")) {
                return null;
            }
            final int low = anchor(provider.get("min_inclusive"));
            final int high = anchor(provider.get("max_inclusive"));
            // A range written upside down is swapped rather than rejected.
            return new int[] {Math.min(low, high), Math.max(low, high)};
        }

        private int anchor(final JsonElement json) {
            if (json == null || !json.isJsonObject()) {
                return minY;
            }
            final JsonObject anchor = json.getAsJsonObject();
            if (anchor.has("absolute")) {
                return anchor.get("absolute").getAsInt();
            }
            if (anchor.has("above_bottom")) {
                return minY + anchor.get("above_bottom").getAsInt();
            }
            if (anchor.has("below_top")) {
                // maxY is one past the highest block, so a below_top of 0 gives maxY - 1. For
                // example, maxY 320 gives 319.
                return maxY - 1 - anchor.get("below_top").getAsInt();
            }
            // An anchor of an unknown form falls back to the bottom of the world.
            return minY;
        }

        // ---- Trees ----

        /**
         * The shapes a plan grows, each with the chance that a plan growing at
         * all gives it.
         */
        private List<Weighted> shapes(final Holder<ConfiguredFeature<?, ?>> holder, final int depth) {
            // Plans nested deeper than MAX_DEPTH contribute no trees.
            if (depth > MAX_DEPTH) {
                return List.of();
            }
            final Optional<ResourceKey<ConfiguredFeature<?, ?>>> key = holder.m_203543_();
            // A mapped vanilla plan is recognised by its key alone, before the cache and whatever
            // the data pack put in it. It is never cached, so vanillaKinds is filled on every hit.
            if (key.isPresent() && VANILLA.equals(key.get().m_135782_().m_135827_())) {
                final TreeSpecies species = VANILLA_TREES.get(key.get().m_135782_().m_135815_());
                if (species != null) {
                    vanillaKinds.add(species);
                    return List.of(new Weighted(species, 1));
                }
            }
            final ConfiguredFeature<?, ?> feature = holder.m_203334_();
            final List<Weighted> known = shapes.get(feature);
            if (known != null) {
                return known;
            }
            // Every unkeyed plan shares this name. Grown seeds are taken from the name, so every
            // unkeyed plan is grown from the same seeds.
            final String name = key.map(k -> k.m_135782_().toString()).orElse("an inline tree");
            final String type = String.valueOf(BuiltInRegistries.f_256810_.m_7981_(feature.f_65377_()));
            final List<Weighted> found;
            switch (type) {
                case "minecraft:tree" -> found = tree(name, feature, (TreeConfiguration) feature.f_65378_());
                case "minecraft:huge_red_mushroom" ->
                        found = List.of(new Weighted(TreeSpecies.RED_MUSHROOM, 1));
                case "minecraft:huge_brown_mushroom" ->
                        found = List.of(new Weighted(TreeSpecies.BROWN_MUSHROOM, 1));
                case "minecraft:huge_fungus", "minecraft:chorus_plant" -> found = grownOnly(name, feature);
                case "minecraft:random_selector" ->
                        found = selector((RandomFeatureConfiguration) feature.f_65378_(), depth);
                case "minecraft:simple_random_selector" ->
                        found = uniform(((SimpleRandomFeatureConfiguration) feature.f_65378_()).f_68090_, depth);
                default -> {
                    // Other vanilla types grow no tree; a type from a mod may.
                    found = type.startsWith("minecraft:") ? List.of() : foreign(name, type, feature);
                }
            }
            shapes.put(feature, found);
            return found;
        }

        private List<Weighted> selector(final RandomFeatureConfiguration config, final int depth) {
            final List<Weighted> out = new ArrayList<>();
            double remaining = 1;
            // Each entry gets its chance only of what the entries before it left. Chances of 0.3
            // and 0.5 give 0.3, then 0.7 × 0.5 = 0.35, and the default gets the remaining 0.35,
            // for a total of 1.
            for (final WeightedPlacedFeature entry : config.f_67882_) {
                final double chance = remaining * entry.f_191173_;
                for (final Weighted tree : shapes(entry.f_191172_.m_203334_().f_191775_(), depth + 1)) {
                    out.add(new Weighted(tree.shape, tree.chance * chance));
                }
                remaining *= 1 - entry.f_191173_;
            }
            for (final Weighted tree : shapes(config.f_67883_.m_203334_().f_191775_(), depth + 1)) {
                out.add(new Weighted(tree.shape, tree.chance * remaining));
            }
            return out;
        }

        /**
         * Each entry is equally likely. An empty set never enters the loop, so the count never
         * divides.
         */
        private List<Weighted> uniform(final HolderSet<PlacedFeature> features, final int depth) {
            final List<Weighted> out = new ArrayList<>();
            final int count = features.m_203632_();
            for (final Holder<PlacedFeature> entry : features) {
                for (final Weighted tree : shapes(entry.m_203334_().f_191775_(), depth + 1)) {
                    out.add(new Weighted(tree.shape, tree.chance / count));
                }
            }
            return out;
        }

        /**
         * The shape a stock tree plan stands for: its trunk and its foliage
         * placer decide the outline, and a grown sample is drawn in its place
         * when one can be grown.
         */
        private List<Weighted> tree(final String name, final ConfiguredFeature<?, ?> feature,
                                    final TreeConfiguration config) {
            final BlockState log = state(config.f_68185_);
            final BlockState leaves = state(config.f_161213_);
            final JsonObject trunk = encode(TrunkPlacer.f_70262_, config.f_68190_);
            final JsonObject foliage = encode(FoliagePlacer.f_68519_, config.f_68189_);
            if (log == null || leaves == null || trunk == null || foliage == null) {
                return List.of();
            }
            final int base = integer(trunk, "base_height", 4);
            final int varies = integer(trunk, "height_rand_a", 0) + integer(trunk, "height_rand_b", 0);
            // This is the mean trunk height. A base of 4 with random parts of 2 and 0 gives 4 +
            // 2/2 = 5.
            final double height = base + varies / 2.0;
            // A placer with no readable radius is taken as radius 2.
            final double radius = mean(foliage.get("radius"), 2);
            final TreeSpecies.Profile profile;
            final double canopyRadius;
            final double canopySpan;
            switch (string(foliage, "type")) {
                case "minecraft:cherry_foliage_placer" -> {
                    profile = TreeSpecies.Profile.BLOB;
                    canopyRadius = radius + 1;
                    canopySpan = mean(foliage.get("height"), 5);
                }
                case "minecraft:random_spread_foliage_placer" -> {
                    profile = TreeSpecies.Profile.BLOB;
                    canopyRadius = radius;
                    canopySpan = mean(foliage.get("foliage_height"), 3) + 1;
                }
                case "minecraft:fancy_foliage_placer" -> {
                    profile = TreeSpecies.Profile.BLOB;
                    canopyRadius = radius + 2.5;
                    canopySpan = mean(foliage.get("height"), 4) + 2;
                }
                case "minecraft:dark_oak_foliage_placer" -> {
                    profile = TreeSpecies.Profile.BLOB;
                    canopyRadius = radius + 2;
                    canopySpan = 4;
                }
                case "minecraft:acacia_foliage_placer" -> {
                    profile = TreeSpecies.Profile.PLATE;
                    canopyRadius = radius + 1;
                    canopySpan = 2;
                }
                case "minecraft:pine_foliage_placer" -> {
                    profile = TreeSpecies.Profile.CONE;
                    canopyRadius = radius + 0.5;
                    canopySpan = mean(foliage.get("height"), 3);
                }
                case "minecraft:spruce_foliage_placer" -> {
                    profile = TreeSpecies.Profile.CONE;
                    canopyRadius = radius + 1;
                    // A spruce's canopy runs from the top of its bare trunk to the tree top. A
                    // height of 7 with a trunk height of 1 gives 6; the span is never under 3.
                    canopySpan = Math.max(3, height - mean(foliage.get("trunk_height"), 1));
                }
                case "minecraft:mega_pine_foliage_placer" -> {
                    profile = TreeSpecies.Profile.CONE;
                    canopyRadius = radius + 2.5;
                    canopySpan = mean(foliage.get("crown_height"), 13);
                }
                default -> {
                    profile = TreeSpecies.Profile.BLOB;
                    canopyRadius = radius + 0.5;
                    canopySpan = (foliage.has("height") ? mean(foliage.get("height"), 3)
                            : foliage.has("foliage_height") ? mean(foliage.get("foliage_height"), 3)
                            : foliage.has("crown_height") ? mean(foliage.get("crown_height"), 3)
                            : 3) + 1;
                }
            }
            double widened = canopyRadius;
            // Giant and mega jungle trunks get a wider canopy.
            switch (string(trunk, "type")) {
                // The extra 1.5 is added after the placer's own widening and before the cap in
                // fitted.
                case "minecraft:mega_jungle_trunk_placer", "minecraft:giant_trunk_placer" -> widened += 1.5;
                default -> {
                }
            }
            parsedKinds++;
            // The card is sized from the base height, not the mean, and the random part is carried
            // separately as varies.
            final ParsedTree parsed = fitted(name, log, leaves, base, varies,
                    profile, widened, canopySpan);
            // A grown tree is drawn as itself; the fitted card stays the fallback.
            final Grown grown = grow(name, feature, Accept.ANYTHING);
            return List.of(new Weighted(grown != null
                    ? parsed.grownInto(grown.captures) : parsed, 1));
        }

        /**
         * A card sized to the canopy, whose bare trunk is whatever is left of
         * the tree's height below it. A blob's canopy is drawn its span over
         * 1.4 high.
         */
        private static ParsedTree fitted(final String name, final BlockState log, final BlockState leaves,
                                         final double lowest, final int varies, final TreeSpecies.Profile profile,
                                         final double canopyRadius, final double canopySpan) {
            // A blob span of 4 gives round((4 + 1) / 1.4) = round(3.57) = 4 blocks, and never less
            // than 2. Other profiles use the span rounded, at least 1.
            final int canopyHeight = profile == TreeSpecies.Profile.BLOB
                    ? (int) Math.round(Math.max(2, (canopySpan + 1) / 1.4))
                    : (int) Math.round(Math.max(1, canopySpan));
            // A base of 4 under a canopy 4 high leaves round(4 + 1 - 4) = 1 block of bare trunk,
            // and never less than 1.
            final int bareTrunk = (int) Math.round(Math.max(1, lowest + 1 - canopyHeight));
            return new ParsedTree(name, log, leaves, bareTrunk, varies,
                    (float) Math.min(MAX_CANOPY_RADIUS, canopyRadius),
                    Math.min(MAX_CANOPY_HEIGHT, canopyHeight), profile, null);
        }

        /** How much a grown feature must look like a tree to be kept. */
        private enum Accept {
            /** Whatever grows. */
            ANYTHING,
            /** Both logs and leaves, or at least {@code TALL} blocks high. */
            TREE_OR_TALL
        }

        /** How many seeds each feature is grown from. */
        private static final int GROWN_VARIANTS = 3;

        /** The height that lets a growth without both logs and leaves count as a tree. */
        private static final int TALL = 3;

        private record Grown(TreeTemplates.Set captures, BlockState log, BlockState leaves) {}

        private Grown grow(final String name, final ConfiguredFeature<?, ?> feature, final Accept accept) {
            final List<TreeTemplate> variants = new ArrayList<>();
            final Map<BlockState, Integer> logs = new HashMap<>();
            final Map<BlockState, Integer> leaves = new HashMap<>();
            final Map<BlockState, Integer> all = new HashMap<>();
            int maxRadius = 0;
            for (int i = 0; i < GROWN_VARIANTS; i++) {
                // The seeds depend only on the name and the variant, so the same plan is grown the
                // same way on every run.
                final TreeGrower.Grown tree = TreeGrower.grow(feature, biome,
                        name.hashCode() * 0x9E3779B97F4A7C15L + i, ground, world);
                if (tree == null || tree.isEmpty()) {
                    continue;
                }
                int trunk = 0;
                int crown = 0;
                int height = 0;
                for (int b = 0; b < tree.states().size(); b++) {
                    final BlockState state = tree.states().get(b);
                    // Blocks are counted by their block's default state, so states that differ
                    // only in properties count together.
                    final BlockState plain = state.m_60734_().m_49966_();
                    all.merge(plain, 1, Integer::sum);
                    // The height is taken as the highest position plus one.
                    height = Math.max(height, tree.positions().get(b).m_123342_() + 1);
                    if (state.m_204336_(BlockTags.f_13106_)) {
                        logs.merge(plain, 1, Integer::sum);
                        trunk++;
                    } else if (state.m_204336_(BlockTags.f_13035_)) {
                        leaves.merge(plain, 1, Integer::sum);
                        crown++;
                    }
                }
                // One variant that fails the test rejects the whole plan, even if earlier variants
                // passed.
                if (accept == Accept.TREE_OR_TALL && (trunk == 0 || crown == 0) && height < TALL) {
                    return null;
                }
                final TreeTemplate template = TreeTemplate.grown(name + " #" + (i + 1),
                        tree.positions(), tree.states());
                variants.add(template);
                maxRadius = Math.max(maxRadius, template.maxRadius());
            }
            if (variants.isEmpty()) {
                return null;
            }
            // The variants are equally likely. With 3 grown, the cumulative weights are 1/3, 2/3
            // and 1.
            final double[] cumulative = new double[variants.size()];
            for (int i = 0; i < cumulative.length; i++) {
                cumulative[i] = (i + 1.0) / cumulative.length;
            }
            grownKinds++;
            final BlockState most = mostOf(all);
            final BlockState log = mostOf(logs);
            final BlockState leaf = mostOf(leaves);
            // Where no block had the log or leaf tag, the most common block of any kind names that
            // part. The map of all blocks is never empty here, because only non-empty growths are
            // kept.
            return new Grown(new TreeTemplates.Set(variants.toArray(new TreeTemplate[0]),
                    cumulative, maxRadius), log != null ? log : most, leaf != null ? leaf : most);
        }

        /**
         * A plan that grows a tree without a tree's placers: the huge fungi
         * and the chorus plant. It is only drawn as grown, with its most
         * common log and leaf blocks naming it.
         */
        private List<Weighted> grownOnly(final String name, final ConfiguredFeature<?, ?> feature) {
            final Grown grown = grow(name, feature, Accept.ANYTHING);
            if (grown == null) {
                return List.of();
            }
            // The card sizes are the smallest possible, because this plant is drawn only from its
            // captures.
            final ParsedTree plant = new ParsedTree(name, grown.log, grown.leaves,
                    1, 0, 1, 1, TreeSpecies.Profile.BLOB, null);
            return List.of(new Weighted(plant.grownInto(grown.captures), 1));
        }

        private static BlockState mostOf(final Map<BlockState, Integer> counts) {
            BlockState most = null;
            int mostCount = 0;
            for (final Map.Entry<BlockState, Integer> entry : counts.entrySet()) {
                // Only a strictly larger count replaces the best so far. Ties go to whichever
                // comes first in the map's iteration order, and an empty map gives null.
                if (entry.getValue() > mostCount) {
                    most = entry.getKey();
                    mostCount = entry.getValue();
                }
            }
            return most;
        }

        /**
         * A plan of a mod's own type. It is drawn as grown when it grows like a
         * tree; otherwise its shape is read out of the plan itself, from the
         * log and leaf blocks and the sizes its config holds. A plan with no
         * log or leaves in it grows nothing here.
         */
        private List<Weighted> foreign(final String name, final String type,
                                       final ConfiguredFeature<?, ?> feature) {
            // Growing is tried first, because a grown sample beats a shape guessed from the
            // config.
            final Grown grown = grow(name, feature, Accept.TREE_OR_TALL);
            if (grown != null) {
                foreignKinds++;
                final ParsedTree tree = new ParsedTree(name, grown.log, grown.leaves,
                        1, 0, 1, 1, TreeSpecies.Profile.BLOB, null);
                return List.of(new Weighted(tree.grownInto(grown.captures), 1));
            }
            final JsonObject json = encode(ConfiguredFeature.f_65373_, feature);
            if (json == null || !(json.get("config") instanceof JsonObject config)) {
                return List.of();
            }
            final List<Named> blocks = new ArrayList<>();
            collectBlocks(config, "", blocks);
            final BlockState log = pick(blocks, s -> s.m_204336_(BlockTags.f_13106_),
                    "trunk", "log", "stem");
            final BlockState leaves = pick(blocks, s -> s.m_204336_(BlockTags.f_13035_),
                    "foliage", "leaves", "leaf");
            if (log == null || leaves == null) {
                return List.of();
            }
            final JsonElement min = field(config, "min_height");
            final JsonElement max = field(config, "max_height");
            final JsonElement base = field(config, "base_height");
            final double lowest;
            final double tallest;
            if (min != null || max != null) {
                // If only a maximum is given, the lowest and tallest heights are both that
                // maximum. The tallest is never below the lowest.
                lowest = mean(min, mean(max, 5));
                tallest = Math.max(lowest, mean(max, lowest));
            } else if (base != null) {
                lowest = mean(base, 5);
                tallest = lowest + mean(field(config, "height_rand_a"), 0)
                        + mean(field(config, "height_rand_b"), 0);
            } else {
                lowest = mean(field(config, "height", "trunk_height"), 5);
                tallest = lowest;
            }
            final double height = (lowest + tallest) / 2;
            final Set<String> words = words(type + " " + name);
            // Cone words are checked before plate words, so a name carrying both is drawn as a
            // cone.
            final TreeSpecies.Profile profile = anyOf(words, CONE_WORDS)
                    ? TreeSpecies.Profile.CONE
                    : anyOf(words, PLATE_WORDS)
                    ? TreeSpecies.Profile.PLATE : TreeSpecies.Profile.BLOB;
            final double canopyRadius;
            final double canopySpan;
            // A canopy guessed from the tree's height and profile.
            switch (profile) {
                case BLOB -> {
                    canopyRadius = 1.5 + height * 0.2;
                    canopySpan = Math.max(3, height * 0.45);
                }
                case CONE -> {
                    canopyRadius = 1 + height * 0.15;
                    canopySpan = Math.max(3, height * 0.7);
                }
                default -> {
                    canopyRadius = 2 + height * 0.2;
                    canopySpan = 2;
                }
            }
            // Sizes in the config answer before the guessed ones.
            double radius = canopyRadius;
            final JsonElement declared = field(config, "max_leaves_radius",
                    "leaves_radius", "foliage_radius", "radius");
            if (declared != null) {
                // A declared radius of 3 becomes 4, which matches the placers' padding. An
                // unreadable value falls back to the guessed radius unchanged.
                radius = mean(declared, radius - 1) + 1;
            }
            double span = canopySpan;
            final JsonElement canopy = field(config, "foliage_height", "leaf_layers", "crown_height");
            if (canopy != null) {
                span = mean(canopy, span - 1) + 1;
            }
            // The narrow cap comes before the wide-trunk widening, so a narrow tree with a wide
            // trunk ends at 1.5 + 1.5 = 3.
            if (anyOf(words, NARROW_WORDS)) {
                radius = Math.min(radius, 1.5);
            }
            if (mean(field(config, "trunk_width"), 1) >= 2) {
                radius += 1.5;
            }
            foreignKinds++;
            return List.of(new Weighted(fitted(name, log, leaves,
                    lowest, (int) Math.round(tallest - lowest), profile, radius, span), 1));
        }

        /** A block a config holds, and where in the config it sits. */
        private record Named(String path, BlockState state) {}

        /**
         * Every block state a value holds, however deep and whatever it is
         * called, with the path it was found at.
         */
        private void collectBlocks(final JsonElement json, final String path, final List<Named> out) {
            if (json.isJsonArray()) {
                for (final JsonElement element : json.getAsJsonArray()) {
                    collectBlocks(element, path, out);
                }
                return;
            }
            if (!json.isJsonObject()) {
                return;
            }
            final JsonObject object = json.getAsJsonObject();
            // An object with a string "Name" is taken as a block state and is not searched
            // further. If it does not parse, it is dropped.
            if (object.get("Name") instanceof JsonPrimitive) {
                BlockState.f_61039_.parse(ops, object).result()
                        .ifPresent(state -> out.add(new Named(path, state)));
                return;
            }
            for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectBlocks(entry.getValue(), path + "/" + entry.getKey(), out);
            }
        }

        /** The block whose place sounds most like the thing being looked for. */
        private static BlockState pick(final List<Named> blocks, final Predicate<BlockState> kind,
                                       final String... hints) {
            BlockState fallback = null;
            for (final Named named : blocks) {
                // The first block of the kind whose path holds any hint wins. For example,
                // "/trunk_provider/state" matches "trunk". Failing that, the first block of the
                // kind is used.
                if (!kind.test(named.state)) {
                    continue;
                }
                for (final String hint : hints) {
                    if (named.path.contains(hint)) {
                        return named.state;
                    }
                }
                if (fallback == null) {
                    fallback = named.state;
                }
            }
            return fallback;
        }

        /** The first of these names a config gives, anywhere in it. */
        private static JsonElement field(final JsonObject config, final String... names) {
            // The search is breadth-first, so a shallower field wins over a deeper one. At the
            // same depth, the first object reached wins, and within an object the names are tried
            // in the order given.
            final ArrayDeque<JsonObject> queue = new ArrayDeque<>();
            queue.add(config);
            while (!queue.isEmpty()) {
                final JsonObject object = queue.poll();
                for (final String name : names) {
                    if (object.has(name)) {
                        return object.get(name);
                    }
                }
                for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    final JsonElement value = entry.getValue();
                    if (value.isJsonObject()) {
                        queue.add(value.getAsJsonObject());
                    } else if (value.isJsonArray()) {
                        for (final JsonElement element : value.getAsJsonArray()) {
                            if (element.isJsonObject()) {
                                queue.add(element.getAsJsonObject());
                            }
                        }
                    }
                }
            }
            return null;
        }

        private static Set<String> words(final String id) {
            final Set<String> words = new HashSet<>();
            // Anything but letters splits words. "mymod:big_pine_tree" gives mymod, big, pine and
            // tree, and digits split words too.
            for (final String word : id.toLowerCase(Locale.ROOT).split("[^a-z]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            return words;
        }

        private static boolean anyOf(final Set<String> words, final Set<String> wanted) {
            for (final String word : wanted) {
                if (words.contains(word)) {
                    return true;
                }
            }
            return false;
        }

        private BlockState state(final BlockStateProvider provider) {
            final Map<BlockState, Integer> seen = new HashMap<>();
            BlockState best = null;
            int count = 0;
            // The provider is asked 32 times at the origin, and the state it gives most often
            // wins; a tie keeps the first to reach that count. A failure stops the sampling, so
            // the answer rests on the draws made so far, or is null when the first draw fails.
            for (int i = 0; i < 32; i++) {
                final BlockState state;
                try {
                    state = provider.m_213972_(random, BlockPos.f_121853_);
                } catch (final RuntimeException unusable) {
                    break;
                }
                final int n = seen.merge(state, 1, Integer::sum);
                if (n > count) {
                    count = n;
                    best = state;
                }
            }
            return best;
        }

        // ---- Reading values the types do not expose ----

        /**
         * Encode a value and read the result as an object, or null when it
         * does not encode to one.
         */
        private <T> JsonObject encode(final Codec<T> codec, final T value) {
            // An encoding error and a value that does not encode to an object both give null.
            return codec.encodeStart(ops, value).result()
                    .filter(JsonElement::isJsonObject)
                    .map(JsonElement::getAsJsonObject)
                    .orElse(null);
        }

        private double mean(final JsonElement json, final double fallback) {
            if (json == null) {
                return fallback;
            }
            // The mean is taken over SAMPLES draws: a constant 5 gives 5, and a uniform 2 to 4
            // gives about 3. A value that is not an int provider gives the fallback.
            return IntProvider.f_146531_.parse(ops, json).result()
                    .map(provider -> {
                        double sum = 0;
                        for (int i = 0; i < SAMPLES; i++) {
                            sum += provider.m_214085_(random);
                        }
                        return sum / SAMPLES;
                    })
                    .orElse(fallback);
        }

        private static String string(final JsonObject json, final String name) {
            final JsonElement value = json.get(name);
            // A missing or non-primitive value gives "", which falls to each switch's default
            // case.
            return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
        }

        private static int integer(final JsonObject json, final String name, final int fallback) {
            final JsonElement value = json.get(name);
            return value != null && value.isJsonPrimitive() ? value.getAsInt() : fallback;
        }

        private static double number(final JsonObject json, final String name, final double fallback) {
            final JsonElement value = json.get(name);
            return value != null && value.isJsonPrimitive() ? value.getAsDouble() : fallback;
        }
    }
}
