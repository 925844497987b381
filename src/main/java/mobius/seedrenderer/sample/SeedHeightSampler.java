package mobius.seedrenderer.sample;

public final class SeedHeightSampler {
    public static SeedHeightSampler of(LodNoiseContext context, SurfaceDensity density) { throw new UnsupportedOperationException("not yet"); }
    public int minY() { throw new UnsupportedOperationException("not yet"); }
    public int maxY() { throw new UnsupportedOperationException("not yet"); }
    public int cellHeight() { throw new UnsupportedOperationException("not yet"); }
    public int seaLevel() { throw new UnsupportedOperationException("not yet"); }
    public int preliminaryHeight(int x, int z) { throw new UnsupportedOperationException("not yet"); }
    public int surfaceHeight(int x, int z) { throw new UnsupportedOperationException("not yet"); }
    public int surfaceHeightFull(int x, int z) { throw new UnsupportedOperationException("not yet"); }
    public int surfaceHeightBelow(int x, int z, int ceilingY) { throw new UnsupportedOperationException("not yet"); }
    public int slabBottom(int x, int z, int topY) { throw new UnsupportedOperationException("not yet"); }
    public boolean solidAt(int x, int y, int z) { throw new UnsupportedOperationException("not yet"); }
    public void useLayers(TerrainLayers layers) { throw new UnsupportedOperationException("not yet"); }
    public boolean layered() { throw new UnsupportedOperationException("not yet"); }
    public int layeredColumn(int x, int z, int step, int[] runs) { throw new UnsupportedOperationException("not yet"); }
    public int layeredSurface(int x, int z, int step) { throw new UnsupportedOperationException("not yet"); }
}
