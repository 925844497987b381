package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Stand-in for Minecraft 1.20.1's WeightedPlacedFeature: a selector entry and its chance. */
public final class WeightedPlacedFeature {
    /** feature */
    public final Holder<PlacedFeature> f_191172_;
    /** chance */
    public final float f_191173_;

    public WeightedPlacedFeature(Holder<PlacedFeature> feature, float chance) {
        this.f_191172_ = feature;
        this.f_191173_ = chance;
    }
}
