package com.seibel.distanthorizons.core.wrapperInterfaces.world;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

/** Stand-in for Distant Horizons' IServerLevelWrapper: a wrapped server level. */
public interface IServerLevelWrapper extends IDhApiLevelWrapper {
}
