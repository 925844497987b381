package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft 1.20.1's ServerChunkCache: a level's generator, random state and loaded chunks. */
public final class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Long, LevelChunk> loaded = new ConcurrentHashMap<>();

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    /** getGenerator */
    public ChunkGenerator m_8481_() {
        return generator;
    }

    /** randomState */
    public RandomState m_214994_() {
        return randomState;
    }

    /** getChunkNow: a loaded chunk, or null; never generates. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return loaded.get(key(chunkX, chunkZ));
    }

    /** The chunk, generated and loaded when {@code load} allows; null otherwise. */
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        LevelChunk chunk = loaded.get(key(chunkX, chunkZ));
        if (chunk == null && load) {
            chunk = loaded.computeIfAbsent(key(chunkX, chunkZ), k -> generator.generate(chunkX, chunkZ, randomState));
        }
        return chunk;
    }

    private static long key(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }
}
