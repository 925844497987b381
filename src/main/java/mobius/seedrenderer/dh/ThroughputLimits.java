package mobius.seedrenderer.dh;

public final class ThroughputLimits {
    public static final int MAX_DETAIL_ABOVE_BLOCK = 6;
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
