package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Stand-in for Minecraft 1.20.1's BuiltInRegistries: the static registries of blocks and features. */
public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.BLOCK);
    /** FEATURE */
    public static final Registry<Feature<?>> f_256810_ = new Registry<>(Registries.FEATURE);

    static {
        // As the game's bootstrap does, the registries are filled as soon as they are first read.
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.level.levelgen.feature.Feature.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
