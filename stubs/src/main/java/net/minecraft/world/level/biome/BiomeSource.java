package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft 1.20.1's BiomeSource: which biome is where. */
public abstract class BiomeSource {
    /** getNoiseBiome, at quart (4-block) coordinates. */
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** possibleBiomes */
    public abstract Set<Holder<Biome>> m_207840_();
}
