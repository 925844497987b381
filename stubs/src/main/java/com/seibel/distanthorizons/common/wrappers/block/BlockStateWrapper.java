package com.seibel.distanthorizons.common.wrappers.block;

import com.seibel.distanthorizons.core.wrapperInterfaces.block.IBlockStateWrapper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Distant Horizons' BlockStateWrapper: a Minecraft block state (null is air). */
public record BlockStateWrapper(BlockState state) implements IBlockStateWrapper {
    @Override
    public Object getWrappedMcObject() {
        return state;
    }

    @Override
    public String getSerialString() {
        // Block id only; Distant Horizons' own string also lists the state's properties.
        return state == null ? "minecraft:air" : String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()));
    }
}
