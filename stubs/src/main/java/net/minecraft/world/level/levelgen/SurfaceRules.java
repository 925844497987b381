/*
 * Builds surface rules as anonymous classes that both evaluate against a Context filled by the
 * chunk generator and write the game's JSON form; a sequence answers with its first non-null rule,
 * and a condition rule gives null when its test fails.
 */
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Stand-in for Minecraft 1.20.1's SurfaceRules: the rule that picks the surface blocks, evaluated by
 * the stand-in chunk generator and encoded to the game's JSON form.
 */
public final class SurfaceRules {
    private SurfaceRules() {
    }

    /** A rule: the block for the point in context, or null to let the next rule answer. */
    public interface RuleSource {
        /** CODEC (encoding only; rules are not read back from data here). */
        Codec<RuleSource> f_189682_ = Codec.of(rule -> DataResult.success(rule.toJson()),
                json -> DataResult.error("Reading surface rules is not modelled"));

        BlockState apply(Context context);

        JsonObject toJson();
    }

    /** A test on the point in context. */
    public interface ConditionSource {
        boolean test(Context context);

        JsonObject toJson();
    }

    /** The point a rule is asked about, with what the generator knows of its column. */
    public static final class Context {
        public final SurfaceSystem system;
        public final RandomState randomState;
        public final int minY;
        public final int height;
        public Holder<Biome> biome;
        public int x;
        public int y;
        public int z;
        public int stoneDepthAbove;
        public int stoneDepthBelow;
        public int waterHeight;
        /** The preliminary surface less 8: surface rules only dress ground above it. */
        public int minSurfaceLevel;
        private int surfaceDepth;
        private boolean surfaceDepthKnown;

        public Context(SurfaceSystem system, RandomState randomState, int minY, int height) {
            this.system = system;
            this.randomState = randomState;
            this.minY = minY;
            this.height = height;
        }

        public void column(Holder<Biome> biome, int x, int z) {
            this.biome = biome;
            this.x = x;
            this.z = z;
            this.surfaceDepthKnown = false;
        }

        int surfaceDepth() {
            if (!surfaceDepthKnown) {
                surfaceDepth = system.m_189927_(x, z);
                surfaceDepthKnown = true;
            }
            return surfaceDepth;
        }
    }

    private static JsonObject typed(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:" + type);
        return json;
    }

    public static RuleSource state(BlockState state) {
        return new RuleSource() {
            public BlockState apply(Context c) {
                return state;
            }

            public JsonObject toJson() {
                JsonObject json = typed("block");
                json.add("result_state", BlockState.f_61039_.encodeStart(JsonOps.INSTANCE, state).result().orElseThrow());
                return json;
            }
        };
    }

    public static RuleSource bandlands() {
        return new RuleSource() {
            public BlockState apply(Context c) {
                return c.system.m_189930_(c.x, c.y, c.z);
            }

            public JsonObject toJson() {
                return typed("bandlands");
            }
        };
    }

    public static RuleSource sequence(RuleSource... rules) {
        return new RuleSource() {
            public BlockState apply(Context c) {
                for (RuleSource rule : rules) {
                    BlockState state = rule.apply(c);
                    if (state != null) {
                        return state;
                    }
                }
                return null;
            }

            public JsonObject toJson() {
                JsonObject json = typed("sequence");
                JsonArray array = new JsonArray();
                for (RuleSource rule : rules) {
                    array.add(rule.toJson());
                }
                json.add("sequence", array);
                return json;
            }
        };
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource then) {
        return new RuleSource() {
            public BlockState apply(Context c) {
                return condition.test(c) ? then.apply(c) : null;
            }

            public JsonObject toJson() {
                JsonObject json = typed("condition");
                json.add("if_true", condition.toJson());
                json.add("then_run", then.toJson());
                return json;
            }
        };
    }

    private static ConditionSource condition(java.util.function.Predicate<Context> test, JsonObject json) {
        return new ConditionSource() {
            public boolean test(Context c) {
                return test.test(c);
            }

            public JsonObject toJson() {
                return json;
            }
        };
    }

    @SafeVarargs
    public static ConditionSource isBiome(ResourceKey<Biome>... biomes) {
        List<ResourceKey<Biome>> keys = List.of(biomes);
        JsonObject json = typed("biome");
        JsonArray names = new JsonArray();
        keys.forEach(key -> names.add(key.m_135782_().toString()));
        json.add("biome_is", names);
        return condition(c -> c.biome.m_203543_().map(keys::contains).orElse(false), json);
    }

