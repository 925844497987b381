package com.seibel.distanthorizons.common.wrappers;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.common.wrappers.block.BlockStateWrapper;
import com.seibel.distanthorizons.common.wrappers.world.BiomeWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Distant Horizons' WrapperFactory: one wrapper per block state and per biome. */
public final class WrapperFactory implements IDhApiWrapperFactory {
    private static final BlockStateWrapper AIR = new BlockStateWrapper(null);

    private final Map<BlockState, BlockStateWrapper> blocks = new ConcurrentHashMap<>();
    private final Map<Holder<Biome>, BiomeWrapper> biomes = new ConcurrentHashMap<>();

    @Override
    public IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper levelWrapper) {
        if (objects.length != 1 || !(objects[0] instanceof BlockState state)) {
            throw new ClassCastException("Expected one BlockState");
        }
        return state.m_60795_() ? AIR : blocks.computeIfAbsent(state, BlockStateWrapper::new);
    }

    @Override
    @SuppressWarnings("unchecked")
    public IDhApiBiomeWrapper getBiomeWrapper(Object[] objects, IDhApiLevelWrapper levelWrapper) {
        if (objects.length != 1 || !(objects[0] instanceof Holder<?> holder)) {
            throw new ClassCastException("Expected one Holder<Biome>");
        }
        return biomes.computeIfAbsent((Holder<Biome>) holder, BiomeWrapper::new);
    }

    @Override
    public IDhApiBlockStateWrapper getAirBlockStateWrapper() {
        return AIR;
    }
}
