package mobius.seedrenderer.dh;

import java.util.List;

/**
 * Where trees stand and what of them a column holds, decided from the seed and the position alone.
 * Trees sit one to a cell of a grid sized to the biome's rate, at a jittered spot in the cell; a tree
 * covers the columns its canopy or template reaches, drawn from its anchor's ground.
 */
public final class TreeCover {
    /** Grid cells are never smaller or larger than this, in blocks. */
    private static final int MIN_CELL = 2;
    private static final int MAX_CELL = 32;
    /** How far past an iceberg's rim the sea freezes over. */
    private static final int ICE_RIM = 4;
    /** Salts, so kelp, ice and trees do not share their draws. */
    private static final long KELP = 0x6B656C70L;
    private static final long ICE = 0x696365L;

    private TreeCover() {}

    /** The ground a tree anchored at a column stands on. */
    public interface Ground {
        /** Returned where no tree can stand. */
        int NONE = Integer.MIN_VALUE;

        /**
         * The DH height (from minY) a tree anchored at this column starts from: just above dry ground,
         * or at the water's surface for a floating tree or one the biome lets stand in water; NONE
         * where it cannot stand.
         */
        int baseAt(int x, int z, boolean floats);
    }

    /** What a biome grows: its kinds with their shares, and how densely. */
    public static final class Rule {
        private final TreeShape[] kinds;
        private final double[] cumulative;
        private final int[] lowest;
        private final int[] highest;
        private final int cell;
        /** The chance that one cell grows a tree. */
        private final double chance;
        /** The widest any kind reaches from its anchor. */
        private final int reach;
        private final boolean floating;

        private Rule(double total, TreeShape[] kinds, double[] weights, int[] lowest, int[] highest) {
            this.kinds = kinds;
            this.lowest = lowest;
            this.highest = highest;
            cumulative = new double[kinds.length];
            double sum = 0;
            int widest = 0;
            boolean floats = false;
            for (int i = 0; i < kinds.length; i++) {
                sum += Math.max(0, weights[i]);
                cumulative[i] = sum;
                TreeTemplates.Set captures = kinds[i].captures();
                widest = Math.max(widest, (int) Math.ceil(Math.max(kinds[i].canopyRadius(),
                    captures == null ? 0 : captures.maxRadius())));
                floats |= kinds[i].floats();
            }
            // total trees per 16x16 chunk: e.g. 10 gives cells of 5 blocks, each growing one.
            cell = Math.max(MIN_CELL, Math.min(MAX_CELL, (int) Math.round(16 / Math.sqrt(total))));
            chance = Math.min(1, total * cell * cell / 256.0);
            reach = widest;
            floating = floats;
        }

        /**
         * @param total trees per chunk
         * @param weights each kind's share of them
         * @param lowest the lowest DH height each kind stands at
         * @param highest the highest
         */
        public static Rule of(double total, TreeShape[] kinds, double[] weights, int[] lowest, int[] highest) {
            return total > 0 && kinds.length > 0 ? new Rule(total, kinds, weights, lowest, highest) : null;
        }

        public List<TreeShape> species() { return List.of(kinds); }
    }

    /** What a column holds of the tree covering it; DH heights from minY. */
    public static final class Canopy {
        public TreeTemplate.Column template;
        public int templateBase;
        public int leafTop;
        public int leafBottom;
        public boolean trunk;
        public int trunkTop;
        public TreeShape species;
    }

