package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.PerlinSimplexNoise;

/** Stand-in for Minecraft 1.20.1's Biome: its climate, and what it grows. */
public final class Biome {
    /** BIOME_INFO_NOISE */
    public static final PerlinSimplexNoise f_47433_ = new PerlinSimplexNoise(RandomSource.m_216335_(2345L), 1);

    private final float temperature;
    private final boolean hasPrecipitation;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float temperature, boolean hasPrecipitation, BiomeGenerationSettings generationSettings) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
        this.generationSettings = generationSettings;
    }

    /** getGenerationSettings */
    public BiomeGenerationSettings m_47536_() {
        return generationSettings;
    }

    /** The temperature at a position: it falls above y 80, by 0.05 every 40 blocks. */
    public float temperatureAt(BlockPos pos) {
        return pos.m_123342_() > 80 ? temperature - (pos.m_123342_() - 80) * 0.05F / 40.0F : temperature;
    }

    /** coldEnoughToSnow */
    public boolean m_198904_(BlockPos pos) {
        return hasPrecipitation && temperatureAt(pos) < 0.15F;
    }
}
