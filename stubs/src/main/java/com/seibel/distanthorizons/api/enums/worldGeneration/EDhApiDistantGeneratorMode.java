package com.seibel.distanthorizons.api.enums.worldGeneration;

/** Stand-in for Distant Horizons' EDhApiDistantGeneratorMode. */
public enum EDhApiDistantGeneratorMode {
    FEATURES
}
