package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Stand-in for Minecraft 1.20.1's BiomeGenerationSettings: the placed features of each step. */
public final class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());

    /**
     * Holds no carvers or flower features, unlike the real class.
     */
    private final List<HolderSet<PlacedFeature>> features;

    public BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = List.copyOf(features);
    }

    /** features */
    public List<HolderSet<PlacedFeature>> m_47818_() {
        return features;
    }
}
