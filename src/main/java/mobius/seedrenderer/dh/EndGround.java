package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

public final class EndGround {
    public EndGround(SeedColumnSampler sampler, int minY, EndFeatures.Cities cities, boolean stacked) { }
}
