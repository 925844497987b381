package com.seibel.distanthorizons.api.interfaces.factories;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

/** Stand-in for Distant Horizons' IDhApiWrapperFactory: wraps Minecraft objects for the API. */
public interface IDhApiWrapperFactory {
    IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper levelWrapper);

    IDhApiBiomeWrapper getBiomeWrapper(Object[] objects, IDhApiLevelWrapper levelWrapper);

    IDhApiBlockStateWrapper getAirBlockStateWrapper();
}
