package com.seibel.distanthorizons.common.wrappers.world;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IServerLevelWrapper;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Distant Horizons' ServerLevelWrapper: a Minecraft server level. */
public record ServerLevelWrapper(ServerLevel level) implements IServerLevelWrapper {
    @Override
    public Object getWrappedMcObject() {
        return level;
    }

    @Override
    public String getDimensionName() {
        return level.m_46472_().m_135782_().toString();
    }
}
