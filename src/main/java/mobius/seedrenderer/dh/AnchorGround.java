package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

public final class AnchorGround implements TreeCover.Ground {
    public AnchorGround(SeedColumnSampler sampler, SurfaceBlocks palette, int minY, int seaLevel) { }
}
