/*
 * Holds a world's generation settings under registry keys, without the game's aquifer, ore vein,
 * mob generation and legacy random flags.
 */
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft 1.20.1's NoiseGeneratorSettings: the noise settings, default block and fluid,
 * the unseeded router, the surface rule, the spawn target and the sea level.
 */
public record NoiseGeneratorSettings(NoiseSettings f_64439_, BlockState defaultBlock, BlockState defaultFluid,
                                     NoiseRouter noiseRouter, SurfaceRules.RuleSource f_188871_,
                                     List<Climate.ParameterPoint> f_224370_, int f_64444_) {
    public static final ResourceKey<Registry<NoiseGeneratorSettings>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "worldgen/noise_settings"));
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = key("overworld");
    /** AMPLIFIED */
    public static final ResourceKey<NoiseGeneratorSettings> f_64433_ = key("amplified");
    public static final ResourceKey<NoiseGeneratorSettings> NETHER = key("nether");
    public static final ResourceKey<NoiseGeneratorSettings> END = key("end");

    private static ResourceKey<NoiseGeneratorSettings> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
