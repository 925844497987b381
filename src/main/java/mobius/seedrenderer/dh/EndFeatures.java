package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.block.Blocks;

/**
 * What stands on the End's outer islands: End cities (with structures on) and chorus plants (with
 * trees on). Both are drawn from shapes worked out from the seed, so no templates are shipped.
 */
public final class EndFeatures {
    /** The game's end_cities set: random spread over regions of 20 chunks, 11 apart at least, this salt. */
    private static final int SPACING = 20, SEPARATION = 11, SALT = 10387313;
    /** The heightmap (one above the ground) at a city's lowest corner must reach this. */
    private static final int CITY_MIN_Y = 60;
    /** How far a city reaches from its centre: the half-width of its base house. */
    private static final int CITY_REACH = 5;

    private static final AtomicLong SITES = new AtomicLong(), CITIES = new AtomicLong(), CHORUS = new AtomicLong();

    /** Nothing to load: cities and chorus plants are drawn from shapes. Idempotent. */
    public static void load() {
    }

    public static String summary() {
        return "end cities: " + CITIES.get() + " of " + SITES.get() + " sites, chorus: " + CHORUS.get() + " columns";
    }

    /** Beyond 64 chunks from the origin, where the game's outer End biomes begin. */
    static boolean outer(int x, int z) {
        long chunkX = x >> 4, chunkZ = z >> 4;
        return chunkX * chunkX + chunkZ * chunkZ > 4096L;
    }

    /**
     * A purpur tower round (x, z) from baseY: a base house, a tower of several floors and a wider roof.
     * Box i is boxes[3i] half-wide, from boxes[3i + 1] to boxes[3i + 2] above the base.
     */
    record City(int x, int z, int baseY, int[] boxes) {}

    /** The city sites, one per region, placed once by whichever worker first asks; shared by every worker. */
    public static final class Cities {
        private static final City NONE = new City(0, 0, 0, new int[0]);
        private final Map<Long, City> sites = new ConcurrentHashMap<>();

        /** The city of the region holding this column, or null when none stands there. */
        City at(EndGround ground, long seed, int x, int z) {
            int regionX = Math.floorDiv(x >> 4, SPACING), regionZ = Math.floorDiv(z >> 4, SPACING);
            long key = (long) regionX << 32 | regionZ & 0xFFFFFFFFL;
            City city = sites.get(key);
            if (city == null) {
                city = place(ground, seed, regionX, regionZ);
                City raced = sites.putIfAbsent(key, city);
                if (raced != null) {
                    city = raced;
                } else {
                    SITES.incrementAndGet();
                    if (city != NONE) {
                        CITIES.incrementAndGet();
                    }
                }
            }
            return city == NONE ? null : city;
        }

        /** Whether a city reaches into the square of this width from (minX, minZ). */
        boolean reach(EndGround ground, long seed, int minX, int minZ, int width) {
            int region = 16 * SPACING;
            for (int x = Math.floorDiv(minX, region) * region; x < minX + width; x += region) {
                for (int z = Math.floorDiv(minZ, region) * region; z < minZ + width; z += region) {
                    City city = at(ground, seed, x, z);
                    if (city != null && city.x() + CITY_REACH >= minX && city.x() - CITY_REACH < minX + width
                        && city.z() + CITY_REACH >= minZ && city.z() - CITY_REACH < minZ + width) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static City place(EndGround ground, long seed, int regionX, int regionZ) {
            Random random = StructureCover.regionRandom(seed, regionX, regionZ, SALT);
            int range = SPACING - SEPARATION;
            // Triangular spread: the mean of two draws, X first.
            int chunkX = regionX * SPACING + (random.nextInt(range) + random.nextInt(range)) / 2;
            int chunkZ = regionZ * SPACING + (random.nextInt(range) + random.nextInt(range)) / 2;
            int x = chunkX * 16 + 7, z = chunkZ * 16 + 7;
            // Cities grow in the highlands and midlands only: outside the centre, the field at -0.0625 or more.
            if (!outer(x, z) || !ground.stacked && ground.sampler.endIslandValue(x, z) < -0.0625) {
                return NONE;
            }
            // The lowest heightmap of the corners of a 5 by 5 square.
            int lowest = Integer.MAX_VALUE;
            for (int corner = 0; corner < 4; corner++) {
                lowest = Math.min(lowest, ground.top(x + 5 * (corner & 1), z + 5 * (corner >> 1)) + 1);
            }
            if (lowest < CITY_MIN_Y) {
                return NONE;
            }
            // Three to six floors of 8 blocks.
            int towerTop = 6 + 8 * (3 + random.nextInt(4));
            return new City(x, z, lowest, new int[]{CITY_REACH, 0, 6, 3, 6, towerTop, 4, towerTop, towerTop + 5});
        }
    }

    /** Per worker: the End's feature blocks, wrapped once, and the chorus plants of the last chunk asked about. */
    public static final class Cover {
        IDhApiBlockStateWrapper purpur, plant, flower;
        private long chunk = Long.MIN_VALUE;
        /** Plant i at plants[3i], plants[3i + 1], plants[3i + 2] tall. */
        private final int[] plants = new int[12];
        private int count;

        void wrap(EndColumns.BlockWrapping wrapping) {
            if (purpur == null) {
                purpur = wrapping.wrap(Blocks.f_50492_.m_49966_());
                plant = wrapping.wrap(Blocks.f_50490_.m_49966_());
                flower = wrapping.wrap(Blocks.f_50491_.m_49966_());
            }
        }

        /** Height of the chorus plant on this column, 0 for none: up to four a chunk, as in the highlands. */
        int chorus(long seed, int x, int z) {
            long key = (long) (x >> 4) << 32 | (z >> 4) & 0xFFFFFFFFL;
            if (key != chunk) {
                chunk = key;
                Random random = new Random(seed ^ key * 0x9E3779B97F4A7C15L);
                count = random.nextInt(5);
                for (int i = 0; i < count; i++) {
                    plants[3 * i] = (x & ~15) + random.nextInt(16);
                    plants[3 * i + 1] = (z & ~15) + random.nextInt(16);
                    plants[3 * i + 2] = 2 + random.nextInt(15);
                }
            }
            for (int i = 0; i < count; i++) {
                if (plants[3 * i] == x && plants[3 * i + 1] == z) {
                    CHORUS.incrementAndGet();
                    return plants[3 * i + 2];
                }
            }
            return 0;
        }
    }
}
