package mobius.seedrenderer.dh;

import java.util.Arrays;

import mobius.seedrenderer.sample.SeedColumnSampler;

/**
 * One worker's view of the nether's solid ground: the runs of a column between its floor and its
 * roof, and the floor features stand on, remembered for the spots asked about again.
 */
public final class NetherGround {
    /** Returned by {@link #floorAt} and {@link #floor} for a column with no dry floor. */
    static final int NONE = Integer.MIN_VALUE;

    final SeedColumnSampler sampler;
    final int minY;
    final int maxY;
    /** Shared by every worker. */
    final NetherFeatures.Complexes complexes;

    private final int[] scratch = new int[2 * NetherColumns.MAX_RUNS];
    private final long[] floorKeys = new long[256];
    private final int[] floors = new int[256];

    public NetherGround(SeedColumnSampler sampler, int minY, int maxY, NetherFeatures.Complexes complexes) {
        this.sampler = sampler;
        this.minY = minY;
        this.maxY = maxY;
        this.complexes = complexes;
        Arrays.fill(floorKeys, Long.MIN_VALUE);
    }

    /**
     * The column's solid runs, lowest first: run i spans runs[2i] to runs[2i + 1], both solid, in
     * world Y. Sampled every {@code step} blocks and each edge found to the block, so a gap or a
     * run thinner than the step can be missed. When the array is full the last run takes the rest.
     */
    int runs(int x, int z, int step, int[] runs) {
        int top = maxY - 1;
        int count = 0;
        boolean solid = sampler.solidAt(x, minY, z);
        int bottom = minY;
        for (int y = minY; y < top; ) {
            int next = Math.min(top, y + step);
            if (sampler.solidAt(x, next, z) != solid) {
                // Bisects to the last block in y's state.
                int same = y;
                int other = next;
                while (other - same > 1) {
                    int mid = (same + other) >>> 1;
                    if (sampler.solidAt(x, mid, z) == solid) {
                        same = mid;
                    } else {
                        other = mid;
                    }
                }
                if (solid) {
                    count = close(runs, count, bottom, same);
                } else {
                    bottom = other;
                }
                solid = !solid;
            }
            y = next;
        }
        return solid ? close(runs, count, bottom, top) : count;
    }

    private static int close(int[] runs, int count, int bottom, int top) {
        if (count == runs.length / 2) {
            runs[2 * count - 1] = top;
            return count;
        }
        runs[2 * count] = bottom;
        runs[2 * count + 1] = top;
        return count + 1;
    }

    /** The lowest run top with open air over it at or above the lava sea, or {@link #NONE}. */
    static int floor(int[] runs, int count, int seaLevel, int maxY) {
        for (int i = 0; i < count; i++) {
            int top = runs[2 * i + 1];
            if (top >= seaLevel - 1 && top < maxY - 1) {
                return top;
            }
        }
        return NONE;
    }

    /** {@link #floor} of the column at this spot, sampled a cell at a time; the last 256 spots are kept. */
    int floorAt(int x, int z) {
        long key = (long) x << 32 | (z & 0xFFFFFFFFL);
        int slot = (int) (key * 0x9E3779B97F4A7C15L >>> 56);
        if (floorKeys[slot] != key) {
            floors[slot] = floor(scratch, runs(x, z, sampler.cellHeight(), scratch), sampler.seaLevel(), maxY);
            floorKeys[slot] = key;
        }
        return floors[slot];
    }
}
