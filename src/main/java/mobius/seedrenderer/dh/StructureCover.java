package mobius.seedrenderer.dh;

import mobius.seedrenderer.sample.SeedColumnSampler;

public final class StructureCover {
    public static final class Sites { }
    public StructureCover(SeedColumnSampler sampler, long seed, int minY, int seaLevel, Sites sites) { }
    public void beginSection(int minX, int minZ, int width) { throw new UnsupportedOperationException("not yet"); }
    public void clear() { }
    public boolean isEmpty() { return true; }
    public TreeTemplate.Column coverAt(int x, int z, int[] base) { throw new UnsupportedOperationException("not yet"); }
}
