package com.seibel.distanthorizons.common.wrappers.world;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IBiomeWrapper;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** Stand-in for Distant Horizons' BiomeWrapper: a Minecraft biome holder. */
public record BiomeWrapper(Holder<Biome> biome) implements IBiomeWrapper {
    @Override
    public Object getWrappedMcObject() {
        return biome;
    }

    @Override
    public String getSerialString() {
        return biome.m_203543_().map(key -> key.m_135782_().toString()).orElse("unknown");
    }
}
