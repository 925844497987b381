package net.minecraft.data.worldgen;

import com.github.xandergos.terraindiffusionmc.world.TerrainDiffusionBiomeSource;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Stand-in world content for Minecraft 1.20.1's built-in worldgen data: not the game's own data. Builds
 * the registries and a server with the overworld, the nether and the End, each a noise-based level
 * computed from the seed.
 */
public final class StandInWorlds {
    private StandInWorlds() {
    }

    /**
     * A server with the three levels of this seed.
     *
     * @param mods     worldgen mods to stand in for: "terraindiffusion" (its biome source class),
     *                 "lithosphere", "endercon", "nullscape" (a density function in their namespace)
     * @param messages receives the messages sent to players (by name) and to the console (null name)
     */
    public static MinecraftServer create(long seed, boolean dedicated, boolean amplified, Set<String> mods,
                                         BiConsumer<String, Component> messages) {
        RegistryAccess access = registries(mods);
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        Registry<NoiseGeneratorSettings> settings = access.m_175515_(NoiseGeneratorSettings.REGISTRY);
        MinecraftServer server = new MinecraftServer(dedicated, messages);
        addLevel(server, access, Level.f_46428_, mods.contains("terraindiffusion")
                ? new TerrainDiffusionBiomeSource(StandInBiomes.overworld(biomes))
                : new MultiNoiseBiomeSource(StandInBiomes.overworld(biomes)),
                settings.m_255043_(amplified ? NoiseGeneratorSettings.f_64433_ : NoiseGeneratorSettings.OVERWORLD), seed);
        addLevel(server, access, Level.f_46429_, new MultiNoiseBiomeSource(StandInBiomes.nether(biomes)),
                settings.m_255043_(NoiseGeneratorSettings.NETHER), seed);
        addLevel(server, access, Level.f_46430_, new StandInBiomes.EndBiomeSource(biomes),
                settings.m_255043_(NoiseGeneratorSettings.END), seed);
        return server;
    }

    private static void addLevel(MinecraftServer server, RegistryAccess access, ResourceKey<Level> dimension,
                                 BiomeSource biomes, Holder<NoiseGeneratorSettings> settings, long seed) {
        NoiseSettings noise = settings.m_203334_().f_64439_();
        RandomState random = new RandomState(settings.m_203334_(), access.m_175515_(Registries.f_256865_), seed);
        server.addLevel(new ServerLevel(server, dimension, access, new NoiseBasedChunkGenerator(biomes, settings),
                random, seed, noise.f_158688_(), noise.f_64508_()));
    }

    /** The worldgen registries: biomes, noises, density functions and the four noise settings. */
    public static RegistryAccess registries(Set<String> mods) {
        RegistryAccess access = new RegistryAccess();
        StandInBiomes.register(access.add(new Registry<>(Registries.f_256952_)));
        Registry<NormalNoise.NoiseParameters> noises = access.add(new Registry<>(Registries.f_256865_));
        StandInRouters.registerNoises(noises);
        NoiseRouter overworld = StandInRouters.overworld(noises, false);
        NoiseRouter amplified = StandInRouters.overworld(noises, true);
        NoiseRouter nether = StandInRouters.nether(noises);
        NoiseRouter end = StandInRouters.end(noises);
        Registry<DensityFunction> functions = access.add(new Registry<>(Registries.f_257040_));
        StandInRouters.registerDensityFunctions(functions, overworld, amplified, nether, end);
        for (String mod : List.of("lithosphere", "endercon", "nullscape")) {
            if (mods.contains(mod)) {
                functions.register(new ResourceLocation(mod, mod.equals("lithosphere") ? "shore" : "islands"),
                        DensityFunctions.constant(0.0));
            }
        }
        Registry<NoiseGeneratorSettings> settings = access.add(new Registry<>(NoiseGeneratorSettings.REGISTRY));
        settings.register(NoiseGeneratorSettings.OVERWORLD, overworldSettings(overworld));
        settings.register(NoiseGeneratorSettings.f_64433_, overworldSettings(amplified));
        settings.register(NoiseGeneratorSettings.NETHER, new NoiseGeneratorSettings(new NoiseSettings(0, 128, 1, 2),
                Blocks.f_50134_.m_49966_(), Blocks.f_49991_.m_49966_(), nether, StandInSurfaceRules.nether(),
                List.of(), 32));
        // This End covers a height of 256 from y 0, where the game's End noise settings span only
        // 128.
        settings.register(NoiseGeneratorSettings.END, new NoiseGeneratorSettings(new NoiseSettings(0, 256, 2, 1),
                Blocks.f_50259_.m_49966_(), Blocks.f_50016_.m_49966_(), end, StandInSurfaceRules.end(), List.of(), 0));
        return access;
    }

    private static NoiseGeneratorSettings overworldSettings(NoiseRouter router) {
        return new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2), Blocks.f_50069_.m_49966_(),
                Blocks.f_49990_.m_49966_(), router, StandInSurfaceRules.overworld(), List.of(), 63);
    }
}
