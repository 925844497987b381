package mobius.seedrenderer.dh;

public final class Structures {
    public static void load() { throw new UnsupportedOperationException("not yet"); }
}