    /**
     * Fills {@code out} with the tree covering (x, z), the nearest when several do, and says whether
     * one does. With no ground the tree stands on {@code baseDh}, this column's own.
     */
    public static boolean sample(long seed, int x, int z, int baseDh, Rule rule, Ground ground, Canopy out) {
        if (rule == null) {
            return false;
        }
        int cell = rule.cell;
        long best = -1;
        int bestX = 0;
        int bestZ = 0;
        int bestBase = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int cx = Math.floorDiv(x - rule.reach, cell); cx <= Math.floorDiv(x + rule.reach, cell); cx++) {
            for (int cz = Math.floorDiv(z - rule.reach, cell); cz <= Math.floorDiv(z + rule.reach, cell); cz++) {
                long tree = tree(seed, rule, cx, cz);
                if (tree < 0) {
                    continue;
                }
                int anchorX = cx * cell + jitter(tree, 0, cell);
                int anchorZ = cz * cell + jitter(tree, 16, cell);
                int distance = (x - anchorX) * (x - anchorX) + (z - anchorZ) * (z - anchorZ);
                int k = kind(rule, tree);
                if (distance >= bestDistance || !draw(rule.kinds[k], tree, x - anchorX, z - anchorZ, 0, null)) {
                    continue;
                }
                // A tree that cannot stand at its anchor leaves the column to the next nearest.
                int base = ground == null ? baseDh : ground.baseAt(anchorX, anchorZ, rule.kinds[k].floats());
                if (base != Ground.NONE && base >= rule.lowest[k] && base <= rule.highest[k]) {
                    best = tree;
                    bestX = anchorX;
                    bestZ = anchorZ;
                    bestBase = base;
                    bestDistance = distance;
                }
            }
        }
        if (best < 0) {
            return false;
        }
        TreeShape shape = rule.kinds[kind(rule, best)];
        return draw(shape, best, x - bestX, z - bestZ, bestBase - shape.sinkDepth(), out);
    }

    /**
     * Whether the tree reaches (dx, dz) from its anchor; with {@code out}, also what it puts there,
     * standing on {@code base}.
     */
    private static boolean draw(TreeShape shape, long tree, int dx, int dz, int base, Canopy out) {
        long rolls = mix(tree);
        TreeTemplates.Set captures = shape.captures();
        if (captures != null && captures.variants().length > 0) {
            double[] cumulative = captures.cumulative();
            double pick = unit(rolls) * cumulative[cumulative.length - 1];
            int variant = 0;
            while (variant < cumulative.length - 1 && cumulative[variant] <= pick) {
                variant++;
            }
            // A random quarter turn.
            TreeTemplate.Column column = captures.variants()[variant].columnAt((int) (rolls & 3), dx, dz);
            if (column == null) {
                return false;
            }
            if (out != null) {
                out.template = column;
                out.templateBase = base;
                out.species = shape;
            }
            return true;
        }
        boolean trunk = dx == 0 && dz == 0;
        float r = (float) Math.sqrt(dx * dx + dz * dz);
        float crown = shape.canopyTopAt(r);
        if (crown < 0) {
            return false;
        }
        if (out != null) {
            int trunkHeight = shape.trunkHeightFor((float) unit(mix(rolls)));
            // The crown sits on the bare trunk; a floating one rides a third under the water.
            int rim = shape.floats() ? base - Math.round(shape.canopyTopAt(0) / 3) : base + trunkHeight;
            out.template = null;
            out.species = shape;
            out.trunk = trunk && trunkHeight > 0;
            out.trunkTop = rim;
            out.leafTop = rim + Math.max(1, Math.round(crown));
            out.leafBottom = rim + (int) Math.floor(shape.canopyBottomAt(r));
        }
        return true;
    }

    /** Kelp standing on the sea floor here, 0 for none: patches of it, up to {@code maxHeight} tall. */
    public static int kelpHeight(long seed, int x, int z, int maxHeight) {
        if (maxHeight <= 0) {
            return 0;
        }
        long roll = mix(seed ^ KELP ^ pack(x, z));
        // Patches where the smooth noise runs high, thicker towards their middles.
        if (unit(roll) >= 1.5 * (smooth(seed ^ KELP, x, z, 12) - 0.45)) {
            return 0;
        }
        return 1 + (int) ((roll >>> 33) % maxHeight);
    }

    /** Whether a floating tree of the rule (an iceberg) lies within its rim of ice of (x, z). */
    public static boolean nearIceberg(long seed, int x, int z, Rule rule) {
        if (rule == null || !rule.floating) {
            return false;
        }
        int cell = rule.cell;
        int reach = rule.reach + ICE_RIM;
        for (int cx = Math.floorDiv(x - reach, cell); cx <= Math.floorDiv(x + reach, cell); cx++) {
            for (int cz = Math.floorDiv(z - reach, cell); cz <= Math.floorDiv(z + reach, cell); cz++) {
                long tree = tree(seed, rule, cx, cz);
                TreeShape shape = tree < 0 ? null : rule.kinds[kind(rule, tree)];
                if (shape != null && shape.floats()) {
                    int dx = x - (cx * cell + jitter(tree, 0, cell));
                    int dz = z - (cz * cell + jitter(tree, 16, cell));
                    float rim = shape.canopyRadius() + ICE_RIM;
                    if (dx * dx + dz * dz <= rim * rim) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the water's surface is frozen here: in patches covering about {@code chance} of it. */
    public static boolean frozen(long seed, int x, int z, float chance) {
        return chance > 0 && (chance >= 1 || smooth(seed ^ ICE, x, z, 8) < chance);
    }

    /** The tree of one grid cell as a non-negative hash, or -1 when the cell grows none. */
    private static long tree(long seed, Rule rule, int cx, int cz) {
        long hash = mix(seed ^ pack(cx, cz));
        return unit(hash) < rule.chance ? mix(hash) >>> 1 : -1;
    }

    /** The kind a tree is, by the kinds' shares. */
    private static int kind(Rule rule, long tree) {
        double[] cumulative = rule.cumulative;
        double pick = unit(mix(tree ^ 0x5EED)) * cumulative[cumulative.length - 1];
        int k = 0;
        while (k < cumulative.length - 1 && cumulative[k] <= pick) {
            k++;
        }
        return k;
    }

    private static int jitter(long tree, int shift, int cell) {
        return (int) ((tree >>> shift & 0xFFFF) % cell);
    }

    /** Value noise in [0, 1): hashed corners every {@code scale} blocks, blended between. */
    private static double smooth(long seed, int x, int z, int scale) {
        int gx = Math.floorDiv(x, scale);
        int gz = Math.floorDiv(z, scale);
        double fx = (x - gx * scale) / (double) scale;
        double fz = (z - gz * scale) / (double) scale;
        double north = lerp(fx, unit(mix(seed ^ pack(gx, gz))), unit(mix(seed ^ pack(gx + 1, gz))));
        double south = lerp(fx, unit(mix(seed ^ pack(gx, gz + 1))), unit(mix(seed ^ pack(gx + 1, gz + 1))));
        return lerp(fz, north, south);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static long pack(int x, int z) {
        return x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
    }

    /** SplitMix64's finaliser. */
    private static long mix(long h) {
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    /** The top 53 bits as a double in [0, 1). */
    private static double unit(long h) {
        return (h >>> 11) * 0x1.0p-53;
    }
}
