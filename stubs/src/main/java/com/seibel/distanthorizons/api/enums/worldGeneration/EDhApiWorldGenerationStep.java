package com.seibel.distanthorizons.api.enums.worldGeneration;

/** Stand-in for Distant Horizons' EDhApiWorldGenerationStep: how far a column's generation got. */
public enum EDhApiWorldGenerationStep {
    EMPTY, STRUCTURE_START, STRUCTURE_REFERENCE, BIOMES, NOISE, SURFACE, CARVERS, LIQUID_CARVERS, FEATURES, LIGHT
}
