package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/** The five vanilla nether regions, each at its climate point in temperature and humidity. */
public enum NetherBiomes {
    WASTES(Biomes.f_48209_, 0, 0, 0),
    SOUL_SAND_VALLEY(Biomes.f_48199_, 0, -0.5, 0),
    CRIMSON_FOREST(Biomes.f_48200_, 0.4, 0, 0),
    WARPED_FOREST(Biomes.f_48201_, 0, 0.5, 0.375),
    BASALT_DELTAS(Biomes.f_48175_, -0.5, 0, 0.175);

    private static final NetherBiomes[] ALL = values();

    private final ResourceKey<Biome> key;
    private final double temperature;
    private final double humidity;
    /** Counts as a further distance to the point, as the game's climate fitness adds it. */
    private final double offset;

    NetherBiomes(ResourceKey<Biome> key, double temperature, double humidity, double offset) {
        this.key = key;
        this.temperature = temperature;
        this.humidity = humidity;
        this.offset = offset;
    }

    /** The region whose point lies nearest to the column's climate; on a tie the one listed first. */
    public static NetherBiomes at(SeedColumnSampler sampler, int x, int z) {
        double temperature = sampler.netherTemperature(x, z);
        double humidity = sampler.netherHumidity(x, z);
        NetherBiomes nearest = WASTES;
        double best = Double.MAX_VALUE;
        for (NetherBiomes region : ALL) {
            double t = temperature - region.temperature;
            double h = humidity - region.humidity;
            double fitness = t * t + h * h + region.offset * region.offset;
            if (fitness < best) {
                best = fitness;
                nearest = region;
            }
        }
        return nearest;
    }

    /** The vanilla region of this biome, or null for a biome a mod adds. */
    public static NetherBiomes of(Holder<Biome> biome) {
        for (NetherBiomes region : ALL) {
            if (biome.m_203565_(region.key)) {
                return region;
            }
        }
        return null;
    }
}
