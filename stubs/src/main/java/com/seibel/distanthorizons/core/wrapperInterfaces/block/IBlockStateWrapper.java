package com.seibel.distanthorizons.core.wrapperInterfaces.block;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

/** Stand-in for Distant Horizons' IBlockStateWrapper: the core's block state wrapper. */
public interface IBlockStateWrapper extends IDhApiBlockStateWrapper {
    String getSerialString();
}
