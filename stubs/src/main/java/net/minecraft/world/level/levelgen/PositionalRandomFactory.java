package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1's PositionalRandomFactory: a random source per block, from a seed. */
public final class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) {
        this.seed = seed;
    }

    /** at */
    public RandomSource m_213715_(int x, int y, int z) {
        long hash = (long) x * 3129871L ^ (long) z * 116129781L ^ (long) y;
        hash = hash * hash * 42317861L + hash * 11L;
        return RandomSource.m_216335_((hash >> 16) ^ seed);
    }
}
