package net.minecraft.data.worldgen;

import java.util.Arrays;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import static net.minecraft.world.level.levelgen.DensityFunctions.*;

/**
 * Stand-in world content for Minecraft 1.20.1's noises and noise routers: not the game's own data, but a
 * small height model of the same shape (climate fields, a smooth height, 3D jaggedness, caves) built
 * from DensityFunctions nodes over a few seeded noises.
 */
public final class StandInRouters {
    private StandInRouters() {
    }

    /** A noise's key, by name; "surface" is the one the surface rules read. */
    public static ResourceKey<NormalNoise.NoiseParameters> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256865_, new ResourceLocation("minecraft", name));
    }

    /** Fills the NOISE registry with the noises the routers and surface rules read. */
    public static void registerNoises(Registry<NormalNoise.NoiseParameters> noises) {
        String[] names = {"temperature", "vegetation", "continentalness", "erosion", "ridge", "jagged", "cave_cheese",
            "surface", "nether_caverns"};
        double[][] octaves = {{-9, 1, 1, 0.5}, {-9, 1, 1, 0.5}, {-9, 1, 1, 1, 0.5, 0.5}, {-9, 1, 1, 0.5},
            {-9, 1, 1, 1, 0.5}, {-6, 1, 1, 0.5}, {-6, 1, 0.5, 0.25}, {-5, 1, 1}, {-5, 1, 1, 0.5}};
        for (int i = 0; i < names.length; i++) {
            noises.register(key(names[i]), new NormalNoise.NoiseParameters((int) octaves[i][0],
                    Arrays.stream(octaves[i], 1, octaves[i].length).boxed().toList()));
        }
    }

    /** Names router fields in the DENSITY_FUNCTION registry, at vanilla-style paths. */
    public static void registerDensityFunctions(Registry<DensityFunction> registry, NoiseRouter overworld,
                                                NoiseRouter amplified, NoiseRouter nether, NoiseRouter end) {
        String[] paths = {"overworld/continents", "overworld/erosion", "overworld/ridges", "overworld/depth",
            "overworld/final_density", "overworld_amplified/depth", "overworld_amplified/final_density",
            "nether/final_density", "end/final_density"};
        DensityFunction[] values = {overworld.f_209386_(), overworld.f_209387_(), overworld.f_209389_(),
            overworld.f_209388_(), overworld.f_209391_(), amplified.f_209388_(), amplified.f_209391_(),
            nether.f_209391_(), end.f_209391_()};
        for (int i = 0; i < paths.length; i++) {
            registry.register(new ResourceLocation("minecraft", paths[i]), values[i]);
        }
    }

    /**
     * The overworld: a surface height in blocks from continentalness (ocean floor, coast, inland rise),
     * erosion and ridges (hills, mountains), with rivers cut where the ridges cross zero. Density is
     * (height - y) / blocksPerUnit, plus 3D jaggedness; caves are a second noise, biased by depth.
     */
    public static NoiseRouter overworld(Registry<NormalNoise.NoiseParameters> noises, boolean amplified) {
        double relief = amplified ? 1.5 : 1.0;
        double blocksPerUnit = amplified ? 48.0 : 32.0;
        DensityFunction temperature = flatCache(scale(3.6, n(noises, "temperature", 1.0, 0.0)));
        DensityFunction vegetation = flatCache(scale(3.6, n(noises, "vegetation", 1.0, 0.0)));
        DensityFunction continents = flatCache(scale(4.0, n(noises, "continentalness", 1.0, 0.0)));
        DensityFunction erosion = flatCache(scale(3.6, n(noises, "erosion", 1.0, 0.0)));
        DensityFunction ridges = flatCache(scale(3.6, n(noises, "ridge", 1.0, 0.0)));

        // 0 at sea, 1 inland: how much of the land relief applies.
        DensityFunction land = cache2d(scale(4.0, add(clamp(continents, -0.12, 0.13), c(0.12))));
        DensityFunction absRidges = cache2d(max(ridges, scale(-1.0, ridges)));
        DensityFunction hills = add(scale(18.0, clamp(scale(-1.0, erosion), -0.3, 0.5)), scale(12.0, ridges));
        DensityFunction mountains = mul(clamp(add(scale(-1.0, erosion), c(-0.3)), 0.0, 0.5),
                add(c(150.0), scale(100.0, min(absRidges, c(1.0)))));
        DensityFunction height = sum(c(77.0), scale(116.7, clamp(continents, -0.3, -0.12)),
                scale(33.3, clamp(continents, -0.6, -0.3)), c(10.0),
                scale(40.0 * relief, clamp(continents, -0.12, 0.7)), c(4.8 * relief),
                mul(land, scale(relief, add(hills, mountains))),
                // Mushroom islands: the far ocean rises where erosion is high.
                scale(40.0, mul(clamp(scale(-10.0, add(continents, c(0.6))), 0.0, 1.0),
                        clamp(scale(10.0, add(erosion, c(-0.3))), 0.0, 1.0))));
        // Rivers: where the ridges are near zero on land, the height is pulled down to y 58.
        DensityFunction river = cache2d(mul(land, clamp(add(c(2.0), scale(-25.0, absRidges)), 0.0, 1.0)));
        height = add(mul(height, add(c(1.0), scale(-1.0, river))), scale(58.0, river));

        DensityFunction offset = cache2d(scale(1.0 / blocksPerUnit, add(height, c(-64.0))));
        DensityFunction smooth = add(yClampedGradient(-64, 320, 128.0 / blocksPerUnit, -256.0 / blocksPerUnit),
                offset);
        DensityFunction jagged = amplified ? scale(3.0, n(noises, "jagged", 1.0, 2.0))
                : scale(0.45, n(noises, "jagged", 1.0, 0.5));
        DensityFunction terrain = interpolated(add(smooth, jagged));
        // Caves: air where the noise dips below a bias that is high just under the surface, low deep down.
        DensityFunction caveBias = max(c(0.15), add(c(0.35), scale(-0.3, smooth)));
        DensityFunction caves = interpolated(add(n(noises, "cave_cheese", 1.0, 1.6), caveBias));
        return new NoiseRouter(temperature, vegetation, continents, erosion, scale(blocksPerUnit / 128.0, smooth),
                ridges, smooth, holder(cacheOnce(min(terrain, caves))));
    }

    /**
     * The nether: a floor rising from the bottom and a ceiling hanging from the top (y gradients), with
     * 3D noise opening caverns and leaving pillars between. Climate is two flat noises.
     */
    public static NoiseRouter nether(Registry<NormalNoise.NoiseParameters> noises) {
        DensityFunction temperature = flatCache(scale(3.6, n(noises, "temperature", 1.5, 0.0)));
        DensityFunction vegetation = flatCache(scale(3.6, n(noises, "vegetation", 1.5, 0.0)));
        DensityFunction walls = add(yClampedGradient(0, 42, 2.6, 0.0), yClampedGradient(80, 128, 0.0, 2.6));
        DensityFunction caverns = scale(4.2, n(noises, "nether_caverns", 1.0, 0.5));
        return new NoiseRouter(temperature, vegetation, c(0.0), c(0.0), c(0.0), c(0.0), add(walls, c(-0.62)),
                holder(interpolated(add(add(walls, caverns), c(-0.62)))));
    }

    /**
     * The End: the islands field (in the erosion slot) plus a Y shape peaking near y 58, so the centre
     * island is a slab about 18 blocks thick with its top near y 64 and the void stays empty.
     */
    public static NoiseRouter end(Registry<NormalNoise.NoiseParameters> noises) {
        DensityFunction islands = cache2d(new DensityFunctions.EndIslandDensityFunction(0L));
        DensityFunction smooth = add(islands, add(yClampedGradient(24, 58, -2.05, 0.15),
                yClampedGradient(58, 74, 0.0, -1.6)));
        return new NoiseRouter(c(0.0), c(0.0), c(0.0), islands, c(0.0), c(0.0), smooth,
                holder(interpolated(add(smooth, scale(0.08, n(noises, "jagged", 2.0, 2.0))))));
    }

    private static DensityFunction n(Registry<NormalNoise.NoiseParameters> noises, String name, double xz,
                                     double y) {
        return noise(noises.m_255043_(key(name)), xz, y);
    }

    private static DensityFunction c(double value) {
        return constant(value);
    }

    private static DensityFunction sum(DensityFunction... parts) {
        DensityFunction total = parts[0];
        for (int i = 1; i < parts.length; i++) {
            total = add(total, parts[i]);
        }
        return total;
    }

    private static DensityFunction scale(double factor, DensityFunction f) {
        return mul(c(factor), f);
    }

    private static DensityFunction clamp(DensityFunction f, double low, double high) {
        return max(min(f, c(high)), c(low));
    }
}
