package mobius.seedrenderer.compat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobius.seedrenderer.SeedRenderer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;

/**
 * Detects worldgen that SeedGen cannot reproduce, and tracks the dimensions it stands down in.
 */
public final class WorldgenCompat {
	private WorldgenCompat() {}

	/**
	 * Terrain mods SeedGen stands down for, keyed by the full class name of the biome source that
	 * marks them installed, mapped to the mod's display name.
	 */
	private static final Map<String, String> STAND_DOWN_FOR_CLASS = Map.of(
			"com.github.xandergos.terraindiffusionmc.world.TerrainDiffusionBiomeSource", "Terrain Diffusion");

	/** Why each dimension is standing down. */
	private static final Map<ResourceKey<Level>, String> STAND_DOWN = new ConcurrentHashMap<>();

	/** The display name of the terrain mod owning this generator's biome source, or null if none. */
	public static String foreignTerrain(ChunkGenerator generator) {
		// The lookup is by the exact runtime class name, so a subclass of the listed biome source
		// does not match, and the mod's classes never need to be loaded to check.
		return STAND_DOWN_FOR_CLASS.get(generator.m_62218_().getClass().getName());
	}

	/**
	 * A one-line summary of the generator's worldgen, for logging.
	 */
	public static String describeGenerator(ChunkGenerator generator) {
		StringBuilder out = new StringBuilder()
				.append(generator.getClass().getSimpleName()).append(" / ")
				.append(generator.m_62218_().getClass().getSimpleName())
				.append(", ").append(generator.m_62218_().m_207840_().size()).append(" biomes");

		if (generator instanceof NoiseBasedChunkGenerator noise) {
			NoiseGeneratorSettings settings = noise.m_224341_().m_203334_();
			NoiseSettings terrain = settings.f_64439_();
			// The top is min y plus height. For example, -64 and 384 give -64..320.
			out.append(", y ").append(terrain.f_158688_()).append("..").append(terrain.f_158688_() + terrain.f_64508_())
					.append(", sea level ").append(settings.f_64444_())
					.append(", cell ").append(terrain.m_189213_()).append('x').append(terrain.m_189212_());
		}
		return out.toString();
	}

	/**
	 * Whether any entry of the registry comes from {@code namespace}.
	 */
	public static boolean worldgenNamespaceLoaded(RegistryAccess registries, String namespace) {
		// This returns on the first match. An empty registry, or one with no id in the namespace,
		// gives false.
		for (ResourceLocation id : registries.m_175515_(Registries.f_257040_).m_6566_()) {
			if (namespace.equals(id.m_135827_())) {
				return true;
			}
		}
		return false;
	}

	/** Records why {@code dimension} is standing down, logging only when the reason changes. */
	public static void standDown(ResourceKey<Level> dimension, String reason) {
		// put returns the previous reason. Repeating the same reason therefore logs once, while a
		// changed reason logs again. Reason must not be null, because the map rejects null values.
		if (reason.equals(STAND_DOWN.put(dimension, reason))) {
			return; // already reported
		}

		SeedRenderer.LOGGER.info("SeedGen in {}: {}", dimension.m_135782_(), reason);
	}

	public static void clearStandDown(ResourceKey<Level> dimension) {
		// After clearing, the next standDown for this dimension logs again even with an unchanged
		// reason.
		STAND_DOWN.remove(dimension);
	}

	/** Every mod some dimension is currently standing down for, deduplicated. */
	public static List<String> standDownReasons() {
		// Several dimensions can share one reason, so the set removes duplicates. The list is a
		// snapshot, and its order follows the map's iteration order.
		return new ArrayList<>(new LinkedHashSet<>(STAND_DOWN.values()));
	}
}
