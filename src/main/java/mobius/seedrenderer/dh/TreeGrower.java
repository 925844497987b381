package mobius.seedrenderer.dh;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import mobius.seedrenderer.SeedRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.ticks.BlackholeTickAccess;
import net.minecraft.world.ticks.TickPriority;

/**
 * Grows vanilla trees and other configured features into plain data, with no
 * level behind them.
 *
 * <p>A feature is handed a {@link WorldGenLevel} that answers questions from
 * a small in-memory {@link Space}, so the feature builds itself in that space.
 * A tree is instead shaped directly from its configuration.</p>
 *
 * <p>The stand-in level is a dynamic proxy; which of its methods is which is
 * learned once, by calling each through the proxy.</p>
 */
final class TreeGrower {
    /** What one feature grew: a list of placed positions and their states, in parallel. */
    record Grown(List<BlockPos> positions, List<BlockState> states) {
        boolean isEmpty() { return positions.isEmpty(); }
    }

    /** The surfaces a feature is tried on when its own ground yields nothing. */
    private static final BlockState[] GROUNDS = {
            Blocks.f_50440_.m_49966_(),
            Blocks.f_49992_.m_49966_(),
            Blocks.f_220864_.m_49966_(),
            Blocks.f_152544_.m_49966_(),
            Blocks.f_50134_.m_49966_(),
            Blocks.f_50699_.m_49966_(),
            Blocks.f_50690_.m_49966_(),
            Blocks.f_50136_.m_49966_(),
            Blocks.f_50259_.m_49966_(),
            Blocks.f_50127_.m_49966_(),
    };

    /** What the level around a tree is, for the features that must see it. */
    record World(ChunkGenerator generator, int minY, int height) {}

    private TreeGrower() {}

    /**
     * Grow one feature. A tree is shaped from its configuration alone; any
     * other feature is tried first on the given ground, and only if it
     * yields nothing is it retried on each other surface.
     */
    static Grown grow(ConfiguredFeature<?, ?> feature, Holder<Biome> biome,
                      long seed, BlockState ground, World world) {
        if (feature.f_65377_() == Feature.f_65760_ && feature.f_65378_() instanceof TreeConfiguration tree) {
            try {
                return growTree(tree, RandomSource.m_216335_(seed));
            } catch (RuntimeException | StackOverflowError | LinkageError notASimpleTree) {
                // Too exotic to model from the configuration alone: leave
                // this feature to be drawn from its definition
                return null;
            }
        }

        // First upon the surface it grew on; only when that yields nothing
        // is it tried upon each other.
        if (ground != null && !ground.m_60795_()) {
            var first = growFeature(feature, biome, ground, RandomSource.m_216335_(seed), world);
            if (first != null && !first.isEmpty()) return first;
        }
        // Compared by identity; when ground was null or failed the test above, every listed
        // surface is tried.
        for (BlockState g : GROUNDS) if (g != ground) {
            // A fresh source per surface, so each try of one feature sees the same random
            // sequence.
            var grown = growFeature(feature, biome, g, RandomSource.m_216335_(seed), world);
            if (grown != null && !grown.isEmpty()) return grown;
        }
        // Null, never an empty Grown, means no surface grew anything.
        return null;
    }

    /* ------------------------------------------------------------------ */
    /* modelled trees                                                     */
    /* ------------------------------------------------------------------ */

