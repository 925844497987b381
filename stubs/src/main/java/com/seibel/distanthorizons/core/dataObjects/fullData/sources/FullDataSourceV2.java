package com.seibel.distanthorizons.core.dataObjects.fullData.sources;

import com.seibel.distanthorizons.api.enums.config.EDhApiWorldCompressionMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;
import com.seibel.distanthorizons.core.dataObjects.fullData.FullDataPointIdMap;

import it.unimi.dsi.fastutil.longs.LongArrayList;

/**
 * Stand-in for Distant Horizons' FullDataSourceV2: one section, 64 x 64 data columns, each a list of
 * spans (top first), with the generation step each column reached.
 */
public final class FullDataSourceV2 implements IDhApiFullDataSource {
    public static final int WIDTH = 64;

    public final FullDataPointIdMap mapping = new FullDataPointIdMap();
    /** Whether this section's data is also pushed down into its finer children. */
    public boolean applyToChildren = true;
    private final LongArrayList[] columns = new LongArrayList[WIDTH * WIDTH];
    private final EDhApiWorldGenerationStep[] steps = new EDhApiWorldGenerationStep[WIDTH * WIDTH];

    @Override
    public int getWidthInDataColumns() {
        return WIDTH;
    }

    public void setSingleColumn(LongArrayList data, int relX, int relZ, EDhApiWorldGenerationStep step,
                                EDhApiWorldCompressionMode compression) {
        columns[relX * WIDTH + relZ] = new LongArrayList(data);
        steps[relX * WIDTH + relZ] = step;
    }

    /** The column's spans, top first; null when none was set. */
    public LongArrayList getColumn(int relX, int relZ) {
        return columns[relX * WIDTH + relZ];
    }

    public EDhApiWorldGenerationStep getStep(int relX, int relZ) {
        return steps[relX * WIDTH + relZ];
    }
}
