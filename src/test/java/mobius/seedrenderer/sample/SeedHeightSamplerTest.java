package mobius.seedrenderer.sample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

/** Heights and layered runs on worlds of Y gradients: world Y [-64, 320), cells 4 wide and 8 tall. */
class SeedHeightSamplerTest {
    /** Solid up to y inclusive: h + 0.5 - y near h, exact in binary. */
    static DensityFunction ground(int h) {
        return DensityFunctions.yClampedGradient(h - 64, h + 64, 64.5, -63.5);
    }

    /** Solid from y inclusive upward. */
    static DensityFunction above(int y) {
        return DensityFunctions.yClampedGradient(y - 64, y + 64, -63.5, 64.5);
    }

    static DensityFunction slab(int bottom, int top) {
        return DensityFunctions.min(above(bottom), ground(top));
    }

    static LodNoiseContext context(DensityFunction initial, DensityFunction full) {
        DensityFunction zero = DensityFunctions.constant(0);
        NoiseRouter router = new NoiseRouter(zero, zero, zero, zero, zero, zero, initial, full);
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2),
            null, null, router, null, List.of(), 63);
        return LodNoiseContext.create(new RandomState(settings, new Registry<>(Registries.f_256865_), 1L), settings);
    }

    /** Terrain: ground to 75 and a slab 100..110; a cave 72..75 cuts only the full density. */
    private static LodNoiseContext caved(int draftGround) {
        DensityFunction terrain = DensityFunctions.max(ground(75), slab(100, 110));
        DensityFunction cave = DensityFunctions.max(ground(71), above(76));
        return context(ground(draftGround), DensityFunctions.min(terrain, cave));
    }

    /** Ground to 40 under the slabs, for the layered runs. */
    private static SeedHeightSampler layered(int... slabs) {
        DensityFunction terrain = ground(40);
        for (int i = 0; i < slabs.length; i += 2) {
            terrain = DensityFunctions.max(terrain, slab(slabs[i], slabs[i + 1]));
        }
        return SeedHeightSampler.of(context(terrain, terrain), SurfaceDensity.TERRAIN);
    }

    @Test
    void draftHeightIsTheTopCellCornerAboveZero() {
        SeedHeightSampler sampler = SeedHeightSampler.of(caved(70), SurfaceDensity.TERRAIN);
        assertEquals(64, sampler.preliminaryHeight(3, -9));
        // Solid means above 0: a density of exactly 0 is air.
        DensityFunction zero = DensityFunctions.constant(0);
        SeedHeightSampler empty = SeedHeightSampler.of(context(zero, zero), SurfaceDensity.FULL);
        assertEquals(-64, empty.preliminaryHeight(0, 0));
        assertEquals(-64, empty.surfaceHeight(0, 0));
        assertEquals(-64, empty.surfaceHeightFull(0, 0));
    }

    @Test
    void standardSearchClimbsOrDescendsFromTheDraft() {
        // Draft 64 is solid: climb to the top of its run, which the cave cuts short in the full density.
        LodNoiseContext low = caved(70);
        assertEquals(75, SeedHeightSampler.of(low, SurfaceDensity.TERRAIN).surfaceHeight(0, 0));
        assertEquals(71, SeedHeightSampler.of(low, SurfaceDensity.FULL).surfaceHeight(0, 0));
        // Draft 88 is in the air under the slab: descend.
        LodNoiseContext high = caved(90);
        assertEquals(75, SeedHeightSampler.of(high, SurfaceDensity.TERRAIN).surfaceHeight(0, 0));
        assertEquals(71, SeedHeightSampler.of(high, SurfaceDensity.FULL).surfaceHeight(0, 0));
    }

    @Test
    void fullScansFindTheTopBelowACeilingAndSlabBottoms() {
        SeedHeightSampler full = SeedHeightSampler.of(caved(70), SurfaceDensity.FULL);
        assertEquals(110, full.surfaceHeightFull(5, 5));
        assertEquals(104, full.surfaceHeightBelow(5, 5, 105));
        assertEquals(71, full.surfaceHeightBelow(5, 5, 100));
        assertEquals(100, full.slabBottom(5, 5, 110));
        assertEquals(-64, full.slabBottom(5, 5, 71));
    }

    @Test
    void layeredRunsAreHighestFirstAndRefinedToTheBlock() {
        SeedHeightSampler sampler = layered(60, 75, 90, 100);
        assertNull(TerrainLayers.probe(layered()));
        TerrainLayers layers = TerrainLayers.probe(sampler);
        sampler.useLayers(layers);
        int[] runs = new int[12];
        assertEquals(3, sampler.layeredColumn(7, -7, 8, runs));
        assertArrayEquals(new int[] {90, 100, 60, 75, -64, 40}, Arrays.copyOf(runs, 6));
        assertEquals(100, sampler.layeredSurface(7, -7, 8));

        // Outside the band [32, 104] a column is one run from its surface down, so gaps there are
        // not seen: above it the surface is climbed to, below it descended to.
        SeedHeightSampler tall = SeedHeightSampler.of(context(ground(150),
            DensityFunctions.max(ground(19), slab(26, 150))), SurfaceDensity.FULL);
        tall.useLayers(layers);
        assertEquals(1, tall.layeredColumn(0, 0, 8, runs));
        assertArrayEquals(new int[] {-64, 150}, Arrays.copyOf(runs, 2));
        SeedHeightSampler sunk = SeedHeightSampler.of(context(ground(0),
            DensityFunctions.max(DensityFunctions.max(ground(4), slab(10, 20)), slab(60, 75))), SurfaceDensity.FULL);
        sunk.useLayers(layers);
        assertEquals(2, sunk.layeredColumn(0, 0, 8, runs));
        assertArrayEquals(new int[] {60, 75, -64, 20}, Arrays.copyOf(runs, 4));
    }

    @Test
    void layeredColumnsStopAtSixRuns() {
        SeedHeightSampler sampler = layered(100, 107, 116, 123, 132, 139, 148, 155, 164, 171, 180, 187, 196, 203);
        sampler.useLayers(TerrainLayers.probe(sampler));
        int[] runs = new int[16];
        assertEquals(6, sampler.layeredColumn(0, 0, 8, runs));
        assertArrayEquals(new int[] {196, 203, 180, 187}, Arrays.copyOf(runs, 4));
        assertArrayEquals(new int[] {116, 123}, Arrays.copyOfRange(runs, 10, 12));
    }
}
