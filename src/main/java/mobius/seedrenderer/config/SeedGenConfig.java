package mobius.seedrenderer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import mobius.seedrenderer.SeedRenderer;
import mobius.seedrenderer.platform.Services;

/**
 * SeedGen's settings, stored as seedgen.json in the config directory.
 */
public final class SeedGenConfig {
	/** Distant Horizons' own render distance limit, in chunks. */
	public static final int DH_MAX_RENDER_DISTANCE = 4096;

	/**
	 * How hard SeedGen pushes Distant Horizons' internal limits; higher trades memory for
	 * throughput.
	 */
	public enum Throughput {
		/** Close to DH's own defaults; lowest memory. */
		CONSERVATIVE(1, 1, 2, 1),
		/** A moderate step up. */
		BALANCED(1, 2, 4, 4),
		/** The most in flight at once; highest memory. */
		AGGRESSIVE(4, 4, 8, 8);

		/** Multiplies DH's queue size. */
		public final int queueScale;
		/** Multiplies how much work DH keeps in flight. */
		public final int inFlightScale;
		/** Multiplies DH's render budget. */
		public final int renderBudgetScale;
		/** Render priority handed to DH. */
		public final int renderPriority;

		Throughput(int queueScale, int inFlightScale, int renderBudgetScale, int renderPriority) {
			this.queueScale = queueScale;
			this.inFlightScale = inFlightScale;
			this.renderBudgetScale = renderBudgetScale;
			this.renderPriority = renderPriority;
		}
	}

	/**
	 * The extended render distances offered, in chunks.
	 */
	public static final int[] EXTENDED_DISTANCE_STEPS = {
		6144, 8192, 12288, 16384, 24576, 32768, 49152, 65536, 98304, 131072};
	/** The largest value {@code extendedDistanceChunks} can hold. */
	public static final int EXTENDED_DISTANCE_MAX = EXTENDED_DISTANCE_STEPS[EXTENDED_DISTANCE_STEPS.length - 1];

	/**
	 * How distant terrain is generated when Distant Horizons is present.
	 */
	public enum DistantTerrain {
		/** Follow the best mode your Distant Horizons can support. */
		AUTO,
		/**
		 * Fills, then pre-builds around the player.
		 *
		 * The older names "FAST" and "FASTEST" read as aliases here.
		 */
		@SerializedName(value = "SMOOTH", alternate = {"FAST", "FASTEST"})
		SMOOTH,
		/**
		 * Every distant block, everywhere; the slowest mode.
		 */
		FULL
	}

	public boolean enabled = true;

	public boolean structures = false;
	public boolean trees = true;
	public boolean waterFeatures = true;

	public DistantTerrain distantTerrain = DistantTerrain.AUTO;
	/**
	 * Extended render distance, in chunks. 0 means off. Only values above
	 * {@link #DH_MAX_RENDER_DISTANCE} take effect, capped at {@link #EXTENDED_DISTANCE_MAX}.
	 */
	public int extendedDistanceChunks = 0;

	public Throughput throughput = Throughput.BALANCED;

	private static final Path FILE = Services.platform().configDir().resolve("seedgen.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static volatile SeedGenConfig instance;

	/**
	 * This is double-checked locking. The volatile field ensures other threads only see a fully
	 * loaded instance, and load runs at most once.
	 */
	public static SeedGenConfig get() {
		SeedGenConfig local = instance;
		if (local == null) {
			synchronized (SeedGenConfig.class) {
				local = instance;
				if (local == null) {
					local = load();
					instance = local;
				}
			}
		}
		return local;
	}

	public Settings settings() {
		// This is a copy taken now. Later edits to the switches do not change it.
		return new Settings(structures, trees, waterFeatures);
	}

	/** The distance to actually lift DH's caps to, or 0 if there is nothing to extend. */
	public int extendedDistance() {
		// Values at or below the DH limit, including 0 and negatives, mean off. For example, 3000
		// gives 0, 5000 gives 5000, and 200000 gives 131072.
		return extendedDistanceChunks > DH_MAX_RENDER_DISTANCE
				? Math.min(extendedDistanceChunks, EXTENDED_DISTANCE_MAX) : 0;
	}

	private static SeedGenConfig load() {
		// On first run the defaults are written out, so the file exists for later edits.
		if (!Files.exists(FILE)) {
			SeedGenConfig fresh = new SeedGenConfig();
			fresh.save();
			return fresh;
		}
		try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
			SeedGenConfig loaded = GSON.fromJson(reader, SeedGenConfig.class);
			// An empty file makes Gson return null. Defaults are then used without saving.
			if (loaded == null) return new SeedGenConfig();

			// Keys missing from the file keep their field defaults; only nulls the file itself
			// produced need filling here.
			loaded.fillGaps();
			return loaded;
		} catch (IOException | RuntimeException unreadable) {
			SeedRenderer.LOGGER.warn("Could not read {}, falling back to defaults", FILE, unreadable);
			return new SeedGenConfig();
		}
	}

	/**
	 * Replaces values the file left null, such as explicit nulls or unknown enum names.
	 */
	private void fillGaps() {
		if (distantTerrain == null) distantTerrain = DistantTerrain.AUTO;
		if (throughput == null) throughput = Throughput.BALANCED;
	}

	public void save() {
		try {
			// Creating the directory first lets the first save succeed on a fresh install. A
			// failed write is only logged, and the in-memory values stay in effect.
			Files.createDirectories(FILE.getParent());
			try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException | RuntimeException unwritable) {
			SeedRenderer.LOGGER.warn("Could not write {}", FILE, unwritable);
		}
	}

	/**
	 * This reports the effective extended distance, not the raw field.
	 */
	public String summary() {
		return "enabled="        + enabled
				+ " structures=" + structures
				+ " trees="      + trees
				+ " waterFeatures=" + waterFeatures
				+ " distantTerrain=" + distantTerrain
				+ " extendedDistance=" + extendedDistance()
				+ " throughput=" + throughput;
	}

	/** The feature switches, as one value. */
	public record Settings(boolean structures, boolean trees, boolean waterFeatures) {}
}
