package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.enums.config.EDhApiWorldCompressionMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.core.dataObjects.fullData.FullDataPointIdMap;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.util.FullDataPointUtil;
import com.seibel.distanthorizons.core.util.objects.DataCorruptedException;
import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IBiomeWrapper;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes columns of spans into a Distant Horizons data source. Adjacent
 * spans with the same block, biome and light are merged as they are added,
 * and block/biome pairs are resolved to ids through a small per-section
 * identity cache in front of the section's mapping.
 */
public final class ColumnWriter {

	/** The default generation step columns are flushed with. */
	private static final EDhApiWorldGenerationStep STEP = EDhApiWorldGenerationStep.LIGHT;
	/** The compression mode columns are written with. */
	private static final EDhApiWorldCompressionMode COMPRESSION = EDhApiWorldCompressionMode.MERGE_SAME_BLOCKS;

	/** Spans merged into the span below them. */
	private static final AtomicLong MERGED = new AtomicLong();
	/** Spans written. */
	private static final AtomicLong WRITTEN = new AtomicLong();

	/** The tally: how many spans were added and what share of them was merged away. */
	public static String summary() {
		// Math.max keeps an empty tally from dividing by zero; it then reads "0% of 0 merged
		// away".
		long merged = MERGED.get(), written = WRITTEN.get(), total = merged + written;
		return String.format("spans: %.0f%% of %d merged away",
				100.0 * merged / Math.max(1, total), total);
	}

	/** The spans of the column being built, in the order they were added. */
	private final LongArrayList spans = new LongArrayList(16);
	
	/** Luz que se escribe con cada tramo, para quien no la aporta. */
	private final byte blockLight, skyLight;

	/** Nothing is written above this height. */
	private final int ceiling;

	/** The id mapping of the current section. */
	private FullDataPointIdMap mapping;

	/** The generation step the current section's columns are flushed with. */
	private EDhApiWorldGenerationStep sectionStep = STEP;

	/**
	 * Block/biome pairs already resolved to ids in the current section,
	 * compared by identity.
	 */
	private IDhApiBlockStateWrapper[] cachedBlocks = new IDhApiBlockStateWrapper[32];
	private IDhApiBiomeWrapper[] cachedBiomes = new IDhApiBiomeWrapper[32];
	private int[] cachedIds = new int[32];
	private int cachedCount;

	/**
	 * @param blockLight the default block light.
	 * @param skyLight the default sky light.
	 * @param worldHeight top of the world; spans are cut there.
	 */
	public ColumnWriter(int blockLight, int skyLight, int worldHeight) {
		// Stored as bytes, the form the encoded spans carry.
		this.blockLight = (byte) blockLight;
		this.skyLight = (byte) skyLight;
		this.ceiling = worldHeight;
	}

	/** Starts writing into this section with the default generation step. */
	public void beginSection(FullDataSourceV2 dataSource) {
		beginSection(dataSource, STEP);
	}

	/** Idem, with its own generation step. */
	public void beginSection(FullDataSourceV2 dataSource, EDhApiWorldGenerationStep step) {
		// The id cache is emptied because ids belong to one section's mapping. Spans of a column
		// not yet flushed are dropped.
		this.mapping = dataSource.mapping;
		this.cachedCount = 0;
		this.spans.clear();
		this.sectionStep = step;
	}

	/** Adds a span with this block, this biome and the default light. */
	public void add(int bottomY, int topY, IDhApiBlockStateWrapper block, IDhApiBiomeWrapper biome) {
		add(bottomY, topY, block, biome, skyLight);
	}

	/** Idem, with its own sky light and the default block light. */
	public void add(int bottomY, int topY, IDhApiBlockStateWrapper block, IDhApiBiomeWrapper biome, int spanSkyLight) {
		add(bottomY, topY, block, biome, blockLight, spanSkyLight);
	}

