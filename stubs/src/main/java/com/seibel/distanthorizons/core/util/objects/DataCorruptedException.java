package com.seibel.distanthorizons.core.util.objects;

/** Stand-in for Distant Horizons' DataCorruptedException: data that cannot be encoded or read. */
public class DataCorruptedException extends Exception {
    public DataCorruptedException(String message) {
        super(message);
    }
}
