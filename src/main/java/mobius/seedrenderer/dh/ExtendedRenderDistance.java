package mobius.seedrenderer.dh;

public final class ExtendedRenderDistance {
    public static void onSettingChanged() { throw new UnsupportedOperationException("not yet"); }
}