    /**
     * Runs the tree's own root, trunk, foliage and decorator placers from its
     * configuration against a {@link Space} of fixed ground and open sky,
     * rather than the feature's full placement.
     */
    private static Grown growTree(TreeConfiguration cfg, RandomSource rand) {
        // One fixed ground below y = 0 serves every tree.
        Space space = new Space(Blocks.f_50440_.m_49966_());
        var simulated = space.reader();

        // Draw order matters: height, foliage height, foliage radius, then the root, trunk,
        // foliage and decorator placers all share one source, so reordering any step gives a
        // different tree for the same seed.
        int height = cfg.f_68190_.m_226153_(rand);
        int foliageHeight = cfg.f_68189_.m_214116_(rand, height, cfg);
        // The radius is drawn for the trunk left below the foliage, e.g. height 6 with foliage
        // height 2 gives 4.
        int foliageRadius = cfg.f_68189_.m_214117_(rand, height - foliageHeight);
        // Grown at the origin, so the ground under y = 0 lies directly below the trunk base.
        BlockPos origin = BlockPos.f_121853_;

        // A root placer may move where the trunk starts.
        BlockPos trunkOrigin = cfg.f_225455_.map(p -> p.m_225891_(origin, rand)).orElse(origin);

        Set<BlockPos> rootPositions = new HashSet<>();
        Set<BlockPos> trunkPositions = new HashSet<>();
        Set<BlockPos> foliagePositions = new HashSet<>();

        // Each placer records into its own set as well as the space; the decorators are given
        // these three sets, not the space's contents.
        BiConsumer<BlockPos, BlockState> rootSetter = (p, s) -> { rootPositions.add(p.m_7949_()); space.set(p, s); };
        BiConsumer<BlockPos, BlockState> trunkSetter = (p, s) -> { trunkPositions.add(p.m_7949_()); space.set(p, s); };
        FoliagePlacer.FoliageSetter leafSetter = new FoliagePlacer.FoliageSetter() {
            public void m_271838_(BlockPos p, BlockState s) { foliagePositions.add(p.m_7949_()); space.set(p, s); }
            // Answers only from positions this setter recorded, not from anything else in the
            // space.
            public boolean m_271808_(BlockPos p) { return foliagePositions.contains(p); }
        };

        if (cfg.f_225455_.isPresent()) {
            // A root placer that refuses ends the tree with null, which grow() returns without
            // trying other grounds.
            if (!cfg.f_225455_.get().m_213684_(simulated, rootSetter, rand, origin, trunkOrigin, cfg)) return null;
        }
        // The whole trunk is placed before any foliage, one crown per attachment it returns.
        for (var foliage : cfg.f_68190_.m_213934_(simulated, trunkSetter, rand, height, trunkOrigin, cfg)) {
            cfg.f_68189_.m_271927_(simulated, leafSetter, rand, cfg,
                    height, foliage, foliageHeight, foliageRadius);
        }

        // Null when neither trunk nor leaves were placed, even if roots were.
        if (trunkPositions.isEmpty() && foliagePositions.isEmpty()) return null;

        // The decorations hang off what was placed; one that fails is left out.
        if (!cfg.f_68187_.isEmpty()) {
            // Decorators write straight into the space; what they add is not put in the three
            // sets, so a later decorator does not find it there.
            TreeDecorator.Context decorations = new TreeDecorator.Context(
                    simulated, space::set, rand, trunkPositions, foliagePositions, rootPositions);
            for (TreeDecorator d : cfg.f_68187_) {
                // Blocks a decorator set before it threw are kept.
                try { d.m_214187_(decorations); } catch (RuntimeException decorationFailed) { /* omit this one */ }
            }
        }
        return space.grown();
    }

    /**
     * The stand-in level's knowledge of itself.
     */
    private static final class Space {
        private final BlockState ground;
        /**
         * Linked, so grown() lists positions in the order each was first set; setting one again
         * changes its state but not its place.
         */
        private final Long2ObjectLinkedOpenHashMap<BlockState> placed = new Long2ObjectLinkedOpenHashMap<>();
        /** The highest solid block placed in each column, for {@code getHeight}. */
        private final Long2IntOpenHashMap tops = new Long2IntOpenHashMap();

        Space(BlockState ground) {
            this.ground = ground;
            // -1 marks an untouched column, so surface() gives 0 there.
            this.tops.defaultReturnValue(-1);
        }

        BlockState at(BlockPos pos) {
            BlockState s = placed.get(pos.m_121878_());
            if (s != null) return s;
            // Anything unset below y = 0 reads as the ground; anything unset at or above 0 reads
            // as the same single state.
            return pos.m_123342_() < 0 ? ground : Blocks.f_50016_.m_49966_();
        }

        void set(BlockPos pos, BlockState state) {
            placed.put(pos.m_121878_(), state);
            if (!state.m_60795_()) {
                // One key per column: y is packed as 0.
                long column = BlockPos.m_121882_(pos.m_123341_(), 0, pos.m_123343_());
                // The top only rises; a later write that fails the test above leaves the recorded
                // top unchanged.
                tops.put(column, Math.max(tops.get(column), pos.m_123342_()));
            }
        }

