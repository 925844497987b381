package mobius.seedrenderer.dh;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * The world's own biome at a column, asked of its biome source through its climate sampler; one per
 * worker thread, since it keeps the last answer.
 */
public final class DimensionBiomes {
    /** Columns are asked at y 64, in quarts. */
    private static final int QUART_Y = 16;

    private final BiomeSource source;
    private final Climate.Sampler climate;
    private Holder<Biome> last;
    private int lastQuartX;
    private int lastQuartZ;

    public DimensionBiomes(BiomeSource source, Climate.Sampler climate) {
        this.source = source;
        this.climate = climate;
    }

    /** Whether the source can place a biome outside the minecraft namespace; keyless biomes count as vanilla. */
    public static boolean hasModdedBiomes(BiomeSource source) {
        for (Holder<Biome> biome : source.m_207840_()) {
            if (biome.m_203543_().map(key -> !"minecraft".equals(key.m_135782_().m_135827_())).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /** The biome at this column; the columns of one quart share the answer. */
    public Holder<Biome> at(int x, int z) {
        int quartX = x >> 2;
        int quartZ = z >> 2;
        if (last == null || quartX != lastQuartX || quartZ != lastQuartZ) {
            last = source.m_203407_(quartX, QUART_Y, quartZ, climate);
            lastQuartX = quartX;
            lastQuartZ = quartZ;
        }
        return last;
    }
}
