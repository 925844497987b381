package net.minecraft.data.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Stand-in world content for Minecraft 1.20.1's biomes and biome sources: not the game's own data. Each
 * biome has a temperature and grows nothing; the overworld and nether pick them by climate, the End
 * by distance and the islands field.
 */
public final class StandInBiomes {
    /** Climate axes of a box: temperature, humidity, continentalness, erosion, weirdness, and the offset. */
    private static final int T = 0, H = 2, C = 4, E = 6, W = 8, OFFSET = 10;
    /** Temperature bands (frozen, cold, temperate, warm, hot) and continentalness bands of the table. */
    private static final double FROZEN = -0.45, COLD = -0.15, WARM = 0.2, HOT = 0.55;
    private static final double DEEP = -0.45, COAST = -0.16, INLAND = -0.07;

    private StandInBiomes() {
    }

    /** Registers every biome the stand-in worlds use; the snowy ones are below 0.15, the dry ones never rain. */
    public static void register(Registry<Biome> r) {
        put(r, 0.8F, true, "plains", "beach", "swamp", "mangrove_swamp", "mushroom_fields");
        put(r, 0.7F, true, "forest", "dark_forest");
        put(r, 0.6F, true, "birch_forest");
        put(r, 0.5F, true, "cherry_grove", "ocean", "deep_ocean", "warm_ocean", "river");
        put(r, 0.25F, true, "taiga");
        put(r, 0.2F, true, "stony_shore");
        put(r, 0.95F, true, "jungle");
        put(r, 1.0F, true, "stony_peaks");
        put(r, 0.0F, true, "snowy_plains", "ice_spikes", "frozen_ocean");
        put(r, 0.05F, true, "snowy_beach");
        put(r, -0.5F, true, "snowy_taiga");
        put(r, -0.7F, true, "jagged_peaks");
        put(r, 2.0F, false, "savanna", "desert", "badlands", "nether_wastes", "soul_sand_valley",
                "crimson_forest", "warped_forest", "basalt_deltas");
        put(r, 0.5F, false, "the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens");
    }

    private static void put(Registry<Biome> r, float temperature, boolean rain, String... names) {
        for (String name : names) {
            r.register(key(name), new Biome(temperature, rain, BiomeGenerationSettings.EMPTY));
        }
    }

