package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1's PerlinSimplexNoise: a 2D noise of a few octaves. */
public final class PerlinSimplexNoise {
    private final ImprovedNoise[] octaves;

    public PerlinSimplexNoise(RandomSource random, int octaveCount) {
        octaves = new ImprovedNoise[octaveCount];
        for (int i = 0; i < octaveCount; i++) {
            octaves[i] = new ImprovedNoise(random);
        }
    }

    /** getValue(x, z, useNoiseOffsets) */
    public double m_75449_(double x, double z, boolean useNoiseOffsets) {
        double sum = 0;
        double frequency = 1;
        double amplitude = 1;
        for (ImprovedNoise octave : octaves) {
            // Gradient noise at a y of 13 or 0 here; the game's uses 2D simplex noise with each
            // octave's own offsets.
            sum += octave.noise(x * frequency, useNoiseOffsets ? 13.0 : 0.0, z * frequency) * amplitude;
            frequency *= 0.5;
            amplitude *= 2;
        }
        return sum / (amplitude - 1);
    }
}
