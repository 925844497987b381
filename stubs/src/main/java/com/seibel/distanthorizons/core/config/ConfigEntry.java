package com.seibel.distanthorizons.core.config;

/** Stand-in for Distant Horizons' ConfigEntry: one whole-number setting, kept within its limits. */
public final class ConfigEntry {
    private final String name;
    private final int defaultValue;
    private final int min;
    private int max;
    private volatile int value;

    ConfigEntry(String name, int defaultValue, int min, int max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.value = defaultValue;
    }

    public int get() {
        return value;
    }

    /** Sets the value, clamped to the entry's limits, as DH's setter does. */
    public void set(int newValue) {
        value = Math.max(min, Math.min(max, newValue));
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setMax(int newMax) {
        max = newMax;
    }

    @Override
    public String toString() {
        return name + " = " + value + " (default " + defaultValue + ", max " + max + ")";
    }
}
