package com.seibel.distanthorizons.api.enums.worldGeneration;

/** Stand-in for Distant Horizons' EDhApiWorldGenerationStep: how far a column's generation got. */
public enum EDhApiWorldGenerationStep {
    SURFACE, LIGHT
}
