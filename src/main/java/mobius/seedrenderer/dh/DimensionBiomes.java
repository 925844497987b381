package mobius.seedrenderer.dh;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class DimensionBiomes {
    public DimensionBiomes(BiomeSource source, Climate.Sampler climate) { }
    public static boolean hasModdedBiomes(BiomeSource source) { throw new UnsupportedOperationException("not yet"); }
    public Holder<Biome> at(int x, int z) { throw new UnsupportedOperationException("not yet"); }
}
