package net.minecraft.world.level.levelgen.synth;

import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft 1.20.1's NormalNoise: octaves of gradient noise, two sets summed, scaled to
 * about [-1, 1].
 */
public final class NormalNoise {
    private final ImprovedNoise[] first;
    private final ImprovedNoise[] second;
    private final double[] amplitudes;
    private final double lowestFrequency;
    private final double valueFactor;

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        int octaves = parameters.amplitudes().size();
        first = new ImprovedNoise[octaves];
        second = new ImprovedNoise[octaves];
        amplitudes = new double[octaves];
        double total = 0;
        for (int i = 0; i < octaves; i++) {
            first[i] = new ImprovedNoise(random);
            second[i] = new ImprovedNoise(random);
            amplitudes[i] = parameters.amplitudes().get(i);
            total += Math.abs(amplitudes[i]) * Math.pow(0.5, i);
        }
        lowestFrequency = Math.pow(2.0, parameters.firstOctave());
        // Scaled by 0.85 over the weighted sum of amplitudes here; the game's factor comes from
        // the span of octaves with nonzero amplitude, and its octaves are seeded differently, so
        // values do not match the game's.
        valueFactor = total == 0 ? 0 : 0.85 / total;
    }

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    /** getValue */
    public double m_75380_(double x, double y, double z) {
        double sum = 0;
        double frequency = lowestFrequency;
        double amplitude = 1;
        for (int i = 0; i < amplitudes.length; i++) {
            if (amplitudes[i] != 0) {
                sum += amplitudes[i] * amplitude * (first[i].noise(x * frequency, y * frequency, z * frequency)
                        + second[i].noise(x * frequency * 1.0181268882175227, y * frequency * 1.0181268882175227,
                        z * frequency * 1.0181268882175227)) * 0.5;
            }
            frequency *= 2;
            amplitude *= 0.5;
        }
        return sum * valueFactor;
    }

    /** The noise's shape: its lowest octave (a power of two) and each octave's weight. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public NoiseParameters(int firstOctave, double... amplitudes) {
            this(firstOctave, java.util.Arrays.stream(amplitudes).boxed().toList());
        }
    }
}
