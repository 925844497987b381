/*
 * Builds a permission-gated command tree whose subcommands run diagnostics on the seed sampler in
 * the caller's level, centred on the caller's position wherever a centre is needed. probe builds a
 * sampler from the level's chunk generator and reports one column's heights at three quality
 * tiers. validate and surfaces run their validation helpers synchronously and relay each report
 * line. benchmark and benchmarkchunks do their timing on a daemon worker thread, then post the
 * result lines back to the server's executor so the chat output is sent from the server thread. A
 * handler returns 0 only when it refuses to run, and 1 otherwise.
 */
package mobius.seedrenderer.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import mobius.seedrenderer.dev.GeneratorBenchmark;
import mobius.seedrenderer.dev.SamplerValidation;
import mobius.seedrenderer.dev.SurfaceValidation;
import mobius.seedrenderer.dh.SurfaceBlocks;
import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.phys.Vec3;

/**
 * Diagnostic commands. {@code /seedrenderer probe} samples a column and reports its height at
 * each quality tier together with its biome and surface blocks. {@code /seedrenderer validate}
 * and {@code /seedrenderer surfaces} compare the sampler against the level.
 * {@code /seedrenderer benchmark} and {@code /seedrenderer benchmarkchunks} time the sampler,
 * the latter against vanilla chunk generation.
 *
 * <p>All of them require permission level 2.</p>
 */
public final class SeedRendererCommand {
    /**
     * Holds only static members and is never instantiated.
     */
    private SeedRendererCommand() {
    }

    /**
     * Omitted trailing arguments fall back to fixed defaults: surfaces uses 2,000 samples and
     * radius 256, benchmark uses DEFAULT_COLUMNS and spacing 1, and benchmarkchunks uses 24
     * chunks. The argument types reject out-of-range values before any handler runs, for example
     * benchmark columns outside 1,000 to 5,000,000. A radius can only follow an explicit sample
     * count.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root node gates every subcommand beneath it.
        dispatcher.register(Commands.m_82127_("seedrenderer")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("probe")
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                        .executes(ctx -> probe(ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                .then(Commands.m_82127_("validate")
                        .then(Commands.m_82129_("samples", IntegerArgumentType.integer(1, 500_000))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 30_000_000))
                                        .executes(ctx -> validate(ctx,
                                                IntegerArgumentType.getInteger(ctx, "samples"),
                                                IntegerArgumentType.getInteger(ctx, "radius"))))))
                .then(Commands.m_82127_("surfaces")
                        .executes(ctx -> surfaces(ctx, 2_000, 256))
                        .then(Commands.m_82129_("samples", IntegerArgumentType.integer(1, 200_000))
                                .executes(ctx -> surfaces(ctx,
                                        IntegerArgumentType.getInteger(ctx, "samples"), 256))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 4_096))
                                        .executes(ctx -> surfaces(ctx,
                                                IntegerArgumentType.getInteger(ctx, "samples"),
                                                IntegerArgumentType.getInteger(ctx, "radius"))))))
                .then(Commands.m_82127_("benchmark")
                        .executes(ctx -> benchmark(ctx, GeneratorBenchmark.DEFAULT_COLUMNS, 1))
                        .then(Commands.m_82129_("columns", IntegerArgumentType.integer(1_000, 5_000_000))
                                .executes(ctx -> benchmark(ctx,
                                        IntegerArgumentType.getInteger(ctx, "columns"), 1))
                                .then(Commands.m_82129_("spacing", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> benchmark(ctx,
                                                IntegerArgumentType.getInteger(ctx, "columns"),
                                                IntegerArgumentType.getInteger(ctx, "spacing"))))))
                .then(Commands.m_82127_("benchmarkchunks")
                        .executes(ctx -> benchmarkChunks(ctx, 24))
                        .then(Commands.m_82129_("chunks", IntegerArgumentType.integer(4, 256))
                                .executes(ctx -> benchmarkChunks(ctx,
                                        IntegerArgumentType.getInteger(ctx, "chunks")))))
        );
    }


    /** Chunk generation baseline: times vanilla on fresh chunks, then the sampler off-thread. */
    private static int benchmarkChunks(CommandContext<CommandSourceStack> ctx, int chunks) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        src.m_288197_(() -> Component.m_237113_("Generating " + chunks
                        + " fresh chunks with vanilla; the game will hitch."),
                false);
        // A far, randomly chosen corner, so the chunks are most likely not generated yet.
        int originChunkX = 500_000 + level.f_46441_.m_188503_(100_000);
        // Each origin coordinate is a chunk index from 500,000 to 599,999, which puts the blocks
        // at roughly 8,000,000 to 9,600,000, so the area is very unlikely to be generated already.
        int originChunkZ = 500_000 + level.f_46441_.m_188503_(100_000);
        long perChunkNanos = GeneratorBenchmark
                .timeVanillaChunks(level, chunks, originChunkX, originChunkZ);
        // A negative time is the refusal signal, so the sampler is not measured and the command
        // reports failure.
        if (perChunkNanos < 0) {
            src.m_81352_(Component.m_237113_("Vanilla chunk generation was refused here."));
            return 0;
        }

