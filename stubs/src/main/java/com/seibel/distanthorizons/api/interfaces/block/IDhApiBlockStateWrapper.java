package com.seibel.distanthorizons.api.interfaces.block;

/** Stand-in for Distant Horizons' IDhApiBlockStateWrapper: a Minecraft block state, wrapped. */
public interface IDhApiBlockStateWrapper {
    Object getWrappedMcObject();
}
