package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft 1.20.1's BlockTags: the block tags the mod asks about. */
public final class BlockTags {
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** SNOW_LAYER_CANNOT_SURVIVE_ON */
    public static final TagKey<Block> f_215833_ = create("snow_layer_cannot_survive_on");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", name));
    }
}
