package com.seibel.distanthorizons.api.interfaces.block;

/** Stand-in for Distant Horizons' IDhApiBiomeWrapper: a Minecraft biome, wrapped. */
public interface IDhApiBiomeWrapper {
    Object getWrappedMcObject();
}
