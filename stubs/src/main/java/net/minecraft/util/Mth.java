package net.minecraft.util;

/** Stand-in for Minecraft 1.20.1's Mth: the math helpers used. */
public final class Mth {
    private Mth() {
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** clampedMap: maps value from [fromMin, fromMax] onto [toMin, toMax], clamped at both ends. */
    public static double m_144914_(double value, double fromMin, double fromMax, double toMin, double toMax) {
        return lerp(clamp((value - fromMin) / (fromMax - fromMin), 0.0, 1.0), toMin, toMax);
    }
}
