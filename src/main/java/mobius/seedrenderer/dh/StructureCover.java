package mobius.seedrenderer.dh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Villages, pillager outposts and temples where the game places them: each structure set's random
 * spread placement from the world seed picks a candidate chunk per region, and the biome at the
 * candidate's surface decides whether its structure stands. One instance per worker; the sites
 * themselves are shared through {@link Sites}.
 */
public final class StructureCover {
    /** A structure set's random spread placement (vanilla 1.20.1 values, in chunks) and its structure's biomes. */
    record Placement(String kind, int spacing, int separation, int salt, List<ResourceKey<Biome>> biomes) {}

    static final Placement VILLAGES = new Placement("village", 34, 8, 10387312, List.of(Biomes.f_48202_,
        Biomes.f_186754_, Biomes.f_48203_, Biomes.f_48157_, Biomes.f_48206_, Biomes.f_186761_));
    static final Placement OUTPOSTS = new Placement("pillager_outpost", 32, 8, 165745296, List.of(Biomes.f_48202_,
        Biomes.f_186754_, Biomes.f_48203_, Biomes.f_48157_, Biomes.f_48206_, Biomes.f_186761_, Biomes.f_186755_,
        Biomes.f_186756_, Biomes.f_186757_, Biomes.f_186758_, Biomes.f_186759_, Biomes.f_271432_));
    static final Placement DESERT_PYRAMIDS = new Placement("desert_pyramid", 32, 8, 14357617, List.of(Biomes.f_48203_));
    static final Placement IGLOOS = new Placement("igloo", 32, 8, 14357618,
        List.of(Biomes.f_186761_, Biomes.f_48152_, Biomes.f_186756_));
    static final Placement JUNGLE_TEMPLES = new Placement("jungle_temple", 32, 8, 14357619,
        List.of(Biomes.f_48222_, Biomes.f_48197_));
    static final Placement SWAMP_HUTS = new Placement("swamp_hut", 32, 8, 14357620, List.of(Biomes.f_48207_));
    private static final Placement[] PLACEMENTS = {VILLAGES, OUTPOSTS, DESERT_PYRAMIDS, IGLOOS, JUNGLE_TEMPLES, SWAMP_HUTS};
    /** Outposts keep one candidate in five (vanilla's legacy_type_1 roll)... */
    private static final float OUTPOST_FREQUENCY = 0.2F;
    /** ...and none stands within this many chunks of a village candidate. */
    private static final int OUTPOST_VILLAGE_CLEARANCE = 10;

    /** A standing structure: its centre, its base as a DH height, its quarter turns and its template. */
    record Site(int x, int z, int baseDh, int rotation, TreeTemplate template) {}

    /** Marks a region whose candidate holds no structure. */
    private static final Site NONE = new Site(0, 0, 0, 0, null);

    /** Every structure set's sites by region, shared by all workers: each costs a surface search and a biome lookup. */
    public static final class Sites {
        private final Map<Long, Site> byRegion = new ConcurrentHashMap<>();
    }

    private final SeedColumnSampler sampler;
    private final long seed;
    private final int minY;
    private final int seaLevel;
    private final Sites sites;
    /** The sites reaching into the current section. */
    private final List<Site> active = new ArrayList<>();

    public StructureCover(SeedColumnSampler sampler, long seed, int minY, int seaLevel, Sites sites) {
        this.sampler = sampler;
        this.seed = seed;
        this.minY = minY;
        this.seaLevel = seaLevel;
        this.sites = sites;
    }

    /** Gathers the sites whose template reaches into the section of {@code width} blocks at minX, minZ. */
    public void beginSection(int minX, int minZ, int width) {
        active.clear();
        for (int set = 0; set < PLACEMENTS.length; set++) {
            Placement placement = PLACEMENTS[set];
            TreeTemplate template = Structures.of(placement.kind());
            if (template == null) {
                continue;
            }
            // The regions whose candidate chunks could hold a centre within the template's reach.
            int reach = template.maxRadius();
            int spacing = placement.spacing() * 16;
            for (int regionX = Math.floorDiv(minX - reach, spacing); regionX <= Math.floorDiv(minX + width - 1 + reach, spacing); regionX++) {
                for (int regionZ = Math.floorDiv(minZ - reach, spacing); regionZ <= Math.floorDiv(minZ + width - 1 + reach, spacing); regionZ++) {
                    Site site = site(set, regionX, regionZ);
                    if (site != NONE && site.x() + reach >= minX && site.x() - reach < minX + width
                        && site.z() + reach >= minZ && site.z() - reach < minZ + width) {
                        active.add(site);
                    }
                }
            }
        }
    }

