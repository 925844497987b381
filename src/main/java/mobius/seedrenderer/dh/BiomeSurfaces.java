package mobius.seedrenderer.dh;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import mobius.seedrenderer.SeedRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.SurfaceSystem;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * The ground the world's own surface rules ask for, read from the rule's
 * JSON and compiled once per biome into a small tree of nodes that is then
 * evaluated per point.
 * <p>
 * Only non-vanilla biomes are compiled; vanilla biomes and anything the
 * compiler cannot answer stay with the biome tables. Rule and condition
 * types the compiler does not understand are collected and logged.
 */
public final class BiomeSurfaces {
    private BiomeSurfaces() {}

    /** The vanilla namespace — its biomes are what the tables answer for. */
    private static final String VANILLA = "minecraft";

    /**
     * The rules compiled so far, by biome — empty until a world was read.
     */
    private static volatile Map<ResourceKey<Biome>, Rule> read = Map.of();

    /**
     * Marker returned by the badlands bands node: the terminal nodes return
     * either a block or BANDS.
     */
    private static final Object BANDS = new Object();

    /** Covers this biome — false means: the tables decide. */
    public static boolean covers(Holder<Biome> biome) {
        // A biome without a key is never covered, so it stays with the tables.
        return biome.m_203543_().map(read::containsKey).orElse(false);
    }

    /**
     * The compiled rule for the biome — or {@code null} if no rule was
     * compiled for it and the tables decide.
     */
    public static Rule ruleFor(Holder<Biome> biome) {
        return biome.m_203543_().map(read::get).orElse(null);
    }

    /** The stone depth below the surface assumed when reading a cover. */
    public static final int DEEP = 256;

    /**
     * Compiles the surface rule for every non-vanilla biome, adding them to
     * what is already known. Does nothing if the world's surface rule cannot
     * be encoded (a warning is logged); a biome whose rule fails to compile
     * is logged and skipped.
     */
    public static void read(RegistryAccess access, NoiseGeneratorSettings settings,
                            RandomState randomState, Iterable<Holder<Biome>> biomes,
                            int minY, int height) {
        long started = System.nanoTime();
        RegistryOps<JsonElement> ops = RegistryOps.m_255058_(JsonOps.INSTANCE, access);
        JsonElement root = SurfaceRules.RuleSource.f_189682_.encodeStart(ops, settings.f_188871_())
                .resultOrPartial(error -> SeedRenderer.LOGGER.warn(
                        "Seed Renderer could not read this world's surface rule: {}", error))
                .orElse(null);
        if (root == null) {
            return;
        }
        Compiler compiler = new Compiler(ops, randomState, minY, height);
        // This is built on a copy of what is known and published in one write below. Readers keep
        // seeing the previous map until then, never a half-filled one. Rules from earlier reads
        // stay unless a biome with the same key is read again, which replaces or drops its rule.
        Map<ResourceKey<Biome>, Rule> fresh = new HashMap<>(read);
        int answered = 0;
        int unanswered = 0;
        for (Holder<Biome> biome : biomes) {
            var key = biome.m_203543_();
            // Biomes without a key and biomes of the vanilla namespace are never compiled.
            if (key.isEmpty() || VANILLA.equals(key.get().m_135782_().m_135827_())) {
                continue;
            }
            fresh.remove(key.get());
            Node node;
            // A malformed value in the JSON throws while compiling, such as a number that does not
            // parse or an object where a number belongs. Only this biome is skipped.
            try {
                node = compiler.rule(root, biome);
            } catch (RuntimeException exception) {
                SeedRenderer.LOGGER.warn("Seed Renderer could not read the ground of {}: {}",
                        key.get().m_135782_(), exception.toString());
                continue;
            }
            // Null means nothing in the rule answers for this biome, so the tables keep it.
            if (node == null) {
                unanswered++;
                continue;
            }
            // Each rule is bound to the surface system of the random state it was compiled
            // against.
            fresh.put(key.get(), new Rule(node, randomState.m_224580_()));
            answered++;
        }
        read = fresh;
        // Nothing is logged when no keyed non-vanilla biome was seen.
        if (answered > 0 || unanswered > 0) {
            SeedRenderer.LOGGER.info(
                    "Seed Renderer read the ground of {} biomes from the world's surface rule ({} nodes, {} noises) in {} ms{}{}",
                    answered, compiler.nodes, compiler.noises.size(),
                    (System.nanoTime() - started) / 1_000_000L,
                    unanswered > 0 ? "; " + unanswered + " left to the tables" : "",
                    compiler.unknown.isEmpty() ? "" : "; types not understood: " + compiler.unknown);
        }
    }

