package net.minecraft.data.worldgen;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.SurfaceRules.ConditionSource;
import net.minecraft.world.level.levelgen.SurfaceRules.RuleSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

import static net.minecraft.world.level.levelgen.SurfaceRules.*;

/**
 * Stand-in world content for Minecraft 1.20.1's surface rules: not the game's own rules, but ones of the
 * same kind (bedrock and deepslate gradients, per-biome top and filler blocks by stone depth and water).
 */
public final class StandInSurfaceRules {
    /** The top block of a floor, the few blocks under it, and the lowest block of a ceiling. */
    private static final ConditionSource ON_FLOOR = stoneDepth(0, false, 0, false);
    private static final ConditionSource UNDER_FLOOR = stoneDepth(0, true, 0, false);
    private static final ConditionSource ON_CEILING = stoneDepth(0, false, 0, true);
    /** At or above the water surface less one: dry ground, or the bed of a puddle. */
    private static final ConditionSource DRY = waterBlockCheck(-1, 0);
    private static final ConditionSource DEEP_WATER = not(waterBlockCheck(-10, 0));

    private StandInSurfaceRules() {
    }

    @SuppressWarnings("unchecked")
    private static ConditionSource biome(String... names) {
        ResourceKey<Biome>[] keys = new ResourceKey[names.length];
        for (int i = 0; i < names.length; i++) {
            keys[i] = StandInBiomes.key(names[i]);
        }
        return isBiome(keys);
    }

    private static RuleSource block(Block block) {
        return state(block.m_49966_());
    }

    /** Top block on a floor, filler under it. */
    private static RuleSource cover(RuleSource top, RuleSource filler) {
        return sequence(ifTrue(ON_FLOOR, top), ifTrue(UNDER_FLOOR, filler));
    }

    private static RuleSource cover(Block top, Block filler) {
        return cover(block(top), block(filler));
    }

    private static RuleSource bedrockFloor() {
        return ifTrue(verticalGradient("bedrock_floor", VerticalAnchor.aboveBottom(0), VerticalAnchor.aboveBottom(5)),
                block(Blocks.f_50752_));
    }

    public static RuleSource overworld() {
        RuleSource sand = cover(Blocks.f_49992_, Blocks.f_50062_);
        RuleSource ground = sequence(ifTrue(DRY, block(Blocks.f_50440_)), ifTrue(DEEP_WATER, block(Blocks.f_49994_)), block(Blocks.f_50493_));
        RuleSource surface = sequence(
                ifTrue(biome("stony_peaks", "stony_shore"), cover(Blocks.f_50069_, Blocks.f_50069_)),
                ifTrue(biome("jagged_peaks"), cover(Blocks.f_50127_, Blocks.f_50069_)),
                ifTrue(biome("badlands"), sequence(ifTrue(ON_FLOOR, sequence(ifTrue(
                        yBlockCheck(VerticalAnchor.absolute(74), 1), bandlands()), block(Blocks.f_49993_))),
                        ifTrue(stoneDepth(8, true, 0, false), bandlands()))),
                ifTrue(biome("desert", "beach", "snowy_beach", "warm_ocean"), sand),
                ifTrue(biome("mushroom_fields"), cover(Blocks.f_50195_, Blocks.f_50493_)),
                ifTrue(biome("mangrove_swamp"), cover(Blocks.f_220864_, Blocks.f_220864_)),
                ifTrue(biome("ocean", "deep_ocean", "frozen_ocean", "river"),
                        sequence(ifTrue(DEEP_WATER, cover(Blocks.f_49994_, Blocks.f_49994_)), sand)),
                ifTrue(biome("ice_spikes"), cover(sequence(
                        ifTrue(DRY, block(Blocks.f_50127_)), block(Blocks.f_50493_)), block(Blocks.f_50493_))),
                ifTrue(biome("taiga"), ifTrue(ON_FLOOR, ifTrue(DRY, ifTrue(
                        noiseCondition(StandInRouters.key("surface"), 0.12, 10.0), block(Blocks.f_50599_))))),
                cover(ground, block(Blocks.f_50493_)));
        return sequence(bedrockFloor(), ifTrue(abovePreliminarySurface(), surface),
                ifTrue(verticalGradient("deepslate", VerticalAnchor.absolute(0), VerticalAnchor.absolute(8)),
                        block(Blocks.f_152550_)));
    }

    public static RuleSource nether() {
        ConditionSource patch = noiseCondition(StandInRouters.key("surface"), 0.0, 10.0);
        return sequence(bedrockFloor(),
                ifTrue(not(verticalGradient("bedrock_roof", VerticalAnchor.belowTop(5), VerticalAnchor.belowTop(0))),
                        block(Blocks.f_50752_)),
                ifTrue(biome("soul_sand_valley"), cover(sequence(ifTrue(patch, block(Blocks.f_50135_)),
                        block(Blocks.f_50136_)), block(Blocks.f_50136_))),
                ifTrue(biome("crimson_forest"), ifTrue(ON_FLOOR, block(Blocks.f_50699_))),
                ifTrue(biome("warped_forest"), ifTrue(ON_FLOOR, block(Blocks.f_50690_))),
                ifTrue(biome("basalt_deltas"), sequence(ifTrue(ON_CEILING, block(Blocks.f_50137_)),
                        cover(sequence(ifTrue(patch, block(Blocks.f_50137_)), block(Blocks.f_50730_)),
                                block(Blocks.f_50730_)))));
    }

    /** The End is bare end stone: a rule that never answers. */
    public static RuleSource end() {
        // The game's End rule places end stone itself, while this empty sequence never answers, so
        // every block keeps the default block from the End's noise settings.
        return sequence();
    }
}
