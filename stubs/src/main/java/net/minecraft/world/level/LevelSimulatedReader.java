package net.minecraft.world.level;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** Stand-in for Minecraft 1.20.1's LevelSimulatedReader: what tree placers may ask of the world. */
public interface LevelSimulatedReader {
    /** isStateAtPosition */
    boolean m_7433_(BlockPos pos, Predicate<BlockState> test);

    /** isFluidAtPosition */
    boolean m_142433_(BlockPos pos, Predicate<FluidState> test);

    /** getBlockEntity(pos, type) */
    <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type);

    /** getHeightmapPos */
    BlockPos m_5452_(Heightmap.Types type, BlockPos pos);
}
