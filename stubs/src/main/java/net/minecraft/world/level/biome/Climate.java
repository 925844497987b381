package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;

/** Stand-in for Minecraft 1.20.1's Climate: climate points, parameter ranges and the sampler. */
public final class Climate {
    private static final float QUANTIZATION = 10000.0F;

    private Climate() {
    }

    public static long quantize(double value) {
        return (long) (value * QUANTIZATION);
    }

    /** A range of one climate parameter. */
    public record Parameter(long min, long max) {
        public static Parameter span(double min, double max) {
            return new Parameter(quantize(min), quantize(max));
        }

        public static Parameter point(double value) {
            return span(value, value);
        }

        long distance(long target) {
            return target > max ? target - max : target < min ? min - target : 0;
        }
    }

    /** Where a biome sits in climate space. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
        long fitness(TargetPoint target) {
            return square(temperature.distance(target.temperature())) + square(humidity.distance(target.humidity()))
                    + square(continentalness.distance(target.continentalness()))
                    + square(erosion.distance(target.erosion())) + square(depth.distance(target.depth()))
                    + square(weirdness.distance(target.weirdness())) + square(offset);
        }

        private static long square(long v) {
            return v * v;
        }
    }

    /** The climate at one place. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
    }

    /** Climate points, each with its value; the nearest point to a target wins. */
    public record ParameterList<T>(List<Entry<T>> values) {
        /**
         * Scans every entry in list order and returns null for an empty list, whereas the game's
         * ParameterList builds an R-tree search index and throws when given no values.
         */
        public T findValue(TargetPoint target) {
            T best = null;
            long bestFitness = Long.MAX_VALUE;
            for (Entry<T> entry : values) {
                long fitness = entry.point().fitness(target);
                if (fitness < bestFitness) {
                    bestFitness = fitness;
                    best = entry.value();
                }
            }
            return best;
        }

        public record Entry<T>(ParameterPoint point, T value) {
        }
    }

    /** Samples the six climate fields of a world's router. */
    public static final class Sampler {
        private final DensityFunction temperature;
        private final DensityFunction humidity;
        private final DensityFunction continentalness;
        private final DensityFunction erosion;
        private final DensityFunction depth;
        private final DensityFunction weirdness;

        public Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                       DensityFunction erosion, DensityFunction depth, DensityFunction weirdness,
                       List<ParameterPoint> spawnTarget) {
            // The spawnTarget argument is ignored and never stored here; the game's Sampler keeps
            // that list and uses it to search for spawn positions.
            this.temperature = temperature;
            this.humidity = humidity;
            this.continentalness = continentalness;
            this.erosion = erosion;
            this.depth = depth;
            this.weirdness = weirdness;
        }

        /** sample, at quart (4-block) coordinates. */
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) {
            Point at = new Point(quartX << 2, quartY << 2, quartZ << 2);
            // Each sample is quantized straight from its double value; the game narrows each one
            // to float before quantizing.
            return new TargetPoint(quantize(temperature.m_207386_(at)), quantize(humidity.m_207386_(at)),
                    quantize(continentalness.m_207386_(at)), quantize(erosion.m_207386_(at)),
                    quantize(depth.m_207386_(at)), quantize(weirdness.m_207386_(at)));
        }
    }

    private record Point(int m_207115_, int m_207114_, int m_207113_) implements DensityFunction.FunctionContext {
    }
}
