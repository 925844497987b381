package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;

/** Stand-in for Minecraft 1.20.1's FeatureConfiguration: a feature's settings, encodable to JSON. */
public interface FeatureConfiguration {
    JsonObject toJson();
}