    /** Reusable output of {@link Rule#cover}. */
    public static final class Cover {
        /**
         * Null when the rule yields no block, and also when it yields BANDS; banded tells those
         * two apart.
         */
        public BlockState top;
        public BlockState filler;
        public boolean banded;
    }

    /** A biome's rule, bound to this world's surface system. */
    public static final class Rule {
        private final Node root;
        private final SurfaceSystem system;
        /**
         * Evaluation writes into the context, so each thread gets its own. One Rule can then be
         * asked from several threads at once.
         */
        private final ThreadLocal<Context> contexts = ThreadLocal.withInitial(Context::new);

        Rule(Node root, SurfaceSystem system) {
            this.root = root;
            this.system = system;
        }

        /** The two blocks (or BANDS) the rule decrees for this top at this point. */
        public boolean cover(Holder<Biome> biome, int x, int topY, int z, int seaLevel, Cover out) {
            Context c = contexts.get();
            // Only begin forgets the cached depths. Top and filler share x and z, so surface and
            // secondary depth are computed at most once for both.
            c.begin(system, biome, x, z, seaLevel);
            // The top counts one block of stone above itself and the filler two. Stone below is
            // taken as DEEP, so ceiling depth tests fail unless their allowance reaches it.
            c.at(topY, 1, DEEP);
            Object top = root == null ? null : root.apply(c);
            c.at(topY - 1, 2, DEEP);
            Object filler = root == null ? null : root.apply(c);
            out.banded = top == BANDS;
            out.top = top instanceof BlockState b ? b : null;
            out.filler = filler instanceof BlockState b ? b : null;
            // True whenever the top is decided, even if it is BANDS or the filler is not.
            return top != null;
        }

        /**
         * What the rule decrees for a single point, given the stone depth
         * above ({@code stoneAbove}) and below ({@code stoneBelow}) it —
         * or {@code null} if the rule yields no block there.
         */
        public BlockState blockAt(Holder<Biome> biome, int x, int y, int z,
                                  int stoneAbove, int stoneBelow, int seaLevel) {
            if (root == null) {
                return null;
            }
            Context c = contexts.get();
            c.begin(system, biome, x, z, seaLevel);
            c.at(y, stoneAbove, stoneBelow);
            Object decided = root.apply(c);
            return decided instanceof BlockState b ? b : null;
        }
    }

    /** One step of the compiled rule: a block, BANDS or nothing (the next node speaks). */
    private interface Node {
        /**
         * Null means this node has nothing to say, and the next node of a sequence is asked.
         */
        Object apply(Context c);
    }

    /** The test of a condition node: what the biome makes of the point being asked about. */
    private interface Test {
        boolean test(Context c);
    }

    /**
     * ALWAYS and NEVER are compared by identity while compiling. A condition that folds to one of
     * them is dropped or pruned, so every other test must be a lambda of its own.
     */
    private static final Test ALWAYS = c -> true;
    private static final Test NEVER = c -> false;

    /**
     * The point being asked about. Surface depth and secondary depth are
     * computed lazily, at most once per point, and shared by every node of
     * the rule.
     */
    private static final class Context {
        SurfaceSystem system;
        Holder<Biome> biome;
        int x, y, z, stoneAbove, stoneBelow, seaLevel;
        private int surfaceDepth;
        private boolean surfaceDepthKnown;
        private double secondary;
        private boolean secondaryKnown;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        void begin(SurfaceSystem system, Holder<Biome> biome, int x, int z, int seaLevel) {
            this.system = system;
            this.biome = biome;
            this.x = x;
            this.z = z;
            this.seaLevel = seaLevel;
            // Only begin resets the cached depths, since they depend on x and z alone. at changes
            // y and the stone depths without touching them.
            this.surfaceDepthKnown = false;
            this.secondaryKnown = false;
        }

        void at(int y, int stoneAbove, int stoneBelow) {
            this.y = y;
            this.stoneAbove = stoneAbove;
            this.stoneBelow = stoneBelow;
        }

