package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

/** Stand-in for Distant Horizons' AbstractDhServerLevel: DH's side of a server level. */
public abstract class AbstractDhServerLevel {
    private final IServerLevelWrapper serverLevelWrapper;
    private final boolean worldGenEnabled;

    protected AbstractDhServerLevel(IServerLevelWrapper serverLevelWrapper, boolean worldGenEnabled) {
        this.serverLevelWrapper = serverLevelWrapper;
        this.worldGenEnabled = worldGenEnabled;
    }

    public IServerLevelWrapper getServerLevelWrapper() {
        return serverLevelWrapper;
    }

    /** Whether DH generates LODs for this level: when distant generation is on. */
    public boolean shouldDoWorldGen() {
        return worldGenEnabled;
    }
}
