package com.seibel.distanthorizons.core.util;

import com.seibel.distanthorizons.core.util.objects.DataCorruptedException;

/**
 * Stand-in for Distant Horizons' FullDataPointUtil: one span of a column in a long - id (32 bits),
 * height and bottom Y (12 bits each, from the world's bottom), sky and block light (4 bits each).
 */
public final class FullDataPointUtil {
    private static final int HEIGHT_SHIFT = 32;
    private static final int BOTTOM_SHIFT = 44;
    private static final int SKY_SHIFT = 56;
    private static final int BLOCK_SHIFT = 60;

    private FullDataPointUtil() {
    }

    public static long encode(int id, int height, int bottomY, byte blockLight, byte skyLight)
            throws DataCorruptedException {
        if (id < 0 || height < 1 || height > 4095 || bottomY < 0 || bottomY > 4095
                || blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
            throw new DataCorruptedException("Bad data point: id " + id + " height " + height + " bottom "
                    + bottomY + " light " + blockLight + "/" + skyLight);
        }
        return (id & 0xFFFFFFFFL) | (long) height << HEIGHT_SHIFT | (long) bottomY << BOTTOM_SHIFT
                | (long) skyLight << SKY_SHIFT | (long) blockLight << BLOCK_SHIFT;
    }

    public static int getId(long data) {
        return (int) data;
    }

    public static int getHeight(long data) {
        return (int) (data >>> HEIGHT_SHIFT) & 0xFFF;
    }

    public static int getBottomY(long data) {
        return (int) (data >>> BOTTOM_SHIFT) & 0xFFF;
    }

    public static int getSkyLight(long data) {
        return (int) (data >>> SKY_SHIFT) & 0xF;
    }

    public static int getBlockLight(long data) {
        return (int) (data >>> BLOCK_SHIFT) & 0xF;
    }
}
