package mobius.seedrenderer.dh;

public final class NetherFeatures {
    public static final class Complexes { }
    public static final class Cover { }
    public static final class ReadTrees {
        public ReadTrees(NetherGround ground, DimensionBiomes biomes) { }
    }
    public static void load() { throw new UnsupportedOperationException("not yet"); }
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
