/*
 * Rewires the settings' noise nodes to seeded noises, then builds the climate sampler and surface
 * system; noises and random factories are cached per name.
 */
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Stand-in for Minecraft 1.20.1's RandomState: one seed's router (its noises wired to seeded
 * instances), climate sampler, surface system, noises and random factories.
 */
public final class RandomState {
    private final long seed;
    private final Registry<NormalNoise.NoiseParameters> noiseRegistry;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> noises = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, PositionalRandomFactory> randoms = new ConcurrentHashMap<>();
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final SurfaceSystem surfaceSystem;

    public RandomState(NoiseGeneratorSettings settings, Registry<NormalNoise.NoiseParameters> noiseRegistry, long seed) {
        this.seed = seed;
        this.noiseRegistry = noiseRegistry;
        this.router = settings.noiseRouter().m_224412_(this::wire);
        this.sampler = new Climate.Sampler(router.f_209384_(), router.f_224392_(), router.f_209386_(),
                router.f_209387_(), router.f_209388_(), router.f_209389_(), settings.f_224370_());
        this.surfaceSystem = new SurfaceSystem(seed);
    }

    /** Gives each noise node its seeded noise, and the End's islands the seed. */
    private DensityFunction wire(DensityFunction node) {
        if (node instanceof DensityFunctions.Noise noise && noise.noise().noise() == null) {
            Holder<NormalNoise.NoiseParameters> data = noise.noise().noiseData();
            return new DensityFunctions.Noise(new DensityFunction.NoiseHolder(data,
                    m_224560_(data.m_203543_().orElseThrow())), noise.xzScale(), noise.yScale());
        }
        if (node instanceof DensityFunctions.EndIslandDensityFunction) {
            return new DensityFunctions.EndIslandDensityFunction(seed);
        }
        return node;
    }

    /** router */
    public NoiseRouter m_224578_() {
        return router;
    }

    /** sampler */
    public Climate.Sampler m_224579_() {
        return sampler;
    }

    /** surfaceSystem */
    public SurfaceSystem m_224580_() {
        return surfaceSystem;
    }

    /** getOrCreateNoise: throws for a noise the registry does not hold. */
    public NormalNoise m_224560_(ResourceKey<NormalNoise.NoiseParameters> key) {
        return noises.computeIfAbsent(key, k -> {
            NormalNoise.NoiseParameters parameters = noiseRegistry.m_7745_(k.m_135782_());
            if (parameters == null) {
                throw new IllegalStateException("Missing noise " + k.m_135782_());
            }
            // Noise seeds come from the key's string hash rather than the game's positional
            // random, so one seed gives different terrain from the game's.
            return NormalNoise.create(RandomSource.m_216335_(seed ^ k.m_135782_().toString().hashCode() * 0x9E3779B97F4A7C15L),
                    parameters);
        });
    }

    /** getOrCreateRandomFactory */
    public PositionalRandomFactory m_224565_(ResourceLocation name) {
        return randoms.computeIfAbsent(name, n -> new PositionalRandomFactory(seed ^ n.toString().hashCode()));
    }
}
