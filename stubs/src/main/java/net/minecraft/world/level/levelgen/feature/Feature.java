package net.minecraft.world.level.levelgen.feature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleRandomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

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
            return true;
        }
    });

    public static final Feature<RandomFeatureConfiguration> RANDOM_SELECTOR = register("random_selector",
            new Feature<>() {
                @Override
                public boolean place(RandomFeatureConfiguration config, WorldGenLevel level, ChunkGenerator generator,
                                     RandomSource random, BlockPos origin) {
                    for (WeightedPlacedFeature entry : config.f_67882_) {
                        if (random.m_188501_() < entry.f_191173_) {
                            return placeFeature(entry.f_191172_, level, generator, random, origin);
                        }
                    }
                    return placeFeature(config.f_67883_, level, generator, random, origin);
                }
            });

    public static final Feature<SimpleRandomFeatureConfiguration> SIMPLE_RANDOM_SELECTOR = register(
            "simple_random_selector", new Feature<>() {
                @Override
                public boolean place(SimpleRandomFeatureConfiguration config, WorldGenLevel level,
                                     ChunkGenerator generator, RandomSource random, BlockPos origin) {
                    List<Holder<PlacedFeature>> features = new java.util.ArrayList<>();
                    config.f_68090_.forEach(features::add);
                    return !features.isEmpty() && placeFeature(features.get(random.m_188503_(features.size())),
                            level, generator, random, origin);
                }
            });

    /** Places the feature's blocks at the origin; false when it declines. */
    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                                  BlockPos origin);

    private static boolean placeFeature(Holder<PlacedFeature> feature, WorldGenLevel level, ChunkGenerator generator,
                                        RandomSource random, BlockPos origin) {
        return feature.m_203334_().f_191775_().m_203334_().m_224953_(level, generator, random, origin);
    }

    /** Registers a feature type, in the minecraft namespace unless the name has its own. */
    public static <C extends FeatureConfiguration, F extends Feature<C>> F register(String name, F feature) {
        BuiltInRegistries.f_256810_.register(new ResourceLocation(name), feature);
        return feature;
    }

    /** Loads this class, registering its features. */
    public static void bootstrap() {
    }
}
