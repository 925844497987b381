package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

/** Stand-in for Distant Horizons' DhClientServerLevel: a server level in singleplayer. */
public class DhClientServerLevel extends AbstractDhServerLevel {
    public DhClientServerLevel(IServerLevelWrapper serverLevelWrapper, boolean worldGenEnabled) {
        super(serverLevelWrapper, worldGenEnabled);
    }
}
