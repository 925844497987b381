package net.minecraft.world.level.levelgen.feature.trunkplacers;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;

/** Stand-in for Minecraft 1.20.1's StraightTrunkPlacer: a single column of logs. */
public final class StraightTrunkPlacer extends TrunkPlacer {
    public StraightTrunkPlacer(int baseHeight, int heightRandA, int heightRandB) {
        super(baseHeight, heightRandA, heightRandB);
    }

    @Override
    protected String type() {
        return "minecraft:straight_trunk_placer";
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> m_213934_(LevelSimulatedReader level,
            BiConsumer<BlockPos, BlockState> setter, RandomSource random, int height, BlockPos origin,
            TreeConfiguration config) {
        // Sets no dirt below and checks no spot here; the game's placer sets dirt under the trunk
        // and only sets logs where a tree may replace the block.
        for (int y = 0; y < height; y++) {
            BlockPos pos = origin.offset(0, y, 0);
            setter.accept(pos, config.f_68185_.m_213972_(random, pos));
        }
        return List.of(new FoliagePlacer.FoliageAttachment(origin.offset(0, height, 0), 0, false));
    }
}
