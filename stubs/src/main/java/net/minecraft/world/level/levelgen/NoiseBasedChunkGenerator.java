/*
 * Fills a chunk from the seeded router's final density, then walks each column top down so the
 * surface rule can replace default blocks. Base heights read the same density, and both paths
 * build it through the Interpolation visitor, so blending and column caches last one call.
 */
package net.minecraft.world.level.levelgen;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stand-in for Minecraft 1.20.1's NoiseBasedChunkGenerator: a block is the default block where the
 * final density is above 0, the default fluid below sea level, air elsewhere; the surface rule then
 * dresses the ground. Interpolated densities are blended between cell corners, as the game does.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    /** generatorSettings */
    public Holder<NoiseGeneratorSettings> m_224341_() {
        return settings;
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings s = settings.m_203334_();
        DensityFunction density = random.m_224578_().f_209391_().m_207456_(new Interpolation(s.f_64439_()));
        boolean fluidCounts = type == Heightmap.Types.WORLD_SURFACE_WG;
        int minY = s.f_64439_().f_158688_();
        Point point = new Point();
        for (int y = minY + s.f_64439_().f_64508_() - 1; y >= minY; y--) {
            if (density.m_207386_(point.at(x, y, z)) > 0.0 || fluidCounts && y < s.f_64444_()) {
                return y + 1;
            }
        }
        return minY;
    }

    @Override
    public LevelChunk generate(int chunkX, int chunkZ, RandomState random) {
        NoiseGeneratorSettings s = settings.m_203334_();
        NoiseSettings noise = s.f_64439_();
        int minY = noise.f_158688_();
        int height = noise.f_64508_();
        Interpolation caches = new Interpolation(noise);
        DensityFunction density = random.m_224578_().f_209391_().m_207456_(caches);
        // The initial density shares the column caches but is read unblended.
        caches.blend = false;
        DensityFunction initial = random.m_224578_().f_209390_().m_207456_(caches);
        SurfaceRules.Context context = new SurfaceRules.Context(random.m_224580_(), random, minY, height);
        LevelChunk chunk = new LevelChunk(chunkX, chunkZ, minY, height);
        BlockState air = Blocks.f_50016_.m_49966_();
        Point point = new Point();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = chunkX * 16 + dx;
                int z = chunkZ * 16 + dz;
                for (int y = minY; y < minY + height; y++) {
                    // Fluid is chosen by sea level alone, whereas the game places fluid through
                    // aquifers where they are enabled, so cavities below sea level flood here that
                    // the game may leave dry.
                    BlockState state = density.m_207386_(point.at(x, y, z)) > 0.0 ? s.defaultBlock()
                            : y < s.f_64444_() ? s.defaultFluid() : air;
                    chunk.setBlockState(x, y, z, state);
                }
                dress(chunk, s, context, initial, random, point, x, z);
            }
        }
        return chunk;
    }

    /** Runs the surface rule down one column, over every default block. */
    private void dress(LevelChunk chunk, NoiseGeneratorSettings s, SurfaceRules.Context context,
                       DensityFunction initial, RandomState random, Point point, int x, int z) {
        NoiseSettings noise = s.f_64439_();
        int minY = noise.f_158688_();
        int top = minY + noise.f_64508_() - 1;
        int preliminary = minY;
        for (int y = top - top % noise.m_189212_(); y >= minY; y -= noise.m_189212_()) {
            // The game takes the preliminary surface where initial density exceeds 0.390625,
            // returning Integer.MAX_VALUE if none does; this loop tests above 0 and falls back to
            // minY.
            if (initial.m_207386_(point.at(x, y, z)) > 0.0) {
                preliminary = y;
                break;
            }
        }
        context.minSurfaceLevel = preliminary - 8;
        int stoneAbove = 0;
        int runBottom = minY;
        int waterHeight = Integer.MIN_VALUE;
        for (int y = top; y >= minY; y--) {
            BlockState state = chunk.getBlockState(x, y, z);
            if (state == s.defaultBlock()) {
                if (stoneAbove == 0) {
                    // The biome is read once at the top of each stone run and reused down it,
                    // while the game's surface context looks it up at each block's own height.
                    context.column(getBiomeAt(x, y, z, random), x, z);
                    runBottom = y;
                    while (runBottom > minY && chunk.getBlockState(x, runBottom - 1, z) == s.defaultBlock()) {
                        runBottom--;
                    }
                }
                stoneAbove++;
                context.y = y;
                context.stoneDepthAbove = stoneAbove;
                context.stoneDepthBelow = y - runBottom + 1;
                context.waterHeight = waterHeight;
                BlockState dressed = s.f_188871_().apply(context);
                if (dressed != null) {
                    chunk.setBlockState(x, y, z, dressed);
                }
            } else {
                stoneAbove = 0;
                if (state.m_60795_()) {
                    waterHeight = Integer.MIN_VALUE;
                } else if (waterHeight == Integer.MIN_VALUE) {
                    waterHeight = y + 1;
                }
            }
        }
    }

    private Holder<Biome> getBiomeAt(int x, int y, int z, RandomState random) {
        return m_62218_().m_203407_(x >> 2, y >> 2, z >> 2, random.m_224579_());
    }

    /** A reusable block position, carrying the random state of the call. */
    private static final class Point implements DensityFunction.FunctionContext {
        private int x;
        private int y;
        private int z;

        Point at(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public int m_207115_() {
            return x;
        }

        @Override
        public int m_207114_() {
            return y;
        }

        @Override
        public int m_207113_() {
            return z;
        }
    }

    /**
     * Replaces each Interpolated marker with a node that blends its value between cell corners, and each
     * FlatCache or Cache2D marker with a cache of its value by column (shared by equal nodes), for one call.
     */
    private static final class Interpolation implements DensityFunction.Visitor {
        private final int cellWidth;
        private final int cellHeight;
        private final java.util.Map<DensityFunction, DensityFunction> columnCaches = new java.util.HashMap<>();
        private boolean blend = true;

        Interpolation(NoiseSettings noise) {
            this.cellWidth = noise.m_189213_();
            this.cellHeight = noise.m_189212_();
        }

        @Override
        public DensityFunction m_214017_(DensityFunction node) {
            if (node instanceof DensityFunctions.Marker marker) {
                switch (marker.type()) {
                    case Interpolated:
                        return blend ? new Blended(marker.wrapped(), cellWidth, cellHeight) : node;
                    case FlatCache:
                    case Cache2D:
                        // FlatCache is kept per block column here, like Cache2D, while the game
                        // samples FlatCache once per 4 by 4 block quart and reuses it across that
                        // area.
                        return columnCaches.computeIfAbsent(node, n -> new ByColumn(marker.wrapped()));
                    default:
                        return node;
                }
            }
            return node;
        }
    }

    /** A 2D density's values, kept by column for the call. */
    private static final class ByColumn implements DensityFunction {
        private final DensityFunction wrapped;
        private final Long2DoubleOpenHashMap values = new Long2DoubleOpenHashMap();

        ByColumn(DensityFunction wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public double m_207386_(FunctionContext context) {
            long key = (long) context.m_207115_() << 32 | (context.m_207113_() & 0xFFFFFFFFL);
            if (values.containsKey(key)) {
                return values.get(key);
            }
            double value = wrapped.m_207386_(context);
            values.put(key, value);
            return value;
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return wrapped.m_207401_();
        }
    }

    /** A density read at the corners of its cell and blended trilinearly, corners kept for the call. */
    private record Blended(DensityFunction wrapped, int width, int height, Long2DoubleOpenHashMap corners,
                           Point probe) implements DensityFunction {
        Blended(DensityFunction wrapped, int width, int height) {
            this(wrapped, width, height, new Long2DoubleOpenHashMap(), new Point());
        }

        @Override
        public double m_207386_(FunctionContext context) {
            int x = context.m_207115_();
            int y = context.m_207114_();
            int z = context.m_207113_();
            int cx = Math.floorDiv(x, width);
            int cy = Math.floorDiv(y, height);
            int cz = Math.floorDiv(z, width);
            double tx = (x - cx * width) / (double) width;
            double ty = (y - cy * height) / (double) height;
            double tz = (z - cz * width) / (double) width;
            double x00 = lerp(tx, corner(cx, cy, cz), corner(cx + 1, cy, cz));
            double x10 = lerp(tx, corner(cx, cy + 1, cz), corner(cx + 1, cy + 1, cz));
            double x01 = lerp(tx, corner(cx, cy, cz + 1), corner(cx + 1, cy, cz + 1));
            double x11 = lerp(tx, corner(cx, cy + 1, cz + 1), corner(cx + 1, cy + 1, cz + 1));
            return lerp(tz, lerp(ty, x00, x10), lerp(ty, x01, x11));
        }

        private double corner(int cx, int cy, int cz) {
            long key = ((long) cx & 0x3FFFFFF) << 38 | ((long) cz & 0x3FFFFFF) << 12 | (cy & 0xFFF);
            if (corners.containsKey(key)) {
                return corners.get(key);
            }
            double value = wrapped.m_207386_(probe.at(cx * width, cy * height, cz * width));
            corners.put(key, value);
            return value;
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return wrapped.m_207401_();
        }
    }
}
