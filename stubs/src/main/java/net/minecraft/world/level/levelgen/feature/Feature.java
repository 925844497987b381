package net.minecraft.world.level.levelgen.feature;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;

/** Stand-in for Minecraft 1.20.1's Feature: a kind of thing placed in the world. */
public abstract class Feature<FC extends FeatureConfiguration> {
    /** TREE */
    public static final Feature<TreeConfiguration> f_65760_ = register("tree", new Feature<>() {
        @Override
        public boolean place(TreeConfiguration config, WorldGenLevel level, ChunkGenerator generator,
                             RandomSource random, BlockPos origin) {
            int height = config.f_68190_.m_226153_(random);
            Set<BlockPos> leaves = new HashSet<>();
            for (FoliagePlacer.FoliageAttachment attachment : config.f_68190_.m_213934_(level,
                    (pos, state) -> level.m_7731_(pos, state, 19), random, height, origin, config)) {
                config.f_68189_.m_271927_(level, new FoliagePlacer.FoliageSetter() {
                            public void m_271838_(BlockPos pos, net.minecraft.world.level.block.state.BlockState s) {
                                leaves.add(pos);
                                level.m_7731_(pos, s, 19);
                            }

                            public boolean m_271808_(BlockPos pos) {
                                return leaves.contains(pos);
                            }
                        }, random, config, height, attachment, config.f_68189_.m_214116_(random, height, config),
                        config.f_68189_.m_214117_(random, height));
            }
            // Always true in this stub, which also skips the root placer, the decorators and any
            // ground or space check; the game's tree feature can return false when the tree does
            // not fit, and then places nothing.
            return true;
        }
    });

    /** Places the feature's blocks at the origin; false when it declines. */
    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                                  BlockPos origin);

    /** Registers a feature type, in the minecraft namespace unless the name has its own. */
    public static <C extends FeatureConfiguration, F extends Feature<C>> F register(String name, F feature) {
        BuiltInRegistries.f_256810_.register(new ResourceLocation(name), feature);
        return feature;
    }

    /** Loads this class, registering its features. */
    public static void bootstrap() {
    }
}
