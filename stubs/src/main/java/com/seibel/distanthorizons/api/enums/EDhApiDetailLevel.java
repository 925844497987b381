package com.seibel.distanthorizons.api.enums;

/** Stand-in for Distant Horizons' EDhApiDetailLevel: a data column covers 2^detailLevel blocks a side. */
public enum EDhApiDetailLevel {
    BLOCK(0);

    public final byte detailLevel;

    EDhApiDetailLevel(int detailLevel) {
        this.detailLevel = (byte) detailLevel;
    }
}