    public void clear() {
        active.clear();
    }

    public boolean isEmpty() {
        return active.isEmpty();
    }

    /**
     * The column a structure has at this world column, or null where none stands; when one is
     * returned, {@code base[0]} is set to its site's base as a DH height.
     */
    public TreeTemplate.Column coverAt(int x, int z, int[] base) {
        for (int i = 0; i < active.size(); i++) {
            Site site = active.get(i);
            TreeTemplate.Column column = site.template().columnAt(site.rotation(), x - site.x(), z - site.z());
            if (column != null) {
                base[0] = site.baseDh();
                return column;
            }
        }
        return null;
    }

    /** The set's site in a region, placed once and then shared. */
    private Site site(int set, int regionX, int regionZ) {
        long key = (long) set << 56 ^ (long) (regionX & 0xFFFFFFF) << 28 ^ regionZ & 0xFFFFFFF;
        Site site = sites.byRegion.get(key);
        if (site == null) {
            // Two workers may both place it; the placement is deterministic, so either result will do.
            site = place(PLACEMENTS[set], regionX, regionZ);
            sites.byRegion.putIfAbsent(key, site);
        }
        return site;
    }

    /** The structure standing at the set's candidate in this region, or NONE. */
    Site place(Placement placement, int regionX, int regionZ) {
        int[] chunk = candidate(placement, regionX, regionZ);
        if (placement == OUTPOSTS && (!outpostRoll(chunk[0], chunk[1]) || nearVillage(chunk[0], chunk[1]))) {
            return NONE;
        }
        // The structure stands at the chunk's middle, on the ground or on the water.
        int x = chunk[0] * 16 + 8;
        int z = chunk[1] * 16 + 8;
        int surfaceY = sampler.surfaceHeight(x, z, SampleQuality.STANDARD, 1);
        Holder<Biome> biome = sampler.biome(x, Math.max(surfaceY, seaLevel), z);
        if (placement.biomes().stream().noneMatch(biome::m_203565_)) {
            return NONE;
        }
        return new Site(x, z, Math.max(surfaceY + 1, seaLevel) - minY, chunk[2], Structures.of(placement.kind()));
    }

    /**
     * The region's candidate chunk x and z, drawn as vanilla's linear random spread draws them
     * (each in [0, spacing - separation) from the region's corner), then a quarter-turn count from
     * the same random.
     */
    int[] candidate(Placement placement, int regionX, int regionZ) {
        Random random = regionRandom(seed, regionX, regionZ, placement.salt());
        int window = placement.spacing() - placement.separation();
        int chunkX = regionX * placement.spacing() + random.nextInt(window);
        int chunkZ = regionZ * placement.spacing() + random.nextInt(window);
        return new int[] {chunkX, chunkZ, random.nextInt(4)};
    }

    /** The game's random for a structure set's region, seeded from the region, the world seed and the set's salt. */
    static Random regionRandom(long seed, int regionX, int regionZ, int salt) {
        return new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
    }

    /** Vanilla's legacy_type_1 frequency roll: seeded by the 16-chunk block the candidate lies in. */
    private boolean outpostRoll(int chunkX, int chunkZ) {
        Random random = new Random((long) ((chunkX >> 4) ^ ((chunkZ >> 4) << 4)) ^ seed);
        random.nextInt();
        return random.nextInt((int) (1.0F / OUTPOST_FREQUENCY)) == 0;
    }

    /** Whether a village candidate, whatever its biome, lies within the clearance of this chunk. */
    private boolean nearVillage(int chunkX, int chunkZ) {
        int spacing = VILLAGES.spacing();
        for (int regionX = Math.floorDiv(chunkX - OUTPOST_VILLAGE_CLEARANCE, spacing);
             regionX <= Math.floorDiv(chunkX + OUTPOST_VILLAGE_CLEARANCE, spacing); regionX++) {
            for (int regionZ = Math.floorDiv(chunkZ - OUTPOST_VILLAGE_CLEARANCE, spacing);
                 regionZ <= Math.floorDiv(chunkZ + OUTPOST_VILLAGE_CLEARANCE, spacing); regionZ++) {
                int[] village = candidate(VILLAGES, regionX, regionZ);
                if (Math.abs(village[0] - chunkX) <= OUTPOST_VILLAGE_CLEARANCE
                    && Math.abs(village[1] - chunkZ) <= OUTPOST_VILLAGE_CLEARANCE) {
                    return true;
                }
            }
        }
        return false;
    }
}
