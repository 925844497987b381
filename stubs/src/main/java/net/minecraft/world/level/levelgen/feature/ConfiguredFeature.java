package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Stand-in for Minecraft 1.20.1's ConfiguredFeature: a feature type with its settings. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_) {
    /** DIRECT_CODEC (encoding only): {@code {"type": feature id, "config": settings}}. */
    public static final Codec<ConfiguredFeature<?, ?>> f_65373_ = Codec.of(ConfiguredFeature::encode,
            json -> DataResult.error("Reading configured features is not modelled"));

    /** place */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return f_65377_.place(f_65378_, level, generator, random, origin);
    }

    /**
     * Only encoding works in this stub: the codec's decode side always gives an error, unlike the
     * game's direct codec, which also reads configured features back.
     */
    private static DataResult<com.google.gson.JsonElement> encode(ConfiguredFeature<?, ?> feature) {
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(BuiltInRegistries.f_256810_.m_7981_(feature.f_65377_())));
        json.add("config", feature.f_65378_().toJson());
        return DataResult.success(json);
    }
}
