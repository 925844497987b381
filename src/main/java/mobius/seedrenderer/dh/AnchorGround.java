package mobius.seedrenderer.dh;

import java.util.Arrays;

import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;

/**
 * The ground under a tree's anchor, from the worker's own sampler, so every column a tree covers draws
 * it from the same height. One per worker; anchors are remembered, since a tree is asked for by every
 * column it covers.
 */
public final class AnchorGround implements TreeCover.Ground {
    /** Remembered anchors: one slot per position in a 64 x 64 window, as wide as a section. */
    private static final int WINDOW = 64;
    private static final byte DRY = 0;
    private static final byte TOO_LOW = 1;
    private static final byte SHALLOW = 2;
    private static final byte DEEP = 3;

    private final SeedColumnSampler sampler;
    private final SurfaceBlocks palette;
    private final int minY;
    private final int seaLevel;
    private final long[] keys = new long[WINDOW * WINDOW];
    private final int[] heights = new int[WINDOW * WINDOW];
    private final byte[] kinds = new byte[WINDOW * WINDOW];

    public AnchorGround(SeedColumnSampler sampler, SurfaceBlocks palette, int minY, int seaLevel) {
        this.sampler = sampler;
        this.palette = palette;
        this.minY = minY;
        this.seaLevel = seaLevel;
        Arrays.fill(keys, Long.MIN_VALUE);
    }

    @Override
    public int baseAt(int x, int z, boolean floats) {
        long key = (long) x << 32 | (z & 0xFFFFFFFFL);
        int slot = (x & (WINDOW - 1)) * WINDOW + (z & (WINDOW - 1));
        if (keys[slot] != key) {
            int y = sampler.surfaceHeight(x, z, SampleQuality.STANDARD, 1);
            SurfaceBlocks.Surface surface = palette.surfaceFor(sampler.biome(x, Math.max(y, seaLevel), z));
            // Under water a tree stands only as deep as the biome lets it (mangroves, icebergs).
            kinds[slot] = y + 1 < seaLevel
                ? seaLevel - y <= surface.maxFeatureWaterDepth() ? SHALLOW : DEEP
                : y >= surface.minTreeY() ? DRY : TOO_LOW;
            heights[slot] = y;
            keys[slot] = key;
        }
        byte kind = kinds[slot];
        if (floats) {
            return kind >= SHALLOW ? seaLevel - minY : NONE;
        }
        return kind == DRY ? heights[slot] + 1 - minY : kind == SHALLOW ? seaLevel - minY : NONE;
    }
}
