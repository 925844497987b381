package com.seibel.distanthorizons.api.interfaces.override.worldGenerator;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/** Stand-in for Distant Horizons' IDhApiWorldGenerator: a level's generator override. */
public interface IDhApiWorldGenerator {
    EDhApiWorldGeneratorReturnType getReturnType();

    byte getSmallestDataDetailLevel();

    byte getLargestDataDetailLevel();

    boolean runApiValidation();

    /** Fills the pooled data source with the section at (posX, posZ) of this detail, off-thread. */
    CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int posX, int posZ, byte detailLevel,
                                        IDhApiFullDataSource pooledFullDataSource,
                                        EDhApiDistantGeneratorMode generatorMode,
                                        ExecutorService worldGeneratorThreadPool,
                                        Consumer<IDhApiFullDataSource> resultConsumer);

    void preGeneratorTaskStart();

    void close();
}
