/*
 * Builds one noise context and two height samplers from the level's generator, one on the
 * cave-free terrain density and one on the full density, then draws a reproducible set of columns
 * across a square. Every path is warmed on the first columns and then timed over all columns, and
 * each timing pass also stores its heights. The stored arrays are scored against vanilla's
 * per-column query: accuracy gives exact rate and absolute-delta percentiles, histogram shows the
 * most common raw signed deltas, and disagreement counts columns where two of our paths differ.
 * The result is a list of report lines, or a single line when the generator is not noise-based.
 */
package mobius.seedrenderer.dev;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.IntBinaryOperator;

import mobius.seedrenderer.sample.LodNoiseContext;
import mobius.seedrenderer.sample.SeedHeightSampler;
import mobius.seedrenderer.sample.SurfaceDensity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Validates {@link SeedHeightSampler} against vanilla's own per-column height
 * query, for both accuracy and single-thread throughput.
 *
 * Both sides are warmed on the same columns before anything is timed.
 */
public final class SamplerValidation {

    private SamplerValidation() {
    }

    /** Warm-up columns before the timed loops; same on both sides. */
    private static final int WARMUP_SAMPLES = 2_000;

    /**
     * Compares accuracy against vanilla and times both.
     *
     * @param samples       columns sampled across the square
     * @param radiusBlocks  half-width of the sampled square
     * @param originX       centre X
     * @param originZ       centre Z
     */
    public static List<String> run(final ServerLevel level,
                                   final int samples,
                                   final int radiusBlocks,
                                   final int originX,
                                   final int originZ) {
        final List<String> out = new ArrayList<>();

        final ChunkGenerator gen = level.m_7726_().m_8481_();
        if (!(gen instanceof final NoiseBasedChunkGenerator noiseGen)) {
            out.add("Seed Renderer needs a noise-based chunk generator; this dimension uses "
                + gen.getClass().getSimpleName());
            return out;
        }

        final RandomState randomState = level.m_7726_().m_214994_();
        final NoiseGeneratorSettings settings = noiseGen.m_224341_().m_203334_();

        // The build time covers the context and both samplers, so it is the full setup cost before
        // any column is sampled.
        final long buildStart = System.nanoTime();
        final LodNoiseContext context = LodNoiseContext.create(randomState, settings);
        final SeedHeightSampler terrain = SeedHeightSampler.of(context, SurfaceDensity.TERRAIN);
        final SeedHeightSampler full = SeedHeightSampler.of(context, SurfaceDensity.FULL);
        final double buildMs = (System.nanoTime() - buildStart) / 1e6;

        // Random columns across the square, seeded for reproducibility.
        final Random random = new Random(0x5EEDL);
        final int[] xs = new int[samples];
        final int[] zs = new int[samples];
        for (int i = 0; i < samples; i++) {
            // nextInt(radiusBlocks * 2) yields [0, 2r), so each offset falls in [-r, r): with r =
            // 100 that is -100 to 99. radiusBlocks must be positive, because nextInt rejects a
            // bound of zero or less.
            xs[i] = originX + random.nextInt(radiusBlocks * 2) - radiusBlocks;
            zs[i] = originZ + random.nextInt(radiusBlocks * 2) - radiusBlocks;
        }

        // Warm up everything, including vanilla's query on identical columns.
        final int warmup = Math.min(WARMUP_SAMPLES, samples);
        // Warm-up results are discarded; these columns are the first ones the timed loops visit
        // again, so each path has already run on identical input.
        for (int i = 0; i < warmup; i++) {
            terrain.preliminaryHeight(xs[i], zs[i]);
            terrain.surfaceHeight(xs[i], zs[i]);
            full.surfaceHeight(xs[i], zs[i]);
            full.surfaceHeightFull(xs[i], zs[i]);
            gen.m_214096_(xs[i], zs[i], Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
        }

        final int[] preliminary = new int[samples];
        final int[] terrainSeeded = new int[samples];
        final int[] fullSeeded = new int[samples];
        final int[] fullScan = new int[samples];
        final int[] vanilla = new int[samples];

        // The paths are timed one after another on the same columns, by wall clock rather than
        // thread CPU time, so preemption during a pass inflates that figure. Each pass also fills
        // its array, which is what the accuracy lines below compare.
        final double prelimUs = time(xs, zs, preliminary, terrain::preliminaryHeight);
        final double terrainUs = time(xs, zs, terrainSeeded, terrain::surfaceHeight);
        final double fullUs = time(xs, zs, fullSeeded, full::surfaceHeight);
        final double scanUs = time(xs, zs, fullScan, full::surfaceHeightFull);
        // The lambda captures the generator, level and random state so vanilla's query fits the
        // same IntBinaryOperator shape as our samplers.
        final double vanillaUs = time(xs, zs, vanilla,
            (x, z) -> gen.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState));

        out.add("=== Seed Renderer :: sampler validation ===");
        out.add(String.format(Locale.ROOT, "seed %d   samples %d   radius %d   centre %d,%d",
            level.m_7328_(), samples, radiusBlocks, originX, originZ));
        out.add(String.format(Locale.ROOT,
            "context build: %.2f ms   world Y [%d, %d)   cell height %d   sea level %d   "
                + "cave-free density: %s",
            buildMs, terrain.minY(), terrain.maxY(), terrain.cellHeight(),
            terrain.seaLevel(),
            context.hasTerrainDensity() ? "available" : "UNAVAILABLE (fell back to final_density)"));

        // Our samplers return the highest solid Y while vanilla returns the first Y above it, so
        // accuracy subtracts one from vanilla before comparing.
        out.add("-- accuracy vs vanilla OCEAN_FLOOR_WG (ours = topSolidY, vanilla = topSolidY+1) --");
        out.add(accuracy("seeded/full", fullSeeded, vanilla));
        out.add(accuracy("scan/full", fullScan, vanilla));
        out.add(accuracy("seeded/terrain", terrainSeeded, vanilla));
        out.add(accuracy("preliminary", preliminary, vanilla));
        // Unlike accuracy, the histogram uses ours minus vanilla without the one-block shift, so a
        // perfect column shows as -1: ours 63 against vanilla 64 counts under -1.
        out.add("   raw signed delta histogram (seeded/full): " + histogram(fullSeeded, vanilla));
        out.add("   seeded/full vs scan/full disagreement: " + disagreement(fullSeeded, fullScan)
            + " / " + samples);
        out.add("   terrain vs full (cost of skipping carvers): " + disagreement(terrainSeeded, fullSeeded)
            + " / " + samples);

        out.add("-- throughput, single thread --");
        out.add(timing("preliminary", prelimUs));
        out.add(timing("seeded / terrain", terrainUs));
        out.add(timing("seeded / full", fullUs));
        out.add(timing("scan / full", scanUs));
        out.add(timing("vanilla getBaseHeight", vanillaUs));
        // Ratios above 1 mean the divisor path is faster; terrain over full shows what skipping
        // the full density saves per column.
        out.add(String.format(Locale.ROOT,
            "   terrain vs full density: %.2fx faster   |   vs vanilla: preliminary %.0fx, terrain %.0fx",
            fullUs / terrainUs, vanillaUs / prelimUs, vanillaUs / terrainUs));
        out.add("   note: vanilla's per-column API builds a NoiseChunk per call, so this measures");
        out.add("   column-wise querying cost, not full chunk generation cost.");

        return out;
    }

