package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft 1.20.1's NoiseSettings: min Y, height, and the cell size in quarter blocks
 * (horizontal, vertical).
 */
public record NoiseSettings(int f_158688_, int f_64508_, int f_64512_, int noiseSizeVertical) {
    /** getCellHeight */
    public int m_189212_() {
        return noiseSizeVertical * 4;
    }

    /** getCellWidth */
    public int m_189213_() {
        return f_64512_ * 4;
    }
}
