package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1's BlockStateProvider: the block a tree part is made of. */
public abstract class BlockStateProvider {
    /** getState */
    public abstract BlockState m_213972_(RandomSource random, BlockPos pos);

    /**
     * Unlike Minecraft's class, which is written out through a codec, this stub builds its own
     * JSON.
     */
    public abstract JsonObject toJson();

    public static BlockStateProvider simple(BlockState state) {
        return new BlockStateProvider() {
            @Override
            public BlockState m_213972_(RandomSource random, BlockPos pos) {
                return state;
            }

            @Override
            public JsonObject toJson() {
                JsonObject json = new JsonObject();
                json.addProperty("type", "minecraft:simple_state_provider");
                json.add("state", BlockState.f_61039_.encodeStart(JsonOps.INSTANCE, state).result().orElseThrow());
                return json;
            }
        };
    }
}
