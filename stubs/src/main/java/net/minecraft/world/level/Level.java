package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1's Level: a dimension, its registries and its blocks. */
public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_end"));

    /** random */
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registries;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registries, long randomSeed) {
        this.dimension = dimension;
        this.registries = registries;
        // Seeded from the constructor argument here, so runs repeat; Minecraft's Level creates its
        // random from a fresh unique seed.
        this.f_46441_ = RandomSource.m_216335_(randomSeed);
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registries;
    }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getBlockState */
    public abstract BlockState m_8055_(BlockPos pos);
}
