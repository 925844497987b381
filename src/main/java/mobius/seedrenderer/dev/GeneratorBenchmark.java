package mobius.seedrenderer.dev;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

import mobius.seedrenderer.dh.ThroughputLimits;
import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Compares our sampler against vanilla surface-height queries.
 *
 * Two numbers are reported and they mean different things:
 *
 * <ul>
 *   <li>{@code seed sampler us/column} — this mod's cost per column.</li>
 *   <li>{@code vanilla height us/column} — what we would cost if we
 *       called vanilla's per-column query for every column.</li>
 * </ul>
 *
 * The vanilla figure is <b>not</b> the cost vanilla incurs per column during
 * real chunk generation. Each {@code getBaseHeight} call builds a NoiseChunk to
 * answer one column and discards it. {@link #timeVanillaChunks} times whole
 * chunks instead.
 *
 * <b>Why CPU time, not wall clock.</b> Wall clock also counts time in which the
 * thread was preempted, which costs us no CPU. Where the JVM supports per-thread
 * CPU time that is the figure used; otherwise wall clock stands in.
 */
public final class GeneratorBenchmark {

    /**
     * Columns sampled before any clock starts, so the timed loop does not include first-call
     * costs. The warm-up grid is 256 columns wide: 2,000 columns cover z offsets 0 to 7.
     */
    private static final int WARMUP_COLUMNS = 2_000;

    /** Default column count for the benchmark. */
    public static final int DEFAULT_COLUMNS = 20_000;

    /**
     * Most recent measured cost of our sampler, in microseconds per column.
     * Zero until a measurement has run.
     */
    private static volatile double lastMicrosPerColumn;

    /** {@link #lastMicrosPerColumn}, or zero. */
    public static double lastMicrosPerColumn() {
        return lastMicrosPerColumn;
    }

    /*
     * Wall-clock budget for the timed loop in measureSampler. The loop stops after
     * this budget rather than after a fixed column count. It runs on the calling
     * thread, so the CPU time credited to that thread is time the sampler spent.
     */
    private static final long MIN_MEASURE_NANOS = 2_000_000_000L;

    /**
     * Returns 0 when the generator is not noise-based, so callers cannot tell that apart from an
     * unmeasured run. The grid grows in +x and +z from the centre; it is not centred on it.
     */
    public static double measureSampler(final ServerLevel level, final int centreX, final int centreZ) {
        final ChunkGenerator gen = level.m_7726_().m_8481_();
        if (!(gen instanceof final NoiseBasedChunkGenerator noiseGen)) return 0;

        final RandomState randomState = level.m_7726_().m_214994_();
        final NoiseGeneratorSettings settings = noiseGen.m_224341_().m_203334_();
        final SeedColumnSampler sampler = SeedColumnSampler.create(randomState, settings, gen.m_62218_());
        final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        final boolean cpuAvailable = threads.isCurrentThreadCpuTimeSupported();

        long sink = 0;
        for (int i = 0; i < WARMUP_COLUMNS; i++) {
            sink += sampler.surfaceHeight(centreX + (i & 0xFF), centreZ + (i >> 8), SampleQuality.STANDARD, 1);
        }

        // cpuAvailable is fixed for the whole call, so both ends of the interval come from the
        // same clock and the subtraction is consistent.
        final long cpuStart = cpuAvailable ? threads.getCurrentThreadCpuTime() : System.nanoTime();
        final long wallStart = System.nanoTime();
        int columns = 0;
        // The budget is checked on wall clock only between batches, so the timed span can overrun
        // by up to one 4,096-column batch. The body always runs at least once, so columns is never
        // zero below.
        while (System.nanoTime() - wallStart < MIN_MEASURE_NANOS) {
            for (int i = 0; i < 4096; i++) {
                // Rows are 1,024 columns wide, so each batch advances z by four. For example,
                // 409,600 columns reach z offset 399.
                final int x = centreX + ((columns + i) & 1023);
                final int z = centreZ + ((columns + i) >> 10);
                sink += sampler.surfaceHeight(x, z, SampleQuality.STANDARD, 1);
            }
            columns += 4096;
        }
        // Elapsed time is CPU time when available, even though the loop's stopping rule uses wall
        // clock.
        final long elapsed = (cpuAvailable ? threads.getCurrentThreadCpuTime() : System.nanoTime()) - cpuStart;

        // Consumes the sink so the sampled values are not optimised away.
        if (sink == Long.MIN_VALUE) return 0;
        // For example, 1.8 s of CPU time over 409,600 columns gives 1,800,000 us / 409,600 ≈ 4.39
        // us per column.
        lastMicrosPerColumn = (elapsed / 1_000.0) / columns;
        return lastMicrosPerColumn;
    }

    private GeneratorBenchmark() {}

    /**
     * Times vanilla's generation by requesting real chunks in a square starting
     * at the origin chunk.
     *
     * Each position should be a chunk that has <i>never</i> been generated in
     * this world; re-requesting an already-generated chunk measures a load, not
     * generation.
     *
     * Returns wall-clock nanoseconds per returned chunk, or {@code -1} if no
     * chunk was returned or a request was refused.
     */
    public static long timeVanillaChunks(
            final ServerLevel level, final int chunks, final int originChunkX, final int originChunkZ) {
        // Wall clock here, unlike measureSampler, so waiting on other threads or I/O counts.
        final long start = System.nanoTime();
        int generated = 0;
        // Chunks are laid out row by row in a square of this side, with a short last row. For
        // example, 10 chunks with side 4 give rows of 4, 4 and 2. A chunk count of zero or less
        // runs no requests and returns -1.
        final int side = (int) Math.ceil(Math.sqrt(chunks));
        for (int i = 0; i < chunks; i++) {
            final int cx = originChunkX + (i % side);
            final int cz = originChunkZ + (i / side);
            try {
                // load=true lets the request generate or load the chunk. Null results are not
                // counted, but the time they took still is.
                if (level.m_6522_(cx, cz, ChunkStatus.f_62318_, /*load=*/true) != null) {
                    generated++;
                }
            } catch (final RuntimeException refused) {
                // A refused request ends the measurement.
                return -1;
            }
        }
        // The total time is divided only by chunks actually returned, so time spent on null
        // results is spread over the successful ones.
        return generated == 0 ? -1 : (System.nanoTime() - start) / Math.max(1, generated);
    }

    /**
     * Times our sampler and vanilla's per-column height query over the same grid
     * of columns and reports both. Reported as CPU time where the platform gives
     * it, wall clock otherwise.
     */
    public static List<String> run(final ServerLevel level, final int columns,
                                   final int spacingBlocks, final int centreX, final int centreZ) {
        final List<String> report = new ArrayList<>();
        final ChunkGenerator gen = level.m_7726_().m_8481_();
        if (!(gen instanceof final NoiseBasedChunkGenerator noiseGen)) {
            report.add("Not a noise-based generator; nothing to compare against.");
            return report;
        }

        final RandomState randomState = level.m_7726_().m_214994_();
        final NoiseGeneratorSettings settings = noiseGen.m_224341_().m_203334_();
        final SeedColumnSampler sampler = SeedColumnSampler.create(randomState, settings, gen.m_62218_());

        // The grid is rounded up to a full square, so more columns than requested may be sampled.
        // For example, 20,000 becomes 142 × 142 = 20,164. With zero columns the per-column figures
        // come out NaN.
        final int side = (int) Math.ceil(Math.sqrt(columns));
        final int[] xs = new int[side * side];
        final int[] zs = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            // Spacing is in blocks, and the grid extends only in +x and +z from the centre.
            xs[i] = centreX + (i % side) * spacingBlocks;
            zs[i] = centreZ + (i / side) * spacingBlocks;
        }

        final int warmup = Math.min(WARMUP_COLUMNS, xs.length);
        long sink = 0;

        // Warm-up runs both paths on the same columns before anything is timed.
        for (int i = 0; i < warmup; i++) {
            sink += sampler.surfaceHeight(xs[i], zs[i], SampleQuality.STANDARD, 1);
            // Vanilla's query returns one above the top solid block. Here it only feeds the sink
            // and is not compared.
            sink += gen.m_214096_(xs[i], zs[i], Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
        }

        // Time each loop separately. The reported figures include loop overhead.
        final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        final boolean cpuTimeAvailable = threads.isCurrentThreadCpuTimeSupported();

        // The start value is unused when CPU time is unsupported; the wall interval is reported in
        // its place.
        final long ourCpuStart = cpuTimeAvailable ? threads.getCurrentThreadCpuTime() : 0;
        final long ourStart = System.nanoTime();
        // Our sampler is always timed before vanilla's, both after the shared warm-up.
        for (int i = 0; i < xs.length; i++) {
            sink += sampler.surfaceHeight(xs[i], zs[i], SampleQuality.STANDARD, 1);
        }
        final long ourWall = System.nanoTime() - ourStart;
        final long ourCpu = cpuTimeAvailable ? (threads.getCurrentThreadCpuTime() - ourCpuStart) : ourWall;

        final long theirCpuStart = cpuTimeAvailable ? threads.getCurrentThreadCpuTime() : 0;
        final long theirStart = System.nanoTime();
        for (int i = 0; i < xs.length; i++) {
            sink += gen.m_214096_(xs[i], zs[i], Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
        }
        final long theirWall = System.nanoTime() - theirStart;
        final long theirCpu = cpuTimeAvailable ? (threads.getCurrentThreadCpuTime() - theirCpuStart) : theirWall;

        // Reads the sink so neither loop's results can be discarded as unused.
        if (sink == Long.MIN_VALUE) report.add("");

        final int sampled = xs.length;
        final double ourMicros = (ourCpu / 1_000.0) / sampled;
        // This overwrites the figure from measureSampler; whichever run finished last is what
        // lastMicrosPerColumn returns.
        lastMicrosPerColumn = ourMicros;
        final double theirMicros = (theirCpu / 1_000.0) / sampled;

        report.add("Seed Renderer benchmark — single thread, " + sampled + " columns, spacing " + spacingBlocks);
        report.add("  seed " + level.m_7328_() + " at " + centreX + ", " + centreZ);
        report.add("  " + ThroughputLimits.summary());
        report.add("");
        report.add(String.format("  seed sampler      %8.3f us/column   (%s wall)", ourMicros, millis(ourWall)));
        report.add(String.format("  vanilla height    %8.3f us/column   (%s wall)", theirMicros, millis(theirWall)));

        report.add("");
        // A chunk has 16 × 16 = 256 columns. For example, 3.0 us per column gives 768 us per
        // chunk.
        report.add(String.format("  our cost per chunk-equivalent   %8.1f us", ourMicros * 256.0));
        report.add("");
        report.add("  The per-column figure above is NOT a fair baseline: getBaseHeight builds a whole");
        report.add("  NoiseChunk to answer one column and throws it away. Vanilla amortises that over");
        report.add("  256 columns when it builds a chunk. Run /seedrenderer benchmarkchunks for the");
        report.add("  comparison that matters.");
        if (!cpuTimeAvailable) report.add("  (CPU timing unavailable on this JVM; wall clock used instead.)");
        return report;
    }

    /**
     * Uses the default locale, so the decimal separator may be a comma. For example, 1,234,567 ns
     * prints as 1.2 ms.
     */
    private static String millis(final long nanos) {
        return String.format("%.1f ms", nanos / 1e6);
    }
}
