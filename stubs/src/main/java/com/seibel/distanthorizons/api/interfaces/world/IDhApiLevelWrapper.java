package com.seibel.distanthorizons.api.interfaces.world;

/** Stand-in for Distant Horizons' IDhApiLevelWrapper: a Minecraft level, wrapped. */
public interface IDhApiLevelWrapper {
    Object getWrappedMcObject();

    String getDimensionName();
}
