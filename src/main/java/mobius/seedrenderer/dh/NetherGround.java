package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

public final class NetherGround {
    public NetherGround(SeedColumnSampler sampler, int minY, int maxY, NetherFeatures.Complexes complexes) { }
}
