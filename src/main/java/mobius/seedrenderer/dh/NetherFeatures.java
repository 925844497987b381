package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.world.level.block.Blocks;

/**
 * What the nether holds besides its terrain: fortresses and bastions where the game places them, and
 * per column the huge fungi of the forests, the basalt columns of the deltas, fire in the wastes and
 * the trees of a biome a mod adds. The shapes are simple ones drawn from the seed.
 */
public final class NetherFeatures {
    /** The game's nether complexes set: one site per region of this many chunks, by random spread. */
    private static final int SPACING = 27;
    private static final int SEPARATION = 4;
    private static final int SALT = 30084232;
    /** A fortress weighs 2 against a bastion's 3. */
    private static final int FORTRESS_WEIGHT = 2;
    private static final int TOTAL_WEIGHT = 5;
    /** The farthest a complex reaches from its centre. */
    private static final int REACH = 80;
    /** Bastions start at y 33, as the game's do. */
    private static final int BASTION_Y = 33;
    /** Modded trees: one spot in half of the cells this wide. */
    private static final int TREE_CELL = 8;

    private static final LongAdder FORTRESSES = new LongAdder();
    private static final LongAdder BASTIONS = new LongAdder();
    private static final LongAdder IN_COMPLEXES = new LongAdder();
    private static final LongAdder COVERED = new LongAdder();
    private static final LongAdder TREES = new LongAdder();

    private NetherFeatures() {
    }

    /** Fortress and bastion sites, each region's worked out once and shared by every worker. */
    public static final class Complexes {
        private final Map<Long, Site> sites = new ConcurrentHashMap<>();

