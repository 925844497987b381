/*
 * Only some of the vanilla biome keys are declared here, while the real Biomes class names every
 * vanilla biome; other keys have to be built with ResourceKey.m_135785_ and the biome registry
 * key.
 */
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1's Biomes: the vanilla biome keys the mod names. */
public final class Biomes {
    /** PLAINS */
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    /** SNOWY_PLAINS */
    public static final ResourceKey<Biome> f_186761_ = key("snowy_plains");
    /** DESERT */
    public static final ResourceKey<Biome> f_48203_ = key("desert");
    /** SWAMP */
    public static final ResourceKey<Biome> f_48207_ = key("swamp");
    /** TAIGA */
    public static final ResourceKey<Biome> f_48206_ = key("taiga");
    /** SNOWY_TAIGA */
    public static final ResourceKey<Biome> f_48152_ = key("snowy_taiga");
    /** SAVANNA */
    public static final ResourceKey<Biome> f_48157_ = key("savanna");
    /** JUNGLE */
    public static final ResourceKey<Biome> f_48222_ = key("jungle");
    /** BAMBOO_JUNGLE */
    public static final ResourceKey<Biome> f_48197_ = key("bamboo_jungle");
    /** BADLANDS */
    public static final ResourceKey<Biome> f_48159_ = key("badlands");
    /** WOODED_BADLANDS */
    public static final ResourceKey<Biome> f_186753_ = key("wooded_badlands");
    /** MEADOW */
    public static final ResourceKey<Biome> f_186754_ = key("meadow");
    /** CHERRY_GROVE */
    public static final ResourceKey<Biome> f_271432_ = key("cherry_grove");
    /** GROVE */
    public static final ResourceKey<Biome> f_186755_ = key("grove");
    /** SNOWY_SLOPES */
    public static final ResourceKey<Biome> f_186756_ = key("snowy_slopes");
    /** FROZEN_PEAKS */
    public static final ResourceKey<Biome> f_186757_ = key("frozen_peaks");
    /** JAGGED_PEAKS */
    public static final ResourceKey<Biome> f_186758_ = key("jagged_peaks");
    /** STONY_PEAKS */
    public static final ResourceKey<Biome> f_186759_ = key("stony_peaks");
    /** BEACH */
    public static final ResourceKey<Biome> f_48217_ = key("beach");
    /** NETHER_WASTES */
    public static final ResourceKey<Biome> f_48209_ = key("nether_wastes");
    /** WARPED_FOREST */
    public static final ResourceKey<Biome> f_48201_ = key("warped_forest");
    /** CRIMSON_FOREST */
    public static final ResourceKey<Biome> f_48200_ = key("crimson_forest");
    /** SOUL_SAND_VALLEY */
    public static final ResourceKey<Biome> f_48199_ = key("soul_sand_valley");
    /** BASALT_DELTAS */
    public static final ResourceKey<Biome> f_48175_ = key("basalt_deltas");
    /** THE_END */
    public static final ResourceKey<Biome> f_48210_ = key("the_end");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
