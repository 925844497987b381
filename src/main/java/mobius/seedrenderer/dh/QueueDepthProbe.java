package mobius.seedrenderer.dh;

public final class QueueDepthProbe {
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
    public static String threadUsage() { throw new UnsupportedOperationException("not yet"); }
}
