package com.seibel.distanthorizons.api.enums.worldGeneration;

/** Stand-in for Distant Horizons' EDhApiWorldGeneratorReturnType: what a generator override hands back. */
public enum EDhApiWorldGeneratorReturnType {
    VANILLA_CHUNKS, API_CHUNKS, API_DATA_SOURCES
}
