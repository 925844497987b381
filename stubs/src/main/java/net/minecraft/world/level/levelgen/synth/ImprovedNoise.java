package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1's ImprovedNoise: one octave of seeded gradient (Perlin) noise. */
public final class ImprovedNoise {
    private final int[] permutation = new int[512];
    private final double xo;
    private final double yo;
    private final double zo;

    public ImprovedNoise(RandomSource random) {
        xo = random.m_188500_() * 256.0;
        yo = random.m_188500_() * 256.0;
        zo = random.m_188500_() * 256.0;
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) {
            p[i] = i;
        }
        // The shuffle runs down from the top with nextInt(i + 1); the game's runs up from index 0
        // with nextInt(256 - i), so the same seed gives a different table and different noise
        // here.
        for (int i = 255; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) {
            permutation[i] = p[i & 255];
        }
    }

    /** Noise in about [-1, 1]. */
    public double noise(double x, double y, double z) {
        x += xo;
        y += yo;
        z += zo;
        int xi = (int) Math.floor(x);
        int yi = (int) Math.floor(y);
        int zi = (int) Math.floor(z);
        double xf = x - xi;
        double yf = y - yi;
        double zf = z - zi;
        int a = xi & 255;
        int b = yi & 255;
        int c = zi & 255;
        double u = fade(xf);
        double v = fade(yf);
        double w = fade(zf);
        int aa = permutation[permutation[a] + b];
        int ab = permutation[permutation[a] + b + 1];
        int ba = permutation[permutation[a + 1] + b];
        int bb = permutation[permutation[a + 1] + b + 1];
        return lerp(w,
                lerp(v, lerp(u, grad(permutation[aa + c], xf, yf, zf), grad(permutation[ba + c], xf - 1, yf, zf)),
                        lerp(u, grad(permutation[ab + c], xf, yf - 1, zf), grad(permutation[bb + c], xf - 1, yf - 1, zf))),
                lerp(v, lerp(u, grad(permutation[aa + c + 1], xf, yf, zf - 1), grad(permutation[ba + c + 1], xf - 1, yf, zf - 1)),
                        lerp(u, grad(permutation[ab + c + 1], xf, yf - 1, zf - 1),
                                grad(permutation[bb + c + 1], xf - 1, yf - 1, zf - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
