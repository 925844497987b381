package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft 1.20.1's ChunkGenerator: a world's biome source, and how its chunks are made. */
public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    /** getBaseHeight: one above the highest block the heightmap type counts, or the bottom if none. */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** Generates one chunk's blocks. */
    public abstract LevelChunk generate(int chunkX, int chunkZ, RandomState random);
}