        /** Surface depth, computed only if asked — and once per point. */
        int surfaceDepth() {
            if (!this.surfaceDepthKnown) {
                this.surfaceDepth = this.system.m_189927_(this.x, this.z);
                this.surfaceDepthKnown = true;
            }
            return this.surfaceDepth;
        }

        /** Secondary depth, same deal. */
        double secondary() {
            if (!this.secondaryKnown) {
                this.secondary = this.system.m_202189_(this.x, this.z);
                this.secondaryKnown = true;
            }
            return this.secondary;
        }
    }

    /**
     * Walks the JSON of the world's rule: every piece the rule calls by name
     * (block state, noise, random source) is resolved while compiling, and
     * cached across biomes.
     */
    private static final class Compiler {
        private final RegistryOps<JsonElement> ops;
        private final RandomState randomState;
        private final int minY;
        private final int height;
        /**
         * Keyed by the identity of the JSON element. The same tree is walked for every biome, so
         * each result_state is parsed once. A state that fails to parse is not stored and is
         * parsed again whenever it is met.
         */
        private final Map<JsonElement, BlockState> blocks = new IdentityHashMap<>();
        final Map<String, NormalNoise> noises = new HashMap<>();
        private final Map<String, PositionalRandomFactory> randoms = new HashMap<>();
        final Set<String> unknown = new TreeSet<>();
        /**
         * Counts every rule and condition object visited, over all biomes.
         */
        int nodes;

        Compiler(RegistryOps<JsonElement> ops, RandomState randomState, int minY, int height) {
            this.ops = ops;
            this.randomState = randomState;
            this.minY = minY;
            this.height = height;
        }

        /** Compiles the part of the rule that answers for this biome — null if it is nothing. */
        Node rule(JsonElement json, Holder<Biome> biome) {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            this.nodes++;
            JsonObject object = json.getAsJsonObject();
            switch (string(object, "type")) {
                case "minecraft:block" -> {
                    BlockState state = this.block(object.get("result_state"));
                    return state == null ? null : c -> state;
                }
                case "minecraft:bandlands" -> {
                    // The badlands bands are left to the caller, which sees BANDS.
                    return c -> BANDS;
                }
                case "minecraft:sequence" -> {
                    JsonElement sequence = object.get("sequence");
                    if (sequence == null || !sequence.isJsonArray()) {
                        return null;
                    }
                    List<Node> nodes = new ArrayList<>();
                    for (JsonElement entry : sequence.getAsJsonArray()) {
                        // Entries that compile to null are kept here and dropped by sequence.
                        nodes.add(this.rule(entry, biome));
                    }
                    return sequence(nodes);
                }
                case "minecraft:condition" -> {
                    Test test = this.test(object.get("if_true"), biome);
                    // A condition that can never hold drops its branch without compiling then_run.
                    // Unknown types inside it are therefore never logged.
                    if (test == NEVER) {
                        return null;
                    }
                    Node then = this.rule(object.get("then_run"), biome);
                    // A condition that always holds leaves just its branch.
                    if (then == null || test == ALWAYS) {
                        return then;
                    }
                    return c -> test.test(c) ? then.apply(c) : null;
                }
                case "terrablender:merged" -> {
                    // The source registered under the biome's namespace first, then the base rule
                    String namespace = biome.m_203543_().map(key -> key.m_135782_().m_135827_()).orElse("");
                    JsonElement sources = object.get("sources");
                    List<Node> nodes = new ArrayList<>();
                    if (sources != null && sources.isJsonObject()) {
                        nodes.add(this.rule(sources.getAsJsonObject().get(namespace), biome));
                    }
                    nodes.add(this.rule(object.get("base"), biome));
                    return sequence(nodes);
                }
                // An unknown rule yields null, so the next entry of the enclosing sequence answers
                // instead.
                default -> {
                    this.unknown.add(string(object, "type"));
                    return null;
                }
            }
        }

        private static Node sequence(List<Node> nodes) {
            // This edits the list in place; every caller passes a list of its own. In the chain,
            // the first node with a non-null result wins.
            nodes.removeIf(Objects::isNull);
            if (nodes.isEmpty()) {
                return null;
            }
            if (nodes.size() == 1) {
                // A single node needs no wrapping.
                return nodes.get(0);
            }
            Node[] chain = nodes.toArray(new Node[0]);
            return c -> {
                for (Node node : chain) {
                    Object result = node.apply(c);
                    if (result != null) {
                        return result;
                    }
                }
                return null;
            };
        }

