package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Stand-in for Minecraft 1.20.1's FoliagePlacer: a crown's size and how its leaves are laid. */
public abstract class FoliagePlacer {
    /** CODEC (encoding only). */
    public static final Codec<FoliagePlacer> f_68519_ = Codec.of(placer -> DataResult.success(placer.toJson()),
            json -> DataResult.error("Reading foliage placers is not modelled"));

    protected final IntProvider radius;
    protected final IntProvider offset;

    protected FoliagePlacer(IntProvider radius, IntProvider offset) {
        this.radius = radius;
        this.offset = offset;
    }

    protected abstract String type();

    /** foliageHeight */
    public abstract int m_214116_(RandomSource random, int height, TreeConfiguration config);

    /** foliageRadius */
    public int m_214117_(RandomSource random, int trunkHeight) {
        return radius.m_214085_(random);
    }

    /** createFoliage */
    public abstract void m_271927_(LevelSimulatedReader level, FoliageSetter setter, RandomSource random,
                                   TreeConfiguration config, int maxFreeTreeHeight, FoliageAttachment attachment,
                                   int foliageHeight, int foliageRadius);

    /**
     * The codec built on this method only encodes; decoding gives an error in this stub, unlike
     * the game's foliage placer codec.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type());
        json.add("radius", IntProvider.f_146531_.encodeStart(JsonOps.INSTANCE, radius).result().orElseThrow());
        json.add("offset", IntProvider.f_146531_.encodeStart(JsonOps.INSTANCE, offset).result().orElseThrow());
        return json;
    }

    /** Where leaves are set, and whether one already is. */
    public interface FoliageSetter {
        /** set */
        void m_271838_(BlockPos pos, BlockState state);

        /** isSet */
        boolean m_271808_(BlockPos pos);
    }

    /** Where a crown sits on its trunk. */
    public record FoliageAttachment(BlockPos pos, int radiusOffset, boolean doubleTrunk) {
    }
}
