package mobius.seedrenderer.dh;

public final class StandInTerrain {
    public static boolean drawsGaps() { throw new UnsupportedOperationException("not yet"); }
}
