package com.seibel.distanthorizons.api.enums.config;

/** Stand-in for Distant Horizons' EDhApiWorldCompressionMode. */
public enum EDhApiWorldCompressionMode {
    MERGE_SAME_BLOCKS
}
