package mobius.seedrenderer.dh;

public final class SeedWorldGenBinding {
    public static void register() { throw new UnsupportedOperationException("not yet"); }
}