        Test test(JsonElement json, Holder<Biome> biome) {
            if (json == null || !json.isJsonObject()) {
                // A missing or non-object condition never holds.
                return NEVER;
            }
            this.nodes++;
            JsonObject object = json.getAsJsonObject();
            switch (string(object, "type")) {
                // The biome is fixed while compiling, so this test always folds to ALWAYS or
                // NEVER. biome_is may be a single string or an array, and non-string entries are
                // skipped.
                case "minecraft:biome" -> {
                    JsonElement list = object.get("biome_is");
                    for (JsonElement entry : list == null ? List.<JsonElement>of()
                            : list.isJsonArray() ? list.getAsJsonArray() : List.of(list)) {
                        if (entry.isJsonPrimitive() && named(biome, entry.getAsString())) {
                            return ALWAYS;
                        }
                    }
                    return NEVER;
                }
                case "minecraft:not" -> {
                    // Negating a folded test folds too, so a "not biome" condition still prunes
                    // while compiling.
                    Test inner = this.test(object.get("invert"), biome);
                    if (inner == ALWAYS) {
                        return NEVER;
                    }
                    if (inner == NEVER) {
                        return ALWAYS;
                    }
                    return c -> !inner.test(c);
                }
                case "minecraft:water" -> {
                    int offset = integer(object, "offset", 0);
                    int surfaceDepthMultiplier = integer(object, "surface_depth_multiplier", 0);
                    boolean addStoneDepth = bool(object, "add_stone_depth");
                    // A sea level of Integer.MIN_VALUE counts as always at or above water.
                    // Example: y 62, no stone depth, sea level 63, offset -1, multiplier 0 gives
                    // 62 >= 62, which is true.
                    return c -> c.seaLevel == Integer.MIN_VALUE || c.y + (addStoneDepth ? c.stoneAbove : 0)
                            >= c.seaLevel + offset + c.surfaceDepth() * surfaceDepthMultiplier;
                }
                case "minecraft:y_above" -> {
                    int anchor = this.anchor(object.get("anchor"));
                    int surfaceDepthMultiplier = integer(object, "surface_depth_multiplier", 0);
                    boolean addStoneDepth = bool(object, "add_stone_depth");
                    // Example: anchor 60, multiplier 1, surface depth 3, y 62. Without stone
                    // depth, 62 >= 63 is false; with one block of stone above, 63 >= 63 is true.
                    return c -> c.y + (addStoneDepth ? c.stoneAbove : 0)
                            >= anchor + c.surfaceDepth() * surfaceDepthMultiplier;
                }
                case "minecraft:vertical_gradient" -> {
                    int trueAt = this.anchor(object.get("true_at_and_below"));
                    int falseAt = this.anchor(object.get("false_at_and_above"));
                    PositionalRandomFactory factory = this.random(string(object, "random_name"));
                    return c -> {
                        // At or below trueAt the test always holds, and at or above falseAt it
                        // never does. In between a positional random draw decides, and without a
                        // random source it is false.
                        if (c.y <= trueAt) {
                            return true;
                        }
                        if (c.y >= falseAt || factory == null) {
                            return false;
                        }
                        double chance = Mth.m_144914_(c.y, trueAt, falseAt, 1.0, 0.0);
                        return factory.m_213715_(c.x, c.y, c.z).m_188501_() < chance;
                    };
                }
                case "minecraft:noise_threshold" -> {
                    NormalNoise noise = this.noise(string(object, "noise"));
                    if (noise == null) {
                        return NEVER;
                    }
                    // Both bounds are inclusive, and a missing bound leaves that side open.
                    double min = number(object, "min_threshold", Double.NEGATIVE_INFINITY);
                    double max = number(object, "max_threshold", Double.POSITIVE_INFINITY);
                    return c -> {
                        // Sampled at y 0, so the answer is the same for the whole column.
                        double value = noise.m_75380_(c.x, 0.0, c.z);
                        return value >= min && value <= max;
                    };
                }
                case "minecraft:stone_depth" -> {
                    int offset = integer(object, "offset", 0);
                    boolean addSurfaceDepth = bool(object, "add_surface_depth");
                    int secondaryRange = integer(object, "secondary_depth_range", 0);
                    // Ceiling surfaces count the stone below the point instead of above it.
                    boolean ceiling = "ceiling".equals(string(object, "surface_type"));
                    return c -> {
                        int surfaceDepth = addSurfaceDepth ? c.surfaceDepth() : 0;
                        // With no secondary range the secondary noise is never sampled.
                        int secondaryDepth = secondaryRange == 0 ? 0
                                : (int) Mth.m_144914_(c.secondary(), -1.0, 1.0, 0.0, secondaryRange);
                        // Example: offset 0, no surface depth and no secondary range give depth <=
                        // 1. Only a point with one block of stone above passes, which is the top
                        // asked for by cover and not its filler at 2.
                        int depth = ceiling ? c.stoneBelow : c.stoneAbove;
                        return depth <= 1 + offset + surfaceDepth + secondaryDepth;
                    };
                }
                case "minecraft:hole" -> {
                    return c -> c.surfaceDepth() <= 0;
                }
                case "minecraft:temperature" -> {
                    // Reuses the context's mutable position, so no BlockPos is made per test.
                    return c -> c.biome.m_203334_()
                            .m_198904_(c.pos.m_122178_(c.x, c.y, c.z));
                }
                case "minecraft:steep" -> {
                    // The slope is not known at a single point; treated as never steep.
                    return NEVER;
                }
                case "minecraft:above_preliminary_surface" -> {
                    // Points asked about are always taken to be at or above the surface.
                    return ALWAYS;
                }
                default -> {
                    this.unknown.add(string(object, "type"));
                    return NEVER;
                }
            }
        }

