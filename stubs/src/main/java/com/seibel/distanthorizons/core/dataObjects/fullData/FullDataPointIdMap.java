package com.seibel.distanthorizons.core.dataObjects.fullData;

import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.world.IBiomeWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Distant Horizons' FullDataPointIdMap: a section's (biome, block) pairs, by id. */
public final class FullDataPointIdMap {
    public record Entry(IBiomeWrapper biome, IBlockStateWrapper block) {
    }

    private final List<Entry> entries = new ArrayList<>();
    private final Map<Entry, Integer> ids = new HashMap<>();

    public synchronized int addIfNotPresentAndGetId(IBiomeWrapper biome, IBlockStateWrapper block) {
        return ids.computeIfAbsent(new Entry(biome, block), entry -> {
            entries.add(entry);
            return entries.size() - 1;
        });
    }

    public synchronized Entry getEntry(int id) {
        return entries.get(id);
    }

    public synchronized int size() {
        return entries.size();
    }
}
