package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft 1.20.1's BlockEntityType. */
public final class BlockEntityType<T extends BlockEntity> {
    /** BEEHIVE */
    public static final BlockEntityType<BlockEntity> f_58912_ = new BlockEntityType<>();
}