        private BlockState block(JsonElement json) {
            if (json == null) {
                return null;
            }
            return this.blocks.computeIfAbsent(json,
                    element -> BlockState.f_61039_.parse(this.ops, element).result().orElse(null));
        }

        private static boolean named(Holder<Biome> biome, String name) {
            // A leading '#' names a biome tag. A name that does not parse to a location matches
            // nothing.
            boolean tag = name.startsWith("#");
            ResourceLocation location = ResourceLocation.m_135820_(tag ? name.substring(1) : name);
            if (location == null) {
                return false;
            }
            return tag
                    ? biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, location))
                    : biome.m_203373_(location);
        }

        private NormalNoise noise(String name) {
            // A noise that cannot be resolved is not stored, so each reference tries again. The
            // threshold test then never holds.
            return this.noises.computeIfAbsent(name, key -> {
                ResourceLocation location = ResourceLocation.m_135820_(key);
                if (location == null) {
                    return null;
                }
                try {
                    return this.randomState.m_224560_(ResourceKey.m_135785_(Registries.f_256865_, location));
                } catch (RuntimeException exception) {
                    return null;
                }
            });
        }

        private PositionalRandomFactory random(String name) {
            return this.randoms.computeIfAbsent(name, key -> {
                ResourceLocation location = ResourceLocation.m_135820_(key);
                // An unresolved random source is not stored either; the gradient is then false
                // between its anchors.
                return location == null ? null : this.randomState.m_224565_(location);
            });
        }

        /**
         * A missing anchor means minY. Example with minY -64 and height 384: above_bottom 5 is
         * -59, and below_top 0 is 319.
         */
        private int anchor(JsonElement json) {
            if (json == null || !json.isJsonObject()) {
                return this.minY;
            }
            JsonObject object = json.getAsJsonObject();
            if (object.has("absolute")) {
                return object.get("absolute").getAsInt();
            }
            if (object.has("above_bottom")) {
                return this.minY + object.get("above_bottom").getAsInt();
            }
            if (object.has("below_top")) {
                return this.minY + this.height - 1 - object.get("below_top").getAsInt();
            }
            return this.minY;
        }

        private static String string(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
        }

        /**
         * Missing or non-primitive values take the fallback. A primitive that is not a number
         * throws, and read skips the biome.
         */
        private static int integer(JsonObject object, String key, int fallback) {
            JsonElement element = object.get(key);
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
        }

        private static double number(JsonObject object, String key, double fallback) {
            JsonElement element = object.get(key);
            return element != null && element.isJsonPrimitive() ? element.getAsDouble() : fallback;
        }

        /**
         * Anything missing, non-primitive or not true reads as false.
         */
        private static boolean bool(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element != null && element.isJsonPrimitive() && element.getAsBoolean();
        }
    }
}