        // Nanoseconds become microseconds, so 2,500,000 ns per chunk reads as 2500.0 us.
        double vanillaMicrosPerChunk = perChunkNanos / 1_000.0;
        Vec3 position = src.m_81371_();
        // The cast truncates toward zero, so x = -0.7 becomes 0 rather than -1.
        int centreX = (int) position.f_82479_;
        int centreZ = (int) position.f_82481_;
        // The vanilla timing above runs on the calling thread; only the sampler measurement moves
        // off it, and it captures the level and centre as final values.
        Thread worker = new Thread(() -> {
            // Sampler cost is per column; a chunk is 16x16 of them, which puts it in vanilla's unit.
            double ourMicrosPerChunk = GeneratorBenchmark
                    .measureSampler(level, centreX, centreZ) * 16 * 16;
            // Everything is sent back on the server's executor, because the worker thread must not
            // send chat messages itself.
            level.m_7654_().execute(() -> {
                src.m_288197_(() -> Component.m_237113_(String.format(
                        "  vanilla chunk generation   %10.1f us/chunk  (noise + surface only)",
                        vanillaMicrosPerChunk)), false);
                src.m_288197_(() -> Component.m_237113_(String.format(
                        "  seed renderer              %10.1f us/chunk-equivalent",
                        ourMicrosPerChunk)), false);
                // The max guards against division by zero; with 2,500 us vanilla against 0.5 us
                // per column × 256 = 128 us, the ratio prints as 19.5x.
                src.m_288197_(() -> Component.m_237113_(String.format(
                        "  speedup                    %10.1fx",
                        vanillaMicrosPerChunk / Math.max(1e-9, ourMicrosPerChunk))), false);
                src.m_288197_(() -> Component.m_237113_(
                        "  Baseline excludes features, structures and lighting, which DH's generator"), false);
                src.m_288197_(() -> Component.m_237113_(
                        "  also pays for \u2014 so the real gap against DH is wider than this."), false);
            });
        }, "Seed Renderer benchmark");
        // As a daemon, the worker does not keep the JVM alive if the server shuts down mid-run.
        worker.setDaemon(true);
        worker.start();
        // Returns before any result exists, so 1 only means the measurement started.
        return 1;
    }

    /**
     * Same hand-off as benchmarkChunks, but the whole report comes from GeneratorBenchmark.run,
     * centred on the caller's truncated block position.
     */
    private static int benchmark(CommandContext<CommandSourceStack> ctx, int columns, int spacing) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        Vec3 position = src.m_81371_();
        int centreX = (int) position.f_82479_;
        int centreZ = (int) position.f_82481_;

        src.m_288197_(() -> Component.m_237113_(
                "Seed Renderer benchmarking " + columns + " columns; results follow shortly."), false);

        Thread worker = new Thread(() -> {
            List<String> report;
            try {
                report = GeneratorBenchmark
                        .run(level, columns, spacing, centreX, centreZ);
            } catch (RuntimeException failed) {
                report = List.of("Seed Renderer benchmark failed: " + failed);
            }
            // report is assigned in two branches, so it is copied into a final local that the
            // lambda can capture.
            final List<String> lines = report;
            level.m_7654_().execute(() -> {
                for (String line : lines) {
                    src.m_288197_(() -> Component.m_237113_(line), false);
                }
            });
        }, "Seed Renderer benchmark");
        worker.setDaemon(true);
        worker.start();
        return 1;
    }

    private static int probe(CommandContext<CommandSourceStack> ctx, int x, int z) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        // Any generator that is not noise-based is refused, because the sampler is built from the
        // noise generator's settings.
        if (!(generator instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            src.m_81352_(Component.m_237113_("Seed Renderer needs a noise-based chunk generator; "
                    + "this dimension uses " + generator.getClass().getSimpleName()));
            return 0;
        }
        // A new sampler is built on every probe, so nothing carries over between calls.
        SeedColumnSampler sampler = SeedColumnSampler.create(
                level.m_7726_().m_214994_(),
                noiseGenerator.m_224341_().m_203334_(),
                generator.m_62218_());

        int draft = sampler.surfaceHeight(x, z, SampleQuality.DRAFT);
        int standard = sampler.surfaceHeight(x, z, SampleQuality.STANDARD);
        int exact = sampler.surfaceHeight(x, z, SampleQuality.EXACT);
        // The biome, and the surface palette drawn from it, are looked up at the STANDARD height,
        // not the EXACT one.
        Holder<Biome> biome = sampler.biome(x, standard, z);
        SurfaceBlocks.Surface palette = new SurfaceBlocks().surfaceFor(biome);

        send(src, Component.m_237113_("Seed Renderer probe @ " + x + ", " + z).m_130940_(ChatFormatting.AQUA));
        send(src, line("height / draft", draft));
        send(src, line("height / standard", standard));
        send(src, line("height / exact", exact));
        // Falls back to "unknown" when the biome holder has no resource key.
        String biomeName = biome.m_203543_().map(key -> key.m_135782_().toString()).orElse("unknown");
        send(src, Component.m_237113_("  biome:   " + biomeName).m_130940_(ChatFormatting.GRAY));
        send(src, Component.m_237113_("  surface: " + palette.surface().m_60734_().m_49954_().getString()
                + "  over  " + palette.filler().m_60734_().m_49954_().getString())
                .m_130940_(ChatFormatting.GRAY));
        // The half-open bracket shows that maxY is exclusive.
        send(src, Component.m_237113_("  sea level " + sampler.seaLevel()
                + "   world Y [" + sampler.minY() + ", " + sampler.maxY() + ")")
                .m_130940_(ChatFormatting.DARK_GRAY));
        return 1;
    }

    /**
     * Runs on the calling thread, so up to 200,000 samples block until the whole comparison is
     * done.
     */
    private static int surfaces(CommandContext<CommandSourceStack> ctx, int samples, int radius) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        int centreX = (int) source.m_81371_().f_82479_;
        int centreZ = (int) source.m_81371_().f_82481_;
        source.m_288197_(() -> Component.m_237113_(
                "Comparing surfaces against loaded chunks around " + centreX + ", " + centreZ), false);
        // Each report line goes out as its own message.
        for (String line : SurfaceValidation.run(level, samples, radius, centreX, centreZ)) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * Like surfaces this runs inline; radius may reach 30,000,000 but is still measured from the
     * caller's position.
     */
    private static int validate(CommandContext<CommandSourceStack> ctx, int samples, int radius) {
        CommandSourceStack src = ctx.getSource();
        int centreX = (int) src.m_81371_().f_82479_;
        int centreZ = (int) src.m_81371_().f_82481_;
        for (String reportLine : SamplerValidation
                .run(src.m_81372_(), samples, radius, centreX, centreZ)) {
            // Colour follows the line prefix: "=== totals" turns aqua, "-- outliers" yellow,
            // anything else white.
            send(src, Component.m_237113_(reportLine)
                    .m_130940_(reportLine.startsWith("===") ? ChatFormatting.AQUA
                            : reportLine.startsWith("--") ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        }
        return 1;
    }

    private static Component line(String label, int value) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is; the label is
        // left-justified in 20 columns, so "height / draft" with 64 prints as the label, six pad
        // spaces, a separating space and 64.
        return Component.m_237113_(String.format(Locale.ROOT, "  %-20s %d", label, value));
    }

    /**
     * Shared by probe and validate so that each line is sent the same way, wrapped in a supplier
     * of the already built message.
     */
    private static void send(CommandSourceStack src, Component message) {
        src.m_288197_(() -> message, false);
    }
}
