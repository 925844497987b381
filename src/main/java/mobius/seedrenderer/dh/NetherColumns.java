package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.LongAdder;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds nether LOD columns: the solid runs between the bedrock floor and roof, a lava sea below sea
 * level, and what the features put over them. Trees (the "trees" switch) take in fungi, basalt
 * columns, fire and a modded biome's trees; fortresses and bastions come with "structures".
 */
public final class NetherColumns {
    /** Most solid runs a column keeps; the last one takes any more. */
    static final int MAX_RUNS = 32;
    /** A modded biome's rule is asked this deep into each face of a run, and once for the inside. */
    private static final int READ_DEPTH = 8;

    private static final LongAdder COLUMNS = new LongAdder();
    private static final LongAdder RUNS = new LongAdder();

    private NetherColumns() {
    }

    public record Palette(IDhApiBlockStateWrapper floor, IDhApiBlockStateWrapper ceiling, IDhApiBlockStateWrapper body,
                          IDhApiBiomeWrapper biome) { }

    /** One worker's scratch: the runs and blocks of the column being built. */
    public static final class Profile {
        final int[] runs = new int[2 * MAX_RUNS];
        private IDhApiBlockStateWrapper[] blocks = new IDhApiBlockStateWrapper[0];
    }

    public interface BlockWrapping { IDhApiBlockStateWrapper wrap(BlockState state); }

    /** A modded biome's ground, read from its own surface rule; netherrack where the rule is silent. */
    public static final class ReadGround {
        public BlockWrapping blocks;
        public IDhApiBlockStateWrapper fallback;
        public BiomeSurfaces.Rule rule;
        public Holder<Biome> biome;
    }

    /** Writes one column from the world's bottom to its top, bottom-up; heights are offsets from minY. */
    public static void build(ColumnWriter column, SeedColumnSampler sampler, Profile profile, NetherGround ground,
                             NetherBiomes biome, NetherFeatures.Cover cover, BlockWrapping wrapping,
                             SeedGenConfig.Settings settings, long seed, int originX, int originZ, int minY, int maxY,
                             Palette palette, IDhApiBlockStateWrapper air, IDhApiBlockStateWrapper lava,
                             IDhApiBlockStateWrapper bedrock, IDhApiBlockStateWrapper basalt,
                             IDhApiBlockStateWrapper fire, IDhApiBlockStateWrapper brick, ReadGround read,
                             NetherFeatures.ReadTrees trees) {
        int height = maxY - minY;
        if (profile.blocks.length != height) {
            profile.blocks = new IDhApiBlockStateWrapper[height];
        }
        IDhApiBlockStateWrapper[] at = profile.blocks;
        int[] runs = profile.runs;
        int count = ground.runs(originX, originZ, sampler.cellHeight(), runs);
        int seaLevel = sampler.seaLevel();
        int lavaTop = Math.max(0, Math.min(height, seaLevel - minY));
        Arrays.fill(at, 0, lavaTop, lava);
        Arrays.fill(at, lavaTop, height, air);
        for (int i = 0; i < count; i++) {
            int bottom = runs[2 * i] - minY;
            int top = runs[2 * i + 1] - minY;
            if (read != null) {
                readRun(at, read, originX, originZ, minY, height, bottom, top, seaLevel);
                continue;
            }
            Arrays.fill(at, bottom, top + 1, palette.body());
            // The world's bottom and top are no ceiling and no floor.
            if (bottom > 0) {
                at[bottom] = palette.ceiling();
            }
            if (top < height - 1) {
                at[top] = palette.floor();
            }
        }
        at[0] = bedrock;
        at[height - 1] = bedrock;
        if (settings.structures()
            && ground.complexes.sample(seed, sampler, originX, originZ, cover, brick, wrapping)) {
            int bottom = Math.max(1, cover.complexBottom - minY);
            // A grounded complex stands on supports reaching down through air and lava.
            while (cover.grounded && bottom > 1 && (at[bottom - 1] == air || at[bottom - 1] == lava)) {
                bottom--;
            }
            put(at, cover.complex, bottom, cover.complexTop - minY, air, true);
        }
        int floorY = NetherGround.floor(runs, count, seaLevel, maxY);
        if (settings.trees() && floorY != NetherGround.NONE && (trees != null
            ? trees.sample(seed, originX, originZ, cover, wrapping)
            : biome != null && cover.sample(ground, seed, biome, originX, originZ, floorY, wrapping, basalt, fire))) {
            // Features grow into open air only, around the complexes.
            put(at, cover.stem, cover.stemBottom - minY, cover.stemTop - minY, air, false);
            put(at, cover.cap, cover.capBottom - minY, cover.capTop - minY, air, false);
        }
        IDhApiBiomeWrapper biomeWrapper = palette.biome();
        int start = 0;
        for (int y = 1; y <= height; y++) {
            if (y == height || at[y] != at[start]) {
                column.add(start, y, at[start], biomeWrapper);
                start = y;
            }
        }
        COLUMNS.increment();
        RUNS.add(count);
    }

    /** Puts the block over [from, to), below the roof: everywhere when it cuts, else over air only. */
    private static void put(IDhApiBlockStateWrapper[] at, IDhApiBlockStateWrapper block, int from, int to,
                            IDhApiBlockStateWrapper air, boolean cuts) {
        if (block == null) {
            return;
        }
        for (int y = Math.max(1, from); y < Math.min(to, at.length - 1); y++) {
            if (cuts || at[y] == air) {
                at[y] = block;
            }
        }
    }

    /** A run's blocks as the biome's rule asks for them: each face block by its depth, the inside once. */
    private static void readRun(IDhApiBlockStateWrapper[] at, ReadGround read, int x, int z, int minY, int height,
                                int bottom, int top, int seaLevel) {
        // Ground under the lava sea is told the sea level, as the game tells it of any fluid.
        int fluid = top + minY + 1 < seaLevel ? seaLevel : Integer.MIN_VALUE;
        IDhApiBlockStateWrapper inside = null;
        for (int y = bottom; y <= top; y++) {
            int above = top == height - 1 ? BiomeSurfaces.DEEP : top - y + 1;
            int below = bottom == 0 ? BiomeSurfaces.DEEP : y - bottom + 1;
            if (above <= READ_DEPTH || below <= READ_DEPTH) {
                at[y] = read(read, x, y + minY, z, above, below, fluid);
            } else {
                if (inside == null) {
                    inside = read(read, x, (bottom + top) / 2 + minY, z, BiomeSurfaces.DEEP, BiomeSurfaces.DEEP, fluid);
                }
                at[y] = inside;
            }
        }
    }

    private static IDhApiBlockStateWrapper read(ReadGround read, int x, int y, int z, int above, int below, int fluid) {
        BlockState state = read.rule.blockAt(read.biome, x, y, z, above, below, fluid);
        return state == null ? read.fallback : read.blocks.wrap(state);
    }

    public static String summary() {
        long columns = COLUMNS.sum();
        return String.format(Locale.ROOT, "nether: %d columns, %.1f runs each", columns, RUNS.sum() / (double) Math.max(1, columns));
    }
}
