package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

/** Stand-in for Distant Horizons' DhServerLevel: a server level on a dedicated server. */
public class DhServerLevel extends AbstractDhServerLevel {
    public DhServerLevel(IServerLevelWrapper serverLevelWrapper, boolean worldGenEnabled) {
        super(serverLevelWrapper, worldGenEnabled);
    }
}
