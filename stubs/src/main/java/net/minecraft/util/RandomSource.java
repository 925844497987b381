package net.minecraft.util;

/** Stand-in for Minecraft 1.20.1's RandomSource: a seeded generator (SplitMix64 steps underneath). */
public interface RandomSource {
    /** create */
    static RandomSource m_216335_(long seed) {
        // Seeds a SplitMix64 generator; Minecraft's create gives a LegacyRandomSource, so the same
        // seed yields different numbers.
        return new Seeded(seed);
    }

    long nextLongBits();

    /** nextInt(bound) */
    default int m_188503_(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        return (int) Math.floorMod(nextLongBits() >>> 1, (long) bound);
    }

    /** nextFloat */
    default float m_188501_() {
        return (nextLongBits() >>> 40) * 0x1.0p-24f;
    }

    /** nextDouble */
    default double m_188500_() {
        return (nextLongBits() >>> 11) * 0x1.0p-53;
    }

    /** nextLong */
    default long m_188505_() {
        return nextLongBits();
    }

    /** nextIntBetweenInclusive */
    default int m_216339_(int min, int max) {
        return min + m_188503_(max - min + 1);
    }

    final class Seeded implements RandomSource {
        private long state;

        Seeded(long seed) {
            this.state = seed;
        }

        @Override
        public long nextLongBits() {
            long z = (state += 0x9E3779B97F4A7C15L);
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }
    }
}
