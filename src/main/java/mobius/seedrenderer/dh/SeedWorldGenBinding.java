package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

import mobius.seedrenderer.SeedRenderer;
import mobius.seedrenderer.compat.WorldgenCompat;
import mobius.seedrenderer.config.SeedGenConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Binds {@link SeedWorldGenerator} into Distant Horizons: every server level DH loads gets it as its
 * world generator override, unless SeedGen is switched off or a terrain mod it cannot reproduce shapes
 * that level.
 */
public final class SeedWorldGenBinding {
    private SeedWorldGenBinding() {
    }

    public static void register() {
        ThroughputLimits.apply();
        DhApi.events.bind(DhApiLevelLoadEvent.class, new DhApiLevelLoadEvent() {
            @Override
            public void onLevelLoad(DhApiEventParam<EventParam> input) {
                bind(input.value.levelWrapper);
            }
        });
    }

    private static void bind(IDhApiLevelWrapper wrapper) {
        // Client levels are left alone; only a server level has the seed and generator to sample.
        if (!(wrapper.getWrappedMcObject() instanceof ServerLevel level) || !SeedGenConfig.get().enabled) {
            return;
        }
        ChunkGenerator generator = level.m_7726_().m_8481_();
        String foreign = WorldgenCompat.foreignTerrain(generator);
        if (foreign != null) {
            WorldgenCompat.standDown(level.m_46472_(),
                    foreign + " shapes this world's terrain, so Distant Horizons generates it itself");
            return;
        }
        WorldgenCompat.clearStandDown(level.m_46472_());
        SeedRenderer.LOGGER.info("Seed Renderer in {}: {}", level.m_46472_().m_135782_(),
                WorldgenCompat.describeGenerator(generator));
        SeedWorldGenerator seedGenerator = SeedWorldGenerator.createOrNull(wrapper, level);
        if (seedGenerator != null) {
            DhApi.worldGenOverrides.registerWorldGeneratorOverride(wrapper, seedGenerator);
        }
    }
}
