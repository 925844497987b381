package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Stand-in for Minecraft 1.20.1's SimpleRandomFeatureConfiguration: one of the features, evenly. */
public final class SimpleRandomFeatureConfiguration implements FeatureConfiguration {
    /** features */
    public final HolderSet<PlacedFeature> f_68090_;

    public SimpleRandomFeatureConfiguration(HolderSet<PlacedFeature> features) {
        this.f_68090_ = features;
    }

    @Override
    public JsonObject toJson() {
        // Empty here; the game's codec writes the features list.
        return new JsonObject();
    }
}
