package com.seibel.distanthorizons.api.enums.worldGeneration;

/** Stand-in for Distant Horizons' EDhApiWorldGeneratorReturnType: what a generator override hands back. */
public enum EDhApiWorldGeneratorReturnType {
    API_DATA_SOURCES
}
