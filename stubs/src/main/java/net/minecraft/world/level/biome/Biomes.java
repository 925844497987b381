package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1's Biomes: the vanilla biome keys. */
public final class Biomes {
    /** THE_VOID */
    public static final ResourceKey<Biome> f_48173_ = key("the_void");
    /** PLAINS */
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    /** SUNFLOWER_PLAINS */
    public static final ResourceKey<Biome> f_48176_ = key("sunflower_plains");
    /** SNOWY_PLAINS */
    public static final ResourceKey<Biome> f_186761_ = key("snowy_plains");
    /** ICE_SPIKES */
    public static final ResourceKey<Biome> f_48182_ = key("ice_spikes");
    /** DESERT */
    public static final ResourceKey<Biome> f_48203_ = key("desert");
    /** SWAMP */
    public static final ResourceKey<Biome> f_48207_ = key("swamp");
    /** MANGROVE_SWAMP */
    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");
    /** FOREST */
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    /** FLOWER_FOREST */
    public static final ResourceKey<Biome> f_48179_ = key("flower_forest");
    /** BIRCH_FOREST */
    public static final ResourceKey<Biome> f_48149_ = key("birch_forest");
    /** DARK_FOREST */
    public static final ResourceKey<Biome> f_48151_ = key("dark_forest");
    /** OLD_GROWTH_BIRCH_FOREST */
    public static final ResourceKey<Biome> f_186762_ = key("old_growth_birch_forest");
    /** OLD_GROWTH_PINE_TAIGA */
    public static final ResourceKey<Biome> f_186763_ = key("old_growth_pine_taiga");
    /** OLD_GROWTH_SPRUCE_TAIGA */
    public static final ResourceKey<Biome> f_186764_ = key("old_growth_spruce_taiga");
    /** TAIGA */
    public static final ResourceKey<Biome> f_48206_ = key("taiga");
    /** SNOWY_TAIGA */
    public static final ResourceKey<Biome> f_48152_ = key("snowy_taiga");
    /** SAVANNA */
    public static final ResourceKey<Biome> f_48157_ = key("savanna");
    /** SAVANNA_PLATEAU */
    public static final ResourceKey<Biome> f_48158_ = key("savanna_plateau");
    /** WINDSWEPT_HILLS */
    public static final ResourceKey<Biome> f_186765_ = key("windswept_hills");
    /** WINDSWEPT_GRAVELLY_HILLS */
    public static final ResourceKey<Biome> f_186766_ = key("windswept_gravelly_hills");
    /** WINDSWEPT_FOREST */
    public static final ResourceKey<Biome> f_186767_ = key("windswept_forest");
    /** WINDSWEPT_SAVANNA */
    public static final ResourceKey<Biome> f_186768_ = key("windswept_savanna");
    /** JUNGLE */
    public static final ResourceKey<Biome> f_48222_ = key("jungle");
    /** SPARSE_JUNGLE */
    public static final ResourceKey<Biome> f_186769_ = key("sparse_jungle");
    /** BAMBOO_JUNGLE */
    public static final ResourceKey<Biome> f_48197_ = key("bamboo_jungle");
    /** BADLANDS */
    public static final ResourceKey<Biome> f_48159_ = key("badlands");
    /** ERODED_BADLANDS */
    public static final ResourceKey<Biome> f_48194_ = key("eroded_badlands");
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
    /** RIVER */
    public static final ResourceKey<Biome> f_48208_ = key("river");
    /** FROZEN_RIVER */
    public static final ResourceKey<Biome> f_48212_ = key("frozen_river");
    /** BEACH */
    public static final ResourceKey<Biome> f_48217_ = key("beach");
    /** SNOWY_BEACH */
    public static final ResourceKey<Biome> f_48148_ = key("snowy_beach");
    /** STONY_SHORE */
    public static final ResourceKey<Biome> f_186760_ = key("stony_shore");
    /** WARM_OCEAN */
    public static final ResourceKey<Biome> f_48166_ = key("warm_ocean");
    /** LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48167_ = key("lukewarm_ocean");
    /** DEEP_LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48170_ = key("deep_lukewarm_ocean");
    /** OCEAN */
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    /** DEEP_OCEAN */
    public static final ResourceKey<Biome> f_48225_ = key("deep_ocean");
    /** COLD_OCEAN */
    public static final ResourceKey<Biome> f_48168_ = key("cold_ocean");
    /** DEEP_COLD_OCEAN */
    public static final ResourceKey<Biome> f_48171_ = key("deep_cold_ocean");
    /** FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48211_ = key("frozen_ocean");
    /** DEEP_FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48172_ = key("deep_frozen_ocean");
    /** MUSHROOM_FIELDS */
    public static final ResourceKey<Biome> f_48215_ = key("mushroom_fields");
    /** DRIPSTONE_CAVES */
    public static final ResourceKey<Biome> f_151784_ = key("dripstone_caves");
    /** LUSH_CAVES */
    public static final ResourceKey<Biome> f_151785_ = key("lush_caves");
    /** DEEP_DARK */
    public static final ResourceKey<Biome> f_220594_ = key("deep_dark");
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
    /** END_HIGHLANDS */
    public static final ResourceKey<Biome> f_48164_ = key("end_highlands");
    /** END_MIDLANDS */
    public static final ResourceKey<Biome> f_48163_ = key("end_midlands");
    /** SMALL_END_ISLANDS */
    public static final ResourceKey<Biome> f_48162_ = key("small_end_islands");
    /** END_BARRENS */
    public static final ResourceKey<Biome> f_48165_ = key("end_barrens");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
