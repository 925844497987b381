package com.github.xandergos.terraindiffusionmc.world;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

/** Stand-in for the Terrain Diffusion mod's biome source: only its class name matters (the vanilla climate table). */
public class TerrainDiffusionBiomeSource extends MultiNoiseBiomeSource {
    public TerrainDiffusionBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        super(parameters);
    }
}