    public static ConditionSource not(ConditionSource inner) {
        JsonObject json = typed("not");
        json.add("invert", inner.toJson());
        return condition(c -> !inner.test(c), json);
    }

    /** stone_depth: true within {@code offset} blocks (plus the surface depth if asked) of a floor or ceiling. */
    public static ConditionSource stoneDepth(int offset, boolean addSurfaceDepth, int secondaryDepthRange,
                                             boolean ceiling) {
        JsonObject json = typed("stone_depth");
        json.addProperty("offset", offset);
        json.addProperty("add_surface_depth", addSurfaceDepth);
        json.addProperty("secondary_depth_range", secondaryDepthRange);
        json.addProperty("surface_type", ceiling ? "ceiling" : "floor");
        return condition(c -> {
            int depth = ceiling ? c.stoneDepthBelow : c.stoneDepthAbove;
            int surface = addSurfaceDepth ? c.surfaceDepth() : 0;
            int secondary = secondaryDepthRange == 0 ? 0
                    : (int) Mth.m_144914_(c.system.m_202189_(c.x, c.z), -1.0, 1.0, 0.0, secondaryDepthRange);
            return depth <= 1 + offset + surface + secondary;
        }, json);
    }

    /** water: true at or above the water surface (plus offset), or where there is no water above. */
    public static ConditionSource waterBlockCheck(int offset, int surfaceDepthMultiplier) {
        JsonObject json = typed("water");
        json.addProperty("offset", offset);
        json.addProperty("surface_depth_multiplier", surfaceDepthMultiplier);
        // add_stone_depth is always written as false and never read, whereas the game's water and
        // y_above conditions can add the stone depth above to y.
        json.addProperty("add_stone_depth", false);
        return condition(c -> c.waterHeight == Integer.MIN_VALUE
                || c.y >= c.waterHeight + offset + c.surfaceDepth() * surfaceDepthMultiplier, json);
    }

    public static ConditionSource yBlockCheck(VerticalAnchor anchor, int surfaceDepthMultiplier) {
        JsonObject json = typed("y_above");
        json.add("anchor", anchor.toJson());
        json.addProperty("surface_depth_multiplier", surfaceDepthMultiplier);
        json.addProperty("add_stone_depth", false);
        return condition(c -> c.y >= anchor.resolveY(c.minY, c.height) + c.surfaceDepth() * surfaceDepthMultiplier,
                json);
    }

    /** vertical_gradient: always below one anchor, never above the other, by chance between. */
    public static ConditionSource verticalGradient(String randomName, VerticalAnchor trueAtAndBelow,
                                                   VerticalAnchor falseAtAndAbove) {
        JsonObject json = typed("vertical_gradient");
        json.addProperty("random_name", randomName);
        json.add("true_at_and_below", trueAtAndBelow.toJson());
        json.add("false_at_and_above", falseAtAndAbove.toJson());
        return condition(c -> {
            int trueAt = trueAtAndBelow.resolveY(c.minY, c.height);
            int falseAt = falseAtAndAbove.resolveY(c.minY, c.height);
            if (c.y <= trueAt) {
                return true;
            }
            if (c.y >= falseAt) {
                return false;
            }
            double chance = Mth.m_144914_(c.y, trueAt, falseAt, 1.0, 0.0);
            return c.randomState.m_224565_(new net.minecraft.resources.ResourceLocation(randomName))
                    .m_213715_(c.x, c.y, c.z).m_188501_() < chance;
        }, json);
    }

    public static ConditionSource noiseCondition(ResourceKey<NormalNoise.NoiseParameters> noise, double min, double max) {
        JsonObject json = typed("noise_threshold");
        json.addProperty("noise", noise.m_135782_().toString());
        json.addProperty("min_threshold", min);
        json.addProperty("max_threshold", max);
        return condition(c -> {
            double value = c.randomState.m_224560_(noise).m_75380_(c.x, 0.0, c.z);
            return value >= min && value <= max;
        }, json);
    }

    public static ConditionSource abovePreliminarySurface() {
        return condition(c -> c.y >= c.minSurfaceLevel, typed("above_preliminary_surface"));
    }
}
