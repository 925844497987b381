package mobius.seedrenderer.dh;

public final class TreeTemplates {
    public static void load() { throw new UnsupportedOperationException("not yet"); }
    public static Set of(TreeSpecies species) { throw new UnsupportedOperationException("not yet"); }
    public record Set(TreeTemplate[] variants, double[] cumulative, int maxRadius) { }
}
