package com.seibel.distanthorizons.core.world;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.common.wrappers.WrapperFactory;
import com.seibel.distanthorizons.common.wrappers.world.ServerLevelWrapper;
import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.dataObjects.fullData.sources.FullDataSourceV2;
import com.seibel.distanthorizons.core.level.AbstractDhServerLevel;
import com.seibel.distanthorizons.core.level.DhClientServerLevel;
import com.seibel.distanthorizons.core.level.DhServerLevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Distant Horizons' server world: DH's side of each loaded level, the level-load event,
 * and LOD sections generated through a level's generator override on DH's own thread pool.
 */
public final class DhServerWorld {
    private final boolean dedicated;
    private final Map<ServerLevel, AbstractDhServerLevel> levels = new ConcurrentHashMap<>();
    private final ExecutorService pool;

    public DhServerWorld(boolean dedicated, int threads) {
        this.dedicated = dedicated;
        AtomicInteger count = new AtomicInteger();
        // No more threads than tasks in flight; each at DH's configured priority.
        this.pool = Executors.newFixedThreadPool(Math.min(threads, Config.worldGenTasksInFlight.get()), task -> {
            Thread thread = new Thread(task, "DH-World Gen Thread - " + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Config.threadPriority.get());
            return thread;
        });
        DhApi.Delayed.wrapperFactory = new WrapperFactory();
    }

    /** DH takes the level on: its own level object, then the level-load event. */
    public void loadLevel(ServerLevel level) {
        ServerLevelWrapper wrapper = new ServerLevelWrapper(level);
        // Distant generation is on, DH's default; its setting to turn it off is not modelled.
        levels.put(level, dedicated ? new DhServerLevel(wrapper, true) : new DhClientServerLevel(wrapper, true));
        for (DhApiLevelLoadEvent handler : DhApi.events.handlersOf(DhApiLevelLoadEvent.class)) {
            handler.onLevelLoad(new DhApiEventParam<>(new DhApiLevelLoadEvent.EventParam(wrapper)));
        }
    }

    public AbstractDhServerLevel level(ServerLevel level) {
        return levels.get(level);
    }

    /**
     * The section at (sectionX, sectionZ) of this detail, filled by the level's generator override, or
     * null when the level has none (DH would then build it from the game's own chunks).
     */
    public FullDataSourceV2 generate(ServerLevel level, int sectionX, int sectionZ, byte detail) {
        IDhApiWorldGenerator generator = DhApi.worldGenOverrides.overrideFor(level);
        if (generator == null) {
            return null;
        }
        // Coarser than the generator's largest detail, DH down-samples finer sections instead of asking it.
        if (detail > generator.getLargestDataDetailLevel()) {
            throw new IllegalArgumentException("detail " + detail + " is above the generator's largest, "
                    + generator.getLargestDataDetailLevel() + "; Distant Horizons down-samples it");
        }
        int widthChunks = (FullDataSourceV2.WIDTH << detail) / 16;
        FullDataSourceV2 pooled = new FullDataSourceV2();
        generator.preGeneratorTaskStart();
        generator.generateLod(sectionX * widthChunks, sectionZ * widthChunks, sectionX, sectionZ, detail, pooled,
                EDhApiDistantGeneratorMode.FEATURES, pool, result -> { }).join();
        return pooled;
    }
}
