package mobius.seedrenderer.dh;

/** Whether Distant Horizons draws a coarse section in the gaps its finer children leave (StandInTerrainMixin). */
public final class StandInTerrain {
    private StandInTerrain() {
    }

    /** True when the mixin was applied; DH then needs no coarse data pushed down into the children. */
    public static boolean drawsGaps() {
        return Boolean.getBoolean("seedrenderer.applied.StandInTerrainMixin");
    }
}
