package mobius.seedrenderer.dh;

public final class DurableSaveGuard {
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