        /** One above the highest block in a column, or 0 where nothing was raised. */
        int surface(int x, int z) {
            // E.g. a top at y = 5 gives 6; an untouched column gives -1 + 1 = 0; a top at y = -3
            // is clamped to 0.
            return Math.max(0, tops.get(BlockPos.m_121882_(x, 0, z)) + 1);
        }

        /** The read-only view the tree placers read from. */
        LevelSimulatedReader reader() {
            return new LevelSimulatedReader() {
                public boolean m_7433_(BlockPos p, Predicate<BlockState> test) { return test.test(at(p)); }
                public boolean m_142433_(BlockPos p, Predicate<FluidState> test) {
                    return test.test(at(p).m_60819_());
                }
                public <T extends BlockEntity> Optional<T> m_141902_(
                        BlockPos p, BlockEntityType<T> t) {
                    return Optional.empty();
                }
                public BlockPos m_5452_(Heightmap.Types type, BlockPos p) {
                    // Every heightmap type gets the same answer, from blocks set in this space
                    // only; the ground under y = 0 never counts.
                    return new BlockPos(p.m_123341_(), surface(p.m_123341_(), p.m_123343_()), p.m_123343_());
                }
            };
        }

        Grown grown() {
            List<BlockPos> positions = new ArrayList<>();
            List<BlockState> states = new ArrayList<>();
            for (Long2ObjectMap.Entry<BlockState> e : placed.long2ObjectEntrySet()) {
                BlockPos pos = BlockPos.m_122022_(e.getLongKey());
                // Positions below y = 0, and any whose last state fails this test, are left out
                // even if something grew there.
                if (pos.m_123342_() >= 0 && !e.getValue().m_60795_()) {
                    positions.add(pos);
                    states.add(e.getValue());
                }
            }
            return new Grown(positions, states);
        }
    }

    /* ------------------------------------------------------------------ */
    /* the modelled world                                                 */
    /* ------------------------------------------------------------------ */

    /**
     * The level around a grown feature. Writes go into the {@link Space};
     * reads are answered from it or from the {@link World}; anything else is
     * answered by the interface's defaults or as nothing.
     */
    private static final class StandIn implements InvocationHandler {

        /**
         * The level methods the stand-in answers itself. Which {@link Method}
         * is which is learned once, by calling each through the proxy, and
         * cached thereafter.
         */
        private enum Call {
            GET_STATE, GET_FLUID, SET_STATE, SET_STATE_WITH_LIMIT, REMOVE,
            DESTROY, STATE_AT, FLUID_AT, EMPTY, RANDOM, MIN_Y, HEIGHT, MAX_Y,
            HEIGHTMAP_POS, HEIGHTMAP_Y, BLOCK_ENTITY, TYPED_BLOCK_ENTITY,
            CAN_WRITE, CLIENT_SIDE, SEED, BLOCK_TICKS, FLUID_TICKS, BIOME, TICK
        }

        /**
         * Volatile so the double-checked read in level() sees a fully built map; it is set once
         * and never changes after.
         */
        private static volatile Map<Method, Call> calls;
        private final Space space;
        private final RandomSource random;
        private final Holder<Biome> biome;
        private final World world;
        /** Non-null while the methods are being learned. */
        private Call learning;
        private final Map<Method, Call> learned = new HashMap<>();

        private StandIn(Space space, RandomSource random, Holder<Biome> biome, World world) {
            this.space = space;
            this.random = random;
            this.biome = biome;
            this.world = world;
        }

        /** A fresh level for one feature, answered from the given space. */
        static WorldGenLevel level(Space space, RandomSource random, Holder<Biome> biome, World world) {
            StandIn self = new StandIn(space, random, biome, world);
            WorldGenLevel level = (WorldGenLevel) Proxy.newProxyInstance(
                    WorldGenLevel.class.getClassLoader(),
                    new Class<?>[]{WorldGenLevel.class},
                    self);
            if (calls == null) {
                // Learned once, by the first level made; a second thread
                // waiting on the lock simply finds the map.
                synchronized (StandIn.class) {
                    // The first instance learns through its own proxy; learning is back to null
                    // before that proxy is returned, so the same proxy then answers normally.
                    if (calls == null) calls = self.recognise(level);
                }
            }
            return level;
        }

