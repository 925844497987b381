package mobius.seedrenderer.sample;

public final class TerrainLayers {
    public static TerrainLayers probe(SeedHeightSampler sampler) { throw new UnsupportedOperationException("not yet"); }
    public static String describe(TerrainLayers layers) { throw new UnsupportedOperationException("not yet"); }
}
