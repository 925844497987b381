package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public enum NetherBiomes {
    WASTES, SOUL_SAND_VALLEY, CRIMSON_FOREST, WARPED_FOREST, BASALT_DELTAS;
    public static NetherBiomes at(SeedColumnSampler sampler, int x, int z) { throw new UnsupportedOperationException("not yet"); }
    public static NetherBiomes of(Holder<Biome> biome) { throw new UnsupportedOperationException("not yet"); }
}