        /** Fills the cover's complex with the fortress or bastion reaching this column; false for none. */
        boolean sample(long seed, SeedColumnSampler sampler, int x, int z, Cover out,
                       IDhApiBlockStateWrapper brick, NetherColumns.BlockWrapping wrapping) {
            int toX = Math.floorDiv((x + REACH) >> 4, SPACING);
            int toZ = Math.floorDiv((z + REACH) >> 4, SPACING);
            for (int regionX = Math.floorDiv((x - REACH) >> 4, SPACING); regionX <= toX; regionX++) {
                for (int regionZ = Math.floorDiv((z - REACH) >> 4, SPACING); regionZ <= toZ; regionZ++) {
                    int rx = regionX;
                    int rz = regionZ;
                    Site site = sites.computeIfAbsent((long) rx << 32 | (rz & 0xFFFFFFFFL),
                        key -> site(seed, sampler, rx, rz));
                    if (site.cover(x, z, out)) {
                        out.complex = site.fortress ? brick : wrapping.wrap(Blocks.f_50730_.m_49966_());
                        IN_COMPLEXES.increment();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * A fortress, two bridges crossing at a keep, deck at y; or a bastion, a stepped block of
     * blackstone. Sizes are a fortress's arm lengths and a bastion's half width.
     */
    private record Site(boolean fortress, int x, int z, int y, int sizeX, int sizeZ) {
        boolean cover(int px, int pz, Cover out) {
            int dx = Math.abs(px - x);
            int dz = Math.abs(pz - z);
            if (!fortress) {
                int d = Math.max(dx, dz);
                out.complexBottom = y - 6;
                out.complexTop = y + (d <= sizeX / 2 ? 22 : 12);
                out.grounded = true;
                return d <= sizeX;
            }
            boolean keep = dx <= 6 && dz <= 6;
            boolean alongX = dz <= 2 && dx <= sizeX;
            boolean alongZ = dx <= 2 && dz <= sizeZ;
            // The deck is 3 thick, with walls 2 high on its edges; supports every 12 blocks.
            out.complexBottom = y - 3;
            out.complexTop = keep ? y + 7 : (alongX ? dz : dx) == 2 ? y + 2 : y;
            out.grounded = keep || Math.floorMod(alongX ? px - x : pz - z, 12) < 3;
            return keep || alongX || alongZ;
        }
    }

    /** The region's site: its chunk by random spread, then fortress or bastion by weight, as the game picks them. */
    private static Site site(long seed, SeedColumnSampler sampler, int regionX, int regionZ) {
        Random random = StructureCover.regionRandom(seed, regionX, regionZ, SALT);
        int chunkX = regionX * SPACING + random.nextInt(SPACING - SEPARATION);
        int chunkZ = regionZ * SPACING + random.nextInt(SPACING - SEPARATION);
        random.setSeed(seed);
        random.setSeed(chunkX * random.nextLong() ^ chunkZ * random.nextLong() ^ seed);
        int x = chunkX * 16 + 8;
        int z = chunkZ * 16 + 8;
        // A bastion cannot stand in the basalt deltas; the game then tries the fortress.
        boolean fortress = random.nextInt(TOTAL_WEIGHT) < FORTRESS_WEIGHT
            || NetherBiomes.at(sampler, x, z) == NetherBiomes.BASALT_DELTAS;
        (fortress ? FORTRESSES : BASTIONS).increment();
        return fortress
            ? new Site(true, x, z, 48 + random.nextInt(23), 32 + random.nextInt(49), 32 + random.nextInt(49))
            : new Site(false, x, z, BASTION_Y, 12 + random.nextInt(7), 0);
    }

    /** What one column holds besides its terrain; one per worker, refilled per column. */
    public static final class Cover {
        /** A stem (trunk, pillar or fire) and a cap over it, world Y [bottom, top); null for none. */
        IDhApiBlockStateWrapper stem;
        IDhApiBlockStateWrapper cap;
        int stemBottom;
        int stemTop;
        int capBottom;
        int capTop;
        /** A complex's block over world Y [bottom, top); a grounded one reaches down to the ground. */
        IDhApiBlockStateWrapper complex;
        int complexBottom;
        int complexTop;
        boolean grounded;
        /** The spot {@link #nearest} found: its place, hash and distance. */
        private int spotX;
        private int spotZ;
        private long spotHash;
        private float distance;

        /** Fills stem and cap with what stands on the floor around this column; false for nothing. */
        boolean sample(NetherGround ground, long seed, NetherBiomes biome, int x, int z, int floorY,
                       NetherColumns.BlockWrapping wrapping, IDhApiBlockStateWrapper basalt,
                       IDhApiBlockStateWrapper fire) {
            stem = null;
            cap = null;
            switch (biome) {
                case CRIMSON_FOREST, WARPED_FOREST -> {
                    // Huge fungi, about seven a chunk: a stem 4 to 12 tall under a wart cap.
                    if (!nearest(seed, x, z, 6, 100, 1, 3f)) {
                        return false;
                    }
                    int height = 4 + (int) (spotHash >>> 48) % 9;
                    int radius = height > 8 ? 3 : 2;
                    int base = ground.floorAt(spotX, spotZ);
                    if (distance > radius || base == NetherGround.NONE) {
                        return false;
                    }
                    boolean crimson = biome == NetherBiomes.CRIMSON_FOREST;
                    int top = base + 1 + height;
                    if (distance == 0) {
                        stem = wrapping.wrap((crimson ? Blocks.f_50695_ : Blocks.f_50686_).m_49966_());
                        stemBottom = base + 1;
                        stemTop = top;
                    }
                    // The rim hangs lower than the crown.
                    boolean rim = distance > radius - 1;
                    cap = wrapping.wrap((crimson ? Blocks.f_50451_ : Blocks.f_50692_).m_49966_());
                    capBottom = top - (rim ? 2 + height / 4 : 2);
                    capTop = rim ? top : top + 1;
                }
                case BASALT_DELTAS -> {
                    // Basalt columns in most cells: small ones 1 to 4 tall, a quarter of them large.
                    if (!nearest(seed, x, z, 5, 60, 2, 2f)) {
                        return false;
                    }
                    boolean large = (spotHash >>> 48 & 3) == 0;
                    int radius = large ? 2 : (int) (spotHash >>> 50 & 1);
                    int height = large ? 5 + (int) (spotHash >>> 52) % 6 : 1 + (int) (spotHash >>> 52) % 4;
                    int base = ground.floorAt(spotX, spotZ);
                    if (distance > radius || base == NetherGround.NONE) {
                        return false;
                    }
                    stem = basalt;
                    stemBottom = base + 1;
                    stemTop = base + 1 + height - (distance > 0 ? 1 : 0);
                }
                case WASTES -> {
                    // Fire on one column in 64.
                    if (Long.remainderUnsigned(hash(seed, x, z, 3), 64) != 0) {
                        return false;
                    }
                    stem = fire;
                    stemBottom = floorY + 1;
                    stemTop = floorY + 2;
                }
                default -> {
                    return false;
                }
            }
            COVERED.increment();
            return true;
        }

        /**
         * Finds the nearest spot in the 3 x 3 cells around the column, each cell holding one at a
         * hashed place with this chance in 100; false when none lies within reach.
         */
        private boolean nearest(long seed, int x, int z, int cell, int percent, int salt, float reach) {
            int cellX = Math.floorDiv(x, cell);
            int cellZ = Math.floorDiv(z, cell);
            distance = Float.MAX_VALUE;
            for (int i = cellX - 1; i <= cellX + 1; i++) {
                for (int j = cellZ - 1; j <= cellZ + 1; j++) {
                    long hash = hash(seed, i, j, salt);
                    if (Long.remainderUnsigned(hash & 0xFFFF, 100) >= percent) {
                        continue;
                    }
                    int sx = i * cell + (int) (hash >>> 16 & 0xFFFF) % cell;
                    int sz = j * cell + (int) (hash >>> 32 & 0xFFFF) % cell;
                    float d = (float) Math.hypot(sx - x, sz - z);
                    if (d < distance) {
                        distance = d;
                        spotX = sx;
                        spotZ = sz;
                        spotHash = hash;
                    }
                }
            }
            return distance <= reach;
        }
    }

    /** The trees of a biome a mod adds, drawn as log and leaves from their profile at hashed spots. */
    public static final class ReadTrees {
        private final NetherGround ground;
        private final DimensionBiomes biomes;

        public ReadTrees(NetherGround ground, DimensionBiomes biomes) {
            this.ground = ground;
            this.biomes = biomes;
        }

        /** Fills the cover's stem and cap with the tree nearest this column, as its spot's biome grows it; false for none. */
        boolean sample(long seed, int x, int z, Cover out, NetherColumns.BlockWrapping wrapping) {
            out.stem = null;
            out.cap = null;
            if (!out.nearest(seed, x, z, TREE_CELL, 50, 4, TREE_CELL)) {
                return false;
            }
            TreeCover.Rule rule = BiomeTrees.ruleFor(biomes.at(out.spotX, out.spotZ));
            List<TreeShape> kinds = rule == null ? List.of() : rule.species();
            if (kinds.isEmpty()) {
                return false;
            }
            TreeShape tree = kinds.get((int) (out.spotHash >>> 48 & 0xFF) % kinds.size());
            float crown = tree.canopyTopAt(out.distance);
            boolean trunk = out.distance == 0;
            int base = ground.floorAt(out.spotX, out.spotZ);
            if (crown < 0 && !trunk || base == NetherGround.NONE) {
                return false;
            }
            int trunkTop = base + 1 + tree.trunkHeightFor((out.spotHash >>> 56) / 256f);
            if (trunk) {
                out.stem = wrapping.wrap(tree.log());
                out.stemBottom = base + 1;
                out.stemTop = trunkTop;
            }
            if (crown >= 0) {
                out.cap = wrapping.wrap(tree.leaves());
                out.capBottom = trunkTop + (int) Math.floor(tree.canopyBottomAt(out.distance));
                out.capTop = trunkTop + Math.max(1, (int) Math.ceil(crown));
            }
            TREES.increment();
            return true;
        }
    }

    /** No templates to load: every shape is drawn from the seed. */
    public static void load() {
    }

    public static String summary() {
        return "nether features: " + FORTRESSES.sum() + " fortresses and " + BASTIONS.sum() + " bastions sited, "
            + IN_COMPLEXES.sum() + " columns in them, " + COVERED.sum() + " with fungi, basalt or fire, "
            + TREES.sum() + " with trees";
    }

    /** A well-mixed hash of the seed, a place and a salt. */
    static long hash(long seed, int x, int z, int salt) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
        h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
        h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
        return h ^ h >>> 33;
    }
}
