package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1's LevelChunk: the blocks of a 16 x 16 column of the world. */
public final class LevelChunk {
    private final int minY;
    private final int height;
    private final BlockState[] blocks;

    public LevelChunk(int chunkX, int chunkZ, int minY, int height) {
        this.minY = minY;
        this.height = height;
        this.blocks = new BlockState[16 * 16 * height];
    }

    private int index(int x, int y, int z) {
        return ((y - minY) * 16 + (z & 15)) * 16 + (x & 15);
    }

    /** The block at world coordinates inside this chunk; null (air) outside the world's height. */
    public BlockState getBlockState(int x, int y, int z) {
        return y < minY || y >= minY + height ? null : blocks[index(x, y, z)];
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        blocks[index(x, y, z)] = state;
    }
}