	/**
	 * Adds a span [bottomY, topY) with this block, biome and light, merging
	 * it into the previous span when that one is identical and ends where
	 * this one begins. Everything above the ceiling is cut; empty spans are
	 * ignored.
	 */
	public void add(int bottomY, int topY, IDhApiBlockStateWrapper block, IDhApiBiomeWrapper biome, int spanBlockLight, int spanSkyLight) {
		// Example: with ceiling 320, the span [300, 330) becomes [300, 320). The span [320, 330)
		// becomes empty and is dropped.
		if (topY > ceiling) topY = ceiling;
		if (topY <= bottomY) return;

		try {
			// The id is resolved before the merge check, since merging compares ids.
			int id = idFor(block, biome);

			if (!spans.isEmpty()) {
				long previous = spans.getLong(spans.size() - 1);

				// Only the last span can absorb the new one, so merges happen only for spans added
				// in rising order. Example: a previous span at 60 with height 4 ends at 64. A
				// matching [64, 70) turns it into a span at 60 with height 10.
				if (FullDataPointUtil.getId(previous) == id
						&& FullDataPointUtil.getBlockLight(previous) == spanBlockLight
						&& FullDataPointUtil.getSkyLight(previous) == spanSkyLight
						&& FullDataPointUtil.getBottomY(previous) + FullDataPointUtil.getHeight(previous) == bottomY) {
					spans.set(spans.size() - 1, FullDataPointUtil.encode(id,
							topY - FullDataPointUtil.getBottomY(previous),
							FullDataPointUtil.getBottomY(previous),
							(byte) spanBlockLight,
							(byte) spanSkyLight));
					MERGED.incrementAndGet();
					return;
				}
			}

			// Counted as written only when a new span starts.
			WRITTEN.incrementAndGet();
			spans.add(FullDataPointUtil.encode(id, topY - bottomY, bottomY, (byte) spanBlockLight, (byte) spanSkyLight));
		} catch (DataCorruptedException malformed) {
			// A span that cannot be encoded is never dropped silently.
			throw new IllegalStateException("Seed Renderer built an unencodable span [" + bottomY + ", " + topY + ")", malformed);
		}
	}

	/** Writes the column into the data source at this position and starts a new one. */
	public void flush(FullDataSourceV2 dataSource, int relX, int relZ) {
		// The id cache survives a flush, since the next column is in the same section.
		int count = spans.size();
		
		// The column is handed over in the reverse of the order the spans were added.
		LongArrayList column = new LongArrayList(count);
		for (int i = count - 1; i >= 0; i--) {
			column.add(spans.getLong(i));
		}
		dataSource.setSingleColumn(column, relX, relZ, sectionStep, COMPRESSION);
		spans.clear();
	}

	/** The id of this block/biome pair in the current section's mapping, cached by identity. */
	private int idFor(IDhApiBlockStateWrapper block, IDhApiBiomeWrapper biome) {

		// The scan is linear and compares by identity. Equal wrappers that are distinct objects
		// each take a slot of their own.
		for (int i = 0; i < cachedCount; i++) {
			if (cachedBlocks[i] == block && cachedBiomes[i] == biome) {
				return cachedIds[i];
			}
		}

		// The wrappers must be the core implementations, or the cast throws.
		int id = mapping.addIfNotPresentAndGetId((IBiomeWrapper) biome, (IBlockStateWrapper) block);

		// Full arrays double in size, 32 to 64 and so on, and all three stay the same length.
		if (cachedCount == cachedBlocks.length) {
			int size = cachedBlocks.length * 2;
			IDhApiBlockStateWrapper[] blocks = new IDhApiBlockStateWrapper[size];
			IDhApiBiomeWrapper[] biomes = new IDhApiBiomeWrapper[size];
			int[] ids = new int[size];
			System.arraycopy(cachedBlocks, 0, blocks, 0, cachedCount);
			System.arraycopy(cachedBiomes, 0, biomes, 0, cachedCount);
			System.arraycopy(cachedIds, 0, ids, 0, cachedCount);
			cachedBlocks = blocks;
			cachedBiomes = biomes;
			cachedIds = ids;
		}

		cachedBlocks[cachedCount] = block;
		cachedBiomes[cachedCount] = biome;
		cachedIds[cachedCount] = id;
		cachedCount++;
		return id;
	}
}
