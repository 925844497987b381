package net.minecraft.world.level.levelgen.feature.rootplacers;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Stand-in for Minecraft 1.20.1's RootPlacer: roots under a trunk, which may raise it. */
public abstract class RootPlacer {
    /** getTrunkOrigin */
    public abstract BlockPos m_225891_(BlockPos origin, RandomSource random);

    /** placeRoots: false when the roots cannot be placed. */
    public abstract boolean m_213684_(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> setter,
                                      RandomSource random, BlockPos origin, BlockPos trunkOrigin,
                                      TreeConfiguration config);
}
