package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.WeightedPlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Stand-in for Minecraft 1.20.1's RandomFeatureConfiguration: entries tried in turn, then a default. */
public final class RandomFeatureConfiguration implements FeatureConfiguration {
    /** features */
    public final List<WeightedPlacedFeature> f_67882_;
    /** defaultFeature */
    public final Holder<PlacedFeature> f_67883_;

    public RandomFeatureConfiguration(List<WeightedPlacedFeature> features, Holder<PlacedFeature> defaultFeature) {
        this.f_67882_ = features;
        this.f_67883_ = defaultFeature;
    }

    @Override
    public JsonObject toJson() {
        // Gives an empty object here; the game's codec writes the entries and the default feature.
        return new JsonObject();
    }
}
