package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.TickPriority;

/** Stand-in for Minecraft 1.20.1's WorldGenLevel: the level a feature places its blocks in. */
public interface WorldGenLevel extends LevelSimulatedReader {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** setBlock with a recursion limit */
    boolean m_6933_(BlockPos pos, BlockState state, int flags, int limit);

    /** removeBlock */
    boolean m_7471_(BlockPos pos, boolean moving);

    /** destroyBlock */
    boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int limit);

    /** isEmptyBlock */
    boolean m_46859_(BlockPos pos);

    /** getRandom */
    RandomSource m_213780_();

    /** getMinBuildHeight */
    int m_141937_();

    /** getHeight */
    int m_141928_();

    /** getMaxBuildHeight */
    int m_151558_();

    /** getHeight(type, x, z) */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getBlockEntity */
    BlockEntity m_7702_(BlockPos pos);

    /** ensureCanWrite */
    boolean m_180807_(BlockPos pos);

    /** isClientSide */
    boolean m_5776_();

    /** getSeed */
    long m_7328_();

    /** getBlockTicks */
    LevelTickAccess<Block> m_183326_();

    /** getFluidTicks */
    LevelTickAccess<Fluid> m_183324_();

    /** getBiome */
    Holder<Biome> m_204166_(BlockPos pos);

    /** scheduleTick(pos, block, delay) */
    void m_186460_(BlockPos pos, Block block, int delay);

    /** scheduleTick(pos, block, delay, priority) */
    void m_186464_(BlockPos pos, Block block, int delay, TickPriority priority);

    /** scheduleTick(pos, fluid, delay) */
    void m_186469_(BlockPos pos, Fluid fluid, int delay);

    /** scheduleTick(pos, fluid, delay, priority) */
    void m_186473_(BlockPos pos, Fluid fluid, int delay, TickPriority priority);
}
