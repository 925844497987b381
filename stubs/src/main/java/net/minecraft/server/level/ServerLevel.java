package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** Stand-in for Minecraft 1.20.1's ServerLevel: a dimension on the server, with its chunks and players. */
public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final int minY;
    private final int height;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, RegistryAccess registries,
                       ChunkGenerator generator, RandomState randomState, long seed, int minY, int height) {
        super(dimension, registries, seed ^ dimension.m_135782_().hashCode());
        this.server = server;
        this.chunkSource = new ServerChunkCache(generator, randomState);
        this.seed = seed;
        this.minY = minY;
        this.height = height;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getSeed */
    public long m_7328_() {
        return seed;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    /** getChunk(x, z, status, load): the stand-in generates every chunk whole. */
    public LevelChunk m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return chunkSource.getChunk(chunkX, chunkZ, load);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // There is no build-height check here: Minecraft returns void air outside the height
        // range, while this stub asks the chunk and falls back to plain air on null.
        BlockState state = chunkSource.getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, true)
                .getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }
}
