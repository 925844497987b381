package mobius.seedrenderer.dh;

import java.util.List;

public final class TreeCover {
    public interface Ground { }
    public static final class Rule {
        public static Rule of(double total, TreeShape[] kinds, double[] weights, int[] lowest, int[] highest) { throw new UnsupportedOperationException("not yet"); }
        public List<TreeShape> species() { throw new UnsupportedOperationException("not yet"); }
    }
    public static final class Canopy {
        public TreeTemplate.Column template;
        public int templateBase;
        public int leafTop;
        public int leafBottom;
        public boolean trunk;
        public int trunkTop;
        public TreeShape species;
    }
    public static boolean sample(long seed, int x, int z, int baseDh, Rule rule, Ground ground, Canopy out) { throw new UnsupportedOperationException("not yet"); }
    public static int kelpHeight(long seed, int x, int z, int maxHeight) { throw new UnsupportedOperationException("not yet"); }
    public static boolean nearIceberg(long seed, int x, int z, Rule rule) { throw new UnsupportedOperationException("not yet"); }
    public static boolean frozen(long seed, int x, int z, float chance) { throw new UnsupportedOperationException("not yet"); }
}
