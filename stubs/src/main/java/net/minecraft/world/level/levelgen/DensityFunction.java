package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/** Stand-in for Minecraft 1.20.1's DensityFunction: a value at every block, as a tree of nodes. */
public interface DensityFunction {
    /** compute */
    double m_207386_(FunctionContext context);

    /** mapAll: this tree with every node passed through the visitor, children first. */
    DensityFunction m_207456_(Visitor visitor);

    /** minValue */
    double m_207402_();

    /** maxValue */
    double m_207401_();

    /** A block position a density is asked at. */
    interface FunctionContext {
        /** blockX */
        int m_207115_();

        /** blockY */
        int m_207114_();

        /** blockZ */
        int m_207113_();
    }

    /** Fills arrays of samples (the game's chunk filler). */
    interface ContextProvider {
        /** fillAllDirectly */
        void m_207207_(double[] output, DensityFunction function);
    }

    /** Rewrites nodes of a tree. */
    interface Visitor {
        /** apply */
        DensityFunction m_214017_(DensityFunction function);
    }

    /** A noise by its parameters, and its seeded instance once a world's random state wires it. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, NormalNoise noise) {
        public double getValue(double x, double y, double z) {
            return noise == null ? 0.0 : noise.m_75380_(x, y, z);
        }
    }
}
