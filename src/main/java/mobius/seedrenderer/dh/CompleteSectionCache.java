package mobius.seedrenderer.dh;

public final class CompleteSectionCache {
    public static long hits() { throw new UnsupportedOperationException("not yet"); }
    public static long misses() { throw new UnsupportedOperationException("not yet"); }
}
