package mobius.seedrenderer.dh;

public final class EndFeatures {
    public static final class Cities { }
    public static final class Cover { }
    public static void load() { throw new UnsupportedOperationException("not yet"); }
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
