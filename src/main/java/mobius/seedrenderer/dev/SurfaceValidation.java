/*
 * Draws reproducible random columns around an origin and, for each one whose chunk is already
 * loaded, compares our sampler's surface height against vanilla's per-column height and compares
 * the palette's predicted surface and filler blocks with the blocks really placed in the world.
 * Hits, height errors and surface mismatches grouped by biome and block pair are accumulated in
 * one pass, then turned into percentages and a list of the most common mismatches. It uses the
 * same fixed seed and draw order as SamplerValidation, so equal sample count, radius and origin
 * visit the same columns.
 */
package mobius.seedrenderer.dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobius.seedrenderer.dh.SurfaceBlocks;
import mobius.seedrenderer.sample.SampleQuality;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Checks that {@link SurfaceBlocks} produces the same surface material the world
 * actually shows, by comparing against blocks that are really there in loaded
 * chunks. Also compares our surface height against vanilla's OCEAN_FLOOR_WG.
 */
public final class SurfaceValidation {

    private SurfaceValidation() {}

    /**
     * Caps how many distinct mismatch pairings are printed; the rest are summarised as a count.
     */
    private static final int MISMATCHES_LISTED = 12;

    /** A surface-block disagreement, keyed by biome. */
    private record Mismatch(String biome, Block ours, Block theirs) {}

    public static List<String> run(final ServerLevel level,
                                   final int samples,
                                   final int radiusBlocks,
                                   final int originX,
                                   final int originZ) {
        final List<String> out = new ArrayList<>();
        final ChunkGenerator gen = level.m_7726_().m_8481_();
        if (!(gen instanceof final NoiseBasedChunkGenerator noiseGen)) {
            out.add("Not a noise-based chunk generator: " + gen.getClass().getSimpleName());
            return out;
        }

        final RandomState randomState = level.m_7726_().m_214994_();
        final SeedColumnSampler sampler = SeedColumnSampler.create(
            randomState, noiseGen.m_224341_().m_203334_(), gen.m_62218_());
        final SurfaceBlocks palette = new SurfaceBlocks();

        final Random random = new Random(0x5EEDL);
        int compared = 0;
        int unloaded = 0;
        int surfaceHits = 0;
        int fillerHits = 0;
        long heightError = 0;
        int heightWithinOne = 0;
        int worstHeight = 0;
        final Map<Mismatch, Integer> mismatches = new HashMap<>();

        for (int i = 0; i < samples; i++) {
            final int x = originX + random.nextInt(radiusBlocks * 2) - radiusBlocks;
            final int z = originZ + random.nextInt(radiusBlocks * 2) - radiusBlocks;

            // Only chunks already in memory; never force generation.
            if (level.m_7726_().m_7131_(x >> 4, z >> 4) == null) {
                // Unloaded columns are counted so the report can say how many positions were
                // skipped.
                unloaded++;
                continue;
            }

            // Vanilla returns the first Y above the top solid block, so one is subtracted; a
            // result below the world's minimum Y means no solid block and the column is skipped
            // uncounted, so compared plus unloaded can be less than samples.
            final int theirTop = gen.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState) - 1;
            if (theirTop < level.m_141937_()) continue;

            final int ourTop = sampler.surfaceHeight(x, z, SampleQuality.STANDARD);

            compared++;
            final int delta = Math.abs(ourTop - theirTop);
            heightError += delta;
            worstHeight = Math.max(worstHeight, delta);
            if (delta <= 1) heightWithinOne++;

            // Materials are read at vanilla's top and one below it, and the biome is sampled there
            // too, so block accuracy is judged independently of our height error.
            final BlockState theirSurface = level.m_8055_(new BlockPos(x, theirTop, z));
            final BlockState theirFiller = level.m_8055_(new BlockPos(x, theirTop - 1, z));
            final Holder<Biome> biome = sampler.biome(x, theirTop, z);
            final SurfaceBlocks.Surface ours = palette.surfaceFor(biome);
            final BlockState ourSurface = ours.surfaceAt(theirTop);
            final BlockState ourFiller = ours.fillerAt(theirTop);

            // Blocks are compared rather than block states, so differing properties on the same
            // block still count as a hit.
            if (ourSurface.m_60734_() == theirSurface.m_60734_()) {
                surfaceHits++;
            } else {
                final Mismatch key = new Mismatch(biomeName(biome),
                    ourSurface.m_60734_(), theirSurface.m_60734_());
                mismatches.merge(key, 1, Integer::sum);
            }
            // Filler misses only lower the filler rate; they are not recorded in the mismatch map.
            if (ourFiller.m_60734_() == theirFiller.m_60734_()) {
                fillerHits++;
            }
        }

        // Returning here also keeps the percentage lines below from dividing by zero.
        if (compared == 0) {
            out.add("No loaded chunks in range. Fly around first, or use a smaller radius.");
            out.add(unloaded + " of " + samples + " sample positions were not loaded.");
            return out;
        }

        out.add(String.format("Surfaces: %d columns compared, %d skipped as unloaded", compared, unloaded));
        out.add(String.format("  surface block  %5.1f%% match   (%d of %d)",
            100.0 * surfaceHits / compared, surfaceHits, compared));
        out.add(String.format("  filler block   %5.1f%% match", 100.0 * fillerHits / compared));
        out.add(String.format("  height         %5.1f%% within 1 block, %.2f mean error, %d worst",
            100.0 * heightWithinOne / compared, (double) heightError / compared, worstHeight));

        if (mismatches.isEmpty()) return out;

        out.add("Mismatches, most common first:");
        // Sorted by count, largest first, then cut to the cap.
        mismatches.entrySet().stream()
            .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
            .limit(MISMATCHES_LISTED)
            .forEach(e -> out.add(String.format("  %4d  %-28s ours %-18s world %s",
                e.getValue(), e.getKey().biome,
                blockName(e.getKey().ours), blockName(e.getKey().theirs))));

        // Only pairings beyond the cap are reported as the remainder count.
        final int listed = Math.min(MISMATCHES_LISTED, mismatches.size());
        if (mismatches.size() > listed) {
            out.add(String.format("  ... and %d more distinct pairings", mismatches.size() - listed));
        }
        return out;
    }

    private static String biomeName(final Holder<Biome> biome) {
        // Uses the biome's registry key when the holder has one, otherwise "unknown".
        return biome.m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown");
    }

    private static String blockName(final Block block) {
        return BuiltInRegistries.f_256975_.m_7981_(block).m_135815_();
    }
}
