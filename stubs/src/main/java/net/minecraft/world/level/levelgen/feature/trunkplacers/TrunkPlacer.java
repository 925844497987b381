package net.minecraft.world.level.levelgen.feature.trunkplacers;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;

/** Stand-in for Minecraft 1.20.1's TrunkPlacer: a trunk's height and how it is laid. */
public abstract class TrunkPlacer {
    /** CODEC (encoding only). */
    public static final Codec<TrunkPlacer> f_70262_ = Codec.of(placer -> DataResult.success(placer.toJson()),
            json -> DataResult.error("Reading trunk placers is not modelled"));

    protected final int baseHeight;
    protected final int heightRandA;
    protected final int heightRandB;

    /**
     * No bounds are checked here; the game's codec limits these three heights.
     */
    protected TrunkPlacer(int baseHeight, int heightRandA, int heightRandB) {
        this.baseHeight = baseHeight;
        this.heightRandA = heightRandA;
        this.heightRandB = heightRandB;
    }

    protected abstract String type();

    /** getTreeHeight */
    public int m_226153_(RandomSource random) {
        return baseHeight + random.m_188503_(heightRandA + 1) + random.m_188503_(heightRandB + 1);
    }

    /** placeTrunk: lays the logs and says where foliage goes. */
    public abstract List<FoliagePlacer.FoliageAttachment> m_213934_(LevelSimulatedReader level,
            BiConsumer<BlockPos, BlockState> setter, RandomSource random, int height, BlockPos origin,
            TreeConfiguration config);

    /**
     * The codec built on this method only encodes; decoding gives an error in this stub, unlike
     * the game's trunk placer codec.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        json.addProperty("base_height", baseHeight);
        json.addProperty("height_rand_a", heightRandA);
        json.addProperty("height_rand_b", heightRandB);
        return json;
    }
}
