/*
 * Computes surface depth, secondary depth and band offsets from noises seeded here, not taken from
 * RandomState as the game's are.
 */
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Stand-in for Minecraft 1.20.1's SurfaceSystem: the surface depth and secondary depth of a column, and
 * the badlands clay bands, all from the seed.
 */
public final class SurfaceSystem {
    private static final int BAND_COUNT = 192;

    private final NormalNoise surfaceNoise;
    private final NormalNoise secondaryNoise;
    private final NormalNoise bandOffsetNoise;
    private final PositionalRandomFactory random;
    private final BlockState[] bands;

    public SurfaceSystem(long seed) {
        RandomSource source = RandomSource.m_216335_(seed ^ 0x5EED5EEDL);
        surfaceNoise = NormalNoise.create(source, new NormalNoise.NoiseParameters(-6, 1.0, 1.0, 1.0));
        secondaryNoise = NormalNoise.create(source, new NormalNoise.NoiseParameters(-6, 1.0, 1.0, 0.0, 1.0));
        bandOffsetNoise = NormalNoise.create(source, new NormalNoise.NoiseParameters(-8, 1.0));
        random = new PositionalRandomFactory(source.m_188505_());
        bands = makeBands(RandomSource.m_216335_(source.m_188505_()));
    }

    private static BlockState[] makeBands(RandomSource random) {
        BlockState[] bands = new BlockState[BAND_COUNT];
        java.util.Arrays.fill(bands, Blocks.f_50352_.m_49966_());
        for (int i = 0; i < BAND_COUNT; i++) {
            i += random.m_188503_(5) + 1;
            if (i < BAND_COUNT) {
                bands[i] = Blocks.f_50288_.m_49966_();
            }
        }
        BlockState[] stripes = {Blocks.YELLOW_TERRACOTTA.m_49966_(), Blocks.BROWN_TERRACOTTA.m_49966_(),
                Blocks.RED_TERRACOTTA.m_49966_(), Blocks.f_50287_.m_49966_(), Blocks.LIGHT_GRAY_TERRACOTTA.m_49966_()};
        // The game lays 6 to 15 stripes per colour and rims white ones with light gray, so these
        // bands differ.
        for (BlockState stripe : stripes) {
            int count = random.m_188503_(4) + 2;
            for (int n = 0; n < count; n++) {
                int start = random.m_188503_(BAND_COUNT);
                int width = random.m_188503_(3) + 1;
                for (int i = start; i < Math.min(BAND_COUNT, start + width); i++) {
                    bands[i] = stripe;
                }
            }
        }
        return bands;
    }

    /** getSurfaceDepth: how many blocks the surface reaches down, about 3 to 6. */
    public int m_189927_(int x, int z) {
        double noise = surfaceNoise.m_75380_(x, 0.0, z);
        return (int) (noise * 2.75 + 3.0 + random.m_213715_(x, 0, z).m_188500_() * 0.25);
    }

    /** getSurfaceSecondary: a second noise in [-1, 1]. */
    public double m_202189_(int x, int z) {
        return secondaryNoise.m_75380_(x, 0.0, z);
    }

    /** getBand: the clay band at this height, its bands shifted a little from place to place. */
    public BlockState m_189930_(int x, int y, int z) {
        int offset = (int) Math.round(bandOffsetNoise.m_75380_(x, 0.0, z) * 4.0);
        return bands[Math.floorMod(y + offset + BAND_COUNT, BAND_COUNT)];
    }
}
