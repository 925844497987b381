package com.seibel.distanthorizons.coreapi;

/** Stand-in for Distant Horizons' ModInfo: the build's name and version. */
public final class ModInfo {
    public static final String VERSION = "2.3.4-b";

    private ModInfo() {
    }
}
