package com.seibel.distanthorizons.core.wrapperInterfaces.world;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;

/** Stand-in for Distant Horizons' IBiomeWrapper: the core's biome wrapper. */
public interface IBiomeWrapper extends IDhApiBiomeWrapper {
    String getSerialString();
}