        /** Calls each answered method once through the proxy, recording which method stands for which call. */
        private Map<Method, Call> recognise(WorldGenLevel level) {
            // The arguments are placeholders: only which Method receives each call matters, since
            // nothing is answered while learning.
            BlockPos p = BlockPos.f_121853_;
            BlockState air = Blocks.f_50016_.m_49966_();
            learn(Call.GET_STATE, () -> level.m_8055_(p));
            learn(Call.GET_FLUID, () -> level.m_6425_(p));
            learn(Call.SET_STATE, () -> level.m_7731_(p, air, 3));
            learn(Call.SET_STATE_WITH_LIMIT, () -> level.m_6933_(p, air, 3, 512));
            learn(Call.REMOVE, () -> level.m_7471_(p, false));
            // Null stands in for the entity argument; it is never read while learning.
            learn(Call.DESTROY, () -> level.m_7740_(p, false, null, 512));
            learn(Call.STATE_AT, () -> level.m_7433_(p, s -> true));
            learn(Call.FLUID_AT, () -> level.m_142433_(p, f -> true));
            learn(Call.EMPTY, () -> level.m_46859_(p));
            learn(Call.RANDOM, level::m_213780_);
            learn(Call.MIN_Y, level::m_141937_);
            learn(Call.HEIGHT, level::m_141928_);
            learn(Call.MAX_Y, level::m_151558_);
            learn(Call.HEIGHTMAP_POS, () -> level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG, p));
            learn(Call.HEIGHTMAP_Y, () -> level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, 0, 0));
            learn(Call.BLOCK_ENTITY, () -> level.m_7702_(p));
            learn(Call.TYPED_BLOCK_ENTITY, () -> level.m_141902_(p,
                    BlockEntityType.f_58912_));
            learn(Call.CAN_WRITE, () -> level.m_180807_(p));
            learn(Call.CLIENT_SIDE, level::m_5776_);
            learn(Call.SEED, level::m_7328_);
            learn(Call.BLOCK_TICKS, level::m_183326_);
            learn(Call.FLUID_TICKS, level::m_183324_);
            learn(Call.BIOME, () -> level.m_204166_(p));
            // Every tick-scheduling overload is answered alike
            learn(Call.TICK, () -> level.m_186460_(p, Blocks.f_50016_, 1));
            learn(Call.TICK, () -> level.m_186464_(p, Blocks.f_50016_, 1,
                    TickPriority.NORMAL));
            learn(Call.TICK, () -> level.m_186469_(p, Fluids.f_76193_, 1));
            learn(Call.TICK, () -> level.m_186473_(p, Fluids.f_76193_, 1,
                    TickPriority.NORMAL));
            learning = null;
            // An unmodifiable copy is what every later instance reads.
            return Map.copyOf(learned);
        }

        /** Make one call, and record the method that answered it. */
        private void learn(Call call, Runnable question) {
            learning = call;
            // Only RuntimeException is caught; any other throwable leaves calls null, so the next
            // level() learns again.
            try {
                question.run();
            } catch (RuntimeException replied) {
                // The method was recorded before anything failed
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (learning != null) {
                learned.putIfAbsent(method, learning);
                return nothing(method.getReturnType());
            }
            // Never null here: level() fills calls before any proxy is handed out. Lookup is by
            // Method equality, so each call of an interface method finds its entry.
            Call call = calls.get(method);
            if (call != null) return answer(call, args);
            switch (method.getName()) {
                // Object's methods are not in calls; equals is identity, matching
                // identityHashCode.
                case "hashCode" -> { return System.identityHashCode(proxy); }
                case "equals" -> { return proxy == args[0]; }
                case "toString" -> { return "SeedGen's stand-in world"; }
            }
            // The interface's own defaults are written in terms of its other
            // methods, and answer for themselves
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);

            // Anything else answers as nothing
            return nothing(method.getReturnType());
        }

        private Object answer(Call call, Object[] args) {
            return switch (call) {
                case GET_STATE -> space.at((BlockPos) args[0]);
                case GET_FLUID -> space.at((BlockPos) args[0]).m_60819_();
                case SET_STATE, SET_STATE_WITH_LIMIT -> {
                    space.set((BlockPos) args[0], (BlockState) args[1]);
                    yield true;
                }
                case REMOVE, DESTROY -> {
                    space.set((BlockPos) args[0], Blocks.f_50016_.m_49966_());
                    yield true;
                }
                case STATE_AT -> ((Predicate<BlockState>) args[1]).test(space.at((BlockPos) args[0]));
                case FLUID_AT -> ((Predicate<FluidState>) args[1])
                        .test(space.at((BlockPos) args[0]).m_60819_());
                case EMPTY -> space.at((BlockPos) args[0]).m_60795_();
                case RANDOM -> random;
                case MIN_Y -> world.minY();
                case HEIGHT -> world.height();
                // E.g. minY -64 with height 384 gives 320.
                case MAX_Y -> world.minY() + world.height();
                case HEIGHTMAP_POS -> {
                    BlockPos at = (BlockPos) args[1];
                    yield new BlockPos(at.m_123341_(), space.surface(at.m_123341_(), at.m_123343_()), at.m_123343_());
                }
                // args[0], the heightmap type, is ignored; args[1] and args[2] are x and z.
                case HEIGHTMAP_Y -> space.surface((int) args[1], (int) args[2]);
                case BLOCK_ENTITY -> null;
                case TYPED_BLOCK_ENTITY -> Optional.empty();
                case CAN_WRITE -> true;
                case CLIENT_SIDE -> false;
                // Always 0, whatever seed the feature was grown from.
                case SEED -> 0L;
                case BLOCK_TICKS, FLUID_TICKS -> BlackholeTickAccess.m_193145_();
                case BIOME -> biome;
                // The tick calls return nothing, so a scheduled tick is dropped.
                case TICK -> null;
            };
        }

        /** The zero value of a type, boxed; null for references and void. */
        private static Object nothing(Class<?> type) {
            // Also covers void, so a void method returns null as the proxy requires.
            if (!type.isPrimitive() || type == void.class) return null;
            if (type == boolean.class) return false;
            if (type == long.class) return 0L;
            if (type == float.class) return 0F;
            if (type == double.class) return 0D;
            if (type == char.class) return (char) 0;
            if (type == byte.class) return (byte) 0;
            if (type == short.class) return (short) 0;
            // Every other primitive was tested above, so only int remains.
            return 0; // int
        }
    }

    /** Features whose failure has been logged; at most {@link #FAILURES_TOLD} are. */
    private static final Set<String> FAILURES_LOGGED = ConcurrentHashMap.newKeySet();
    private static final int FAILURES_TOLD = 5;

    /**
     * A fresh space per call, so nothing from an earlier ground carries over. Null means the
     * feature declined or failed; a returned Grown may still be empty.
     */
    private static Grown growFeature(ConfiguredFeature<?, ?> feature, Holder<Biome> biome,
                                     BlockState ground, RandomSource rand, World world) {
        Space space = new Space(ground);
        try {
            // Made inside the try, so a failure while learning the level's methods is caught and
            // logged like a feature failure.
            WorldGenLevel level = StandIn.level(space, rand, biome, world);
            // A feature that reports false gives null, even if it set blocks before doing so.
            if (!feature.m_224953_(level, world.generator(), rand, BlockPos.f_121853_)) return null;
        } catch (RuntimeException | StackOverflowError | LinkageError featureFailed) {
            // The feature could not grow against the stand-in level; it is
            // drawn from its definition instead.
            String id = String.valueOf(BuiltInRegistries.f_256810_.m_7981_(feature.f_65377_()));
            // Keyed by feature type, so two configurations of one type are logged once; after five
            // distinct ids nothing more is logged.
            if (FAILURES_LOGGED.size() < FAILURES_TOLD && FAILURES_LOGGED.add(id)) {
                // A stack trace may be empty; then only the error is logged.
                StackTraceElement refused = featureFailed.getStackTrace().length > 0
                        ? featureFailed.getStackTrace()[0] : null;
                SeedRenderer.LOGGER.info("Seed Renderer could not grow a {} in memory ({}{}); it is drawn from its definition instead",
                        id, featureFailed, refused == null ? "" : " at " + refused);
            }
            return null;
        }
        return space.grown();
    }
}