    private static double time(final int[] xs, final int[] zs, final int[] out,
                               final IntBinaryOperator sampler) {
        final long start = System.nanoTime();
        for (int i = 0; i < xs.length; i++) {
            out[i] = sampler.applyAsInt(xs[i], zs[i]);
        }
        // Nanoseconds divided by 1e3 give microseconds, then by the column count: 50,000,000 ns
        // over 10,000 columns is 5 us per column.
        return (System.nanoTime() - start) / 1e3 / xs.length;
    }

    private static String timing(final String label, final double microsPerColumn) {
        // Throughput is 1000 divided by microseconds per column, in thousands of columns per
        // second: 5 us gives 200 k col/s.
        return String.format(Locale.ROOT, "   %-24s %9.3f us/col   %9.1f k col/s",
            label, microsPerColumn, 1_000.0 / microsPerColumn);
    }

    private static String accuracy(final String label, final int[] ours, final int[] vanilla) {
        final int n = ours.length;
        int exact = 0;
        long absSum = 0;
        int maxAbs = 0;
        int[] absDeltas = new int[n];
        for (int i = 0; i < n; i++) {
            final int topSolidY = ours[i];
            // Shifts vanilla's first-free Y down by one so both sides describe the top solid
            // block.
            final int vanillaTopSolidY = vanilla[i] - 1;
            final int abs = Math.abs(topSolidY - vanillaTopSolidY);
            absDeltas[i] = abs;
            absSum += abs;
            maxAbs = Math.max(maxAbs, abs);
            if (abs == 0) {
                exact++;
            }
        }
        Arrays.sort(absDeltas);
        // Percentiles are read by index from the sorted absolute deltas: with n = 20, p50 is index
        // 10 and p95 is index 19, clamped to the last element.
        final int p50 = absDeltas[n / 2];
        final int p95 = absDeltas[Math.min(n - 1, (int) (n * 0.95))];
        return String.format(Locale.ROOT,
            "   %-16s exact %5.1f%%   mean |d| %6.2f   p50 %3d   p95 %3d   max %4d",
            label, 100.0 * exact / n, (double) absSum / n, p50, p95, maxAbs);
    }

    /** The most common signed deltas, so systematic bias is visible at a glance. */
    private static String histogram(final int[] ours, final int[] vanilla) {
        final Int2IntOpenHashMap counts = new Int2IntOpenHashMap();
        for (int i = 0; i < ours.length; i++) {
            // Counts how often each raw signed delta occurs, keyed by the delta value.
            counts.mergeInt((ours[i] - vanilla[i]), 1, Integer::sum);
        }
        final List<Int2IntMap.Entry> entries = new ArrayList<>(counts.int2IntEntrySet());
        // Sorts by count, largest first, so the dominant delta and any systematic bias lead the
        // line.
        entries.sort(Comparator.comparingInt((Int2IntMap.Entry e) -> e.getIntValue()).reversed());
        final StringBuilder sb = new StringBuilder();
        // At most six deltas are printed, each as value then count, separated by two spaces.
        for (int i = 0; i < Math.min(6, entries.size()); i++) {
            if (i > 0) {
                sb.append("  ");
            }
            sb.append(entries.get(i).getIntKey()).append(" x").append(entries.get(i).getIntValue());
        }
        return sb.toString();
    }

    /**
     * Counts positions where the two arrays differ; it walks a's length, so b must be at least as
     * long.
     */
    private static int disagreement(final int[] a, final int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                n++;
            }
        }
        return n;
    }
}