    /** A vanilla biome's key, by name: the same (interned) key as in Biomes. */
    public static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }

    /**
     * The overworld's climate table. Oceans sit at low continentalness, beaches and shores at the coast,
     * rivers where the ridges cross zero, peaks inland at low erosion, swamps at high erosion; temperature
     * and humidity pick the rest. Where several boxes hold the target, the first listed wins.
     */
    public static Climate.ParameterList<Holder<Biome>> overworld(Registry<Biome> r) {
        List<Climate.ParameterList.Entry<Holder<Biome>>> out = new ArrayList<>();
        put(out, r, "mushroom_fields", C, -10, -0.65, E, 0.35, 10);
        put(out, r, "frozen_ocean", T, -10, FROZEN, C, -10, COAST);
        put(out, r, "deep_ocean", C, -10, DEEP);
        put(out, r, "warm_ocean", T, HOT, 10, C, -10, COAST);
        put(out, r, "ocean", C, -10, COAST);
        put(out, r, "stony_shore", C, -10, INLAND, E, -10, -0.35);
        put(out, r, "snowy_beach", C, -10, INLAND, T, -10, FROZEN);
        put(out, r, "beach", C, -10, INLAND);
        put(out, r, "river", W, -0.04, 0.04);
        put(out, r, "jagged_peaks", C, 0.05, 10, E, -10, -0.5, T, -10, COLD);
        put(out, r, "stony_peaks", C, 0.05, 10, E, -10, -0.5);
        put(out, r, "mangrove_swamp", C, INLAND, 0.4, E, 0.45, 10, H, -0.1, 10, T, WARM, 10);
        put(out, r, "swamp", C, INLAND, 0.4, E, 0.45, 10, H, -0.1, 10, T, COLD, WARM);
        put(out, r, "cherry_grove", C, 0.05, 10, E, -0.5, -0.3, T, COLD, WARM, H, -10, 0.1);
        put(out, r, "ice_spikes", T, -10, FROZEN, H, -10, 0.1, W, 0.35, 10);
        put(out, r, "snowy_plains", T, -10, FROZEN, H, -10, 0.1);
        put(out, r, "snowy_taiga", T, -10, FROZEN);
        put(out, r, "plains", T, FROZEN, COLD, H, -10, -0.1);
        put(out, r, "taiga", T, FROZEN, COLD);
        put(out, r, "plains", T, COLD, WARM, H, -10, -0.2);
        put(out, r, "forest", T, COLD, WARM, H, -0.2, 0.05);
        put(out, r, "birch_forest", T, COLD, WARM, H, 0.05, 0.25);
        put(out, r, "dark_forest", T, COLD, WARM);
        put(out, r, "savanna", T, WARM, HOT, H, -10, -0.1);
        put(out, r, "forest", T, WARM, HOT, H, -0.1, 0.15);
        put(out, r, "jungle", T, WARM, HOT);
        put(out, r, "desert", T, HOT, 10, H, -10, 0.0);
        put(out, r, "badlands", T, HOT, 10, H, 0.0, 0.3);
        put(out, r, "jungle", T, HOT, 10);
        return new Climate.ParameterList<>(out);
    }

    /** The nether's five biomes, as temperature/humidity points (the rest of the climate spans everything). */
    public static Climate.ParameterList<Holder<Biome>> nether(Registry<Biome> r) {
        List<Climate.ParameterList.Entry<Holder<Biome>>> out = new ArrayList<>();
        put(out, r, "nether_wastes", T, 0, 0, H, 0, 0);
        put(out, r, "soul_sand_valley", T, 0, 0, H, -0.5, -0.5);
        put(out, r, "crimson_forest", T, 0.4, 0.4, H, 0, 0);
        put(out, r, "warped_forest", T, 0, 0, H, 0.5, 0.5, OFFSET, 0.375, 0.375);
        put(out, r, "basalt_deltas", T, -0.5, -0.5, H, 0, 0, OFFSET, 0.175, 0.175);
        return new Climate.ParameterList<>(out);
    }

    /** Adds a climate box for the biome: (axis, min, max) triples narrow its spans from everything. */
    private static void put(List<Climate.ParameterList.Entry<Holder<Biome>>> out, Registry<Biome> r, String biome,
                            double... spans) {
        double[] v = {-10, 10, -10, 10, -10, 10, -10, 10, -10, 10, 0, 0};
        for (int i = 0; i < spans.length; i += 3) {
            v[(int) spans[i]] = spans[i + 1];
            v[(int) spans[i] + 1] = spans[i + 2];
        }
        out.add(new Climate.ParameterList.Entry<>(new Climate.ParameterPoint(Climate.Parameter.span(v[0], v[1]),
                Climate.Parameter.span(v[2], v[3]), Climate.Parameter.span(v[4], v[5]),
                Climate.Parameter.span(v[6], v[7]), Climate.Parameter.span(-10, 10),
                Climate.Parameter.span(v[8], v[9]), Climate.quantize(v[10])), r.m_255043_(key(biome))));
    }

    /**
     * The End's biome source: the_end within 1024 blocks of the origin, elsewhere by the islands field
     * (read from the erosion slot): highlands on island cores, midlands on their slopes, barrens at their
     * edges, small islands over the void.
     */
    public static final class EndBiomeSource extends BiomeSource {
        /** the_end, end_highlands, end_midlands, small_end_islands, end_barrens. */
        private final List<Holder<Biome>> biomes = new ArrayList<>();

        public EndBiomeSource(Registry<Biome> r) {
            for (String name : List.of("the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens")) {
                biomes.add(r.m_255043_(key(name)));
            }
        }

        @Override
        public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
            if ((long) quartX * quartX + (long) quartZ * quartZ <= 256L * 256L) {
                return biomes.get(0);
            }
            double field = sampler.m_183445_(quartX, quartY, quartZ).erosion() / 10000.0;
            return biomes.get(field > 0.25 ? 1 : field >= -0.0625 ? 2 : field < -0.21875 ? 3 : 4);
        }

        @Override
        public Set<Holder<Biome>> m_207840_() {
            return new LinkedHashSet<>(biomes);
        }
    }
}
