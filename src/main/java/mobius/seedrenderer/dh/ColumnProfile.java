package mobius.seedrenderer.dh;

public final class ColumnProfile {
    public static boolean sampleThisColumn() { throw new UnsupportedOperationException("not yet"); }
    public static void record(long surfaceNanos, long biomeNanos, long restNanos) { throw new UnsupportedOperationException("not yet"); }
}
