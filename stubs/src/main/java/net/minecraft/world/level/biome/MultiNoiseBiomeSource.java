package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft 1.20.1's MultiNoiseBiomeSource: the biome whose climate point is nearest. */
public class MultiNoiseBiomeSource extends BiomeSource {
    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return parameters.findValue(sampler.m_183445_(quartX, quartY, quartZ));
    }

    @Override
    public Set<Holder<Biome>> m_207840_() {
        // Builds a new mutable set each call; the real BiomeSource caches an immutable one.
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (Climate.ParameterList.Entry<Holder<Biome>> entry : parameters.values()) {
            biomes.add(entry.value());
        }
        return biomes;
    }
}
