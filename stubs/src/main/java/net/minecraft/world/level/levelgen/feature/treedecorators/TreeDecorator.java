package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1's TreeDecorator: blocks hung on a grown tree. */
public abstract class TreeDecorator {
    /** place */
    public abstract void m_214187_(Context context);

    /** What a decorator sees of the tree, and where it sets blocks. */
    public record Context(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> decorationSetter,
                          RandomSource random, Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> roots) {
    }
}
