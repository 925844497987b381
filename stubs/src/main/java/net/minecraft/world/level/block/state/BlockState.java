package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** Stand-in for Minecraft 1.20.1's BlockState: each stand-in block has exactly one state. */
public final class BlockState {
    /** CODEC: {@code {"Name": "minecraft:stone"}}; properties are not modelled. */
    public static final Codec<BlockState> f_61039_ = Codec.of(BlockState::encode, BlockState::decode);

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return block.isAir();
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return block.fluid().defaultFluidState();
    }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) {
        // Membership comes only from the tags that Blocks binds when registering; the game fills
        // block tags from data packs.
        var holder = BuiltInRegistries.f_256975_.holderOf(block);
        return holder != null && holder.m_203656_(tag);
    }

    private static DataResult<JsonElement> encode(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.block);
        if (id == null) {
            return DataResult.error("Unregistered block");
        }
        JsonObject json = new JsonObject();
        json.addProperty("Name", id.toString());
        return DataResult.success(json);
    }

    private static DataResult<BlockState> decode(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("Name")) {
            return DataResult.error("Not a block state: " + json);
        }
        ResourceLocation id = ResourceLocation.m_135820_(json.getAsJsonObject().get("Name").getAsString());
        Block block = id == null ? null : BuiltInRegistries.f_256975_.m_7745_(id);
        return block == null ? DataResult.error("Unknown block: " + json) : DataResult.success(block.m_49966_());
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(block) + "}";
    }
}
