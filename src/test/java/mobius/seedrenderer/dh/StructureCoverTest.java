package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import mobius.seedrenderer.HostRun;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The unit tests use placement seed 42 with a noise seed of 1; the host test runs on seed 1462.
 */
class StructureCoverTest {
    /** A plains world whose ground tops out at y 70; world Y [-64, 320), sea level 63. */
    private static StructureCover plains() {
        // Called in every plains() call, so Structures is loaded whichever test runs first.
        Structures.load();
        Holder<Biome> plains = new Registry<Biome>(Registries.f_256952_).register(Biomes.f_48202_, new Biome(0.8F, true, null));
        // Answers plains at every position and lists plains as its only biome, so a structure tied
        // to other biomes gets no template.
        BiomeSource source = new BiomeSource() {
            @Override
            public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
                return plains;
            }

            @Override
            public Set<Holder<Biome>> m_207840_() {
                return Set.of(plains);
            }
        };
        DensityFunction zero = DensityFunctions.constant(0);
        // Density is 70.5 - Y: 0.5 at Y 70 and -0.5 at 71, so the ground's top block is 70 in
        // every column.
        DensityFunction ground = DensityFunctions.yClampedGradient(6, 134, 64.5, -63.5);
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2), null, null,
            new NoiseRouter(zero, zero, zero, zero, zero, zero, ground, ground), null, List.of(), 63);
        SeedColumnSampler sampler = SeedColumnSampler.create(
            new RandomState(settings, new Registry<>(Registries.f_256865_), 1L), settings, source);
        // Placement seed 42, world bottom -64, sea level 63, starting from an empty Sites.
        return new StructureCover(sampler, 42L, -64, 63, new StructureCover.Sites());
    }

    @Test
    void sitesStandInTheirRegionsWindowAndOnlyInTheirBiomes() {
        StructureCover cover = plains();
        int outposts = 0;
        // Six by six regions around the origin, 36 in all.
        for (int regionX = -3; regionX <= 2; regionX++) {
            for (int regionZ = -3; regionZ <= 2; regionZ++) {
                StructureCover.Site village = cover.place(StructureCover.VILLAGES, regionX, regionZ);
                // Chunks [region * 34, region * 34 + 26), the site at the chunk's middle, on the ground at 70.
                int inX = village.x() - regionX * 34 * 16;
                int inZ = village.z() - regionZ * 34 * 16;
                assertTrue(inX >= 8 && inX < 26 * 16 && inZ >= 8 && inZ < 26 * 16 && inX % 16 == 8 && inZ % 16 == 8);
                // The base is one above the ground top, counted from the world bottom: 70 + 1 -
                // (-64) = 135.
                assertEquals(71 + 64, village.baseDh());
                // Plains holds no swamp hut nor desert pyramid.
                assertNull(cover.place(StructureCover.SWAMP_HUTS, regionX, regionZ).template());
                assertNull(cover.place(StructureCover.DESERT_PYRAMIDS, regionX, regionZ).template());
                StructureCover.Site outpost = cover.place(StructureCover.OUTPOSTS, regionX, regionZ);
                if (outpost.template() != null) {
                    outposts++;
                    // Compares the village candidates of this region and its eight neighbours with
                    // the outpost's chunk.
                    for (int x = regionX - 1; x <= regionX + 1; x++) {
                        for (int z = regionZ - 1; z <= regionZ + 1; z++) {
                            int[] other = cover.candidate(StructureCover.VILLAGES, x, z);
                            // No village candidate within 10 chunks.
                            assertFalse(Math.abs(other[0] - (outpost.x() >> 4)) <= 10
                                && Math.abs(other[1] - (outpost.z() >> 4)) <= 10);
                        }
                    }
                }
            }
        }
        // One candidate in five at most stands: some, not all.
        assertTrue(outposts > 0 && outposts < 18, "outposts " + outposts);
    }

    @Test
    void sectionGathersTheSitesReachingIntoItAndClearEmptiesIt() {
        StructureCover cover = plains();
        // Region -1, -1's village; maxRadius is how far its template reaches from the site, in
        // blocks.
        StructureCover.Site village = cover.place(StructureCover.VILLAGES, -1, -1);
        int reach = village.template().maxRadius();
        int[] base = new int[1];
        // A section ending one column short of the template's westmost reach does not gather it; one ending on it does.
        cover.beginSection(village.x() - reach - 64, village.z() - 32, 64);
        // With 64-column sections, the first spans x - reach - 64 through x - reach - 1, ending
        // one column short of the westmost reach.
        assertNull(cover.coverAt(village.x(), village.z(), base));
        // Starting one column later, the section ends at x - reach, right on the reach.
        cover.beginSection(village.x() - reach - 63, village.z() - 32, 64);
        // The lookup succeeds at the site's own column even though that lies east of the section,
        // so coverAt goes by the gathered site, not by section bounds. base[0] receives the site's
        // base.
        assertNotNull(cover.coverAt(village.x(), village.z(), base));
        assertEquals(village.baseDh(), base[0]);
        // One column past the reach on the east side, nothing covers.
        assertNull(cover.coverAt(village.x() + reach + 1, village.z(), base));
        // After clear, the same lookup that succeeded now misses.
        cover.clear();
        assertNull(cover.coverAt(village.x(), village.z(), base));
    }

    /** Seed 1462 has a village at 8, 8: its hut corner stands in column 0, 0 when structures are on, out to detail 3. */
    @Test
    void structuresAreStampedOnlyWhenSwitchedOnAndFineEnough(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("on/config"));
        Files.writeString(dir.resolve("on/config/seedgen.json"), "{\"structures\": true}");
        // Detail 0 and then detail 4 in one run, so the text before "detail 4, blocks" belongs to
        // the fine section.
        String on = HostRun.run(dir.resolve("on"), List.of("--seed", "1462"),
            "lod overworld 0 0 0", "#wait columns written", "lod overworld 0 0 4", "#wait detail 4");
        String off = HostRun.run(dir.resolve("off"), List.of("--seed", "1462"),
            "lod overworld 0 0 0", "#wait columns written");
        int coarse = on.indexOf("detail 4, blocks");
        assertTrue(coarse > 0, on);
        assertTrue(on.substring(0, coarse).contains("minecraft:cobblestone in"), on);
        assertFalse(on.substring(coarse).contains("minecraft:cobblestone in"), on);
        // With no config, the same section is written without cobblestone.
        assertTrue(off.contains("columns written") && !off.contains("minecraft:cobblestone in"), off);
    }
}
