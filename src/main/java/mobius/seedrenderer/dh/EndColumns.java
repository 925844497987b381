package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import java.util.concurrent.atomic.AtomicLong;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** End columns: islands of end stone over the void, the obsidian spikes, End cities and chorus plants. */
public final class EndColumns {
    /** Filler blocks under the top block of a modded End biome's ground. */
    private static final int FILLER_DEPTH = 3;
    /** The islands field is constant over each cell of this many blocks. */
    private static final int FIELD_CELL = 8;

    private static final AtomicLong SECTIONS = new AtomicLong(), VOID_SECTIONS = new AtomicLong(),
        COLUMNS = new AtomicLong(), ISLAND_COLUMNS = new AtomicLong(), SPIKE_COLUMNS = new AtomicLong();

    public interface BlockWrapping { IDhApiBlockStateWrapper wrap(BlockState state); }

    /** A modded End biome and its rule, set by the generator per column; one per worker. */
    public static final class ReadBiome {
        public Holder<Biome> biome;
        public BiomeSurfaces.Rule rule;
        final BiomeSurfaces.Cover cover = new BiomeSurfaces.Cover();

        /** The ground and biomes are the worker's own; nothing is kept from them, the generator sets the rest. */
        public ReadBiome(EndGround ground, DimensionBiomes biomes) {
        }
    }

    /** True only when nothing (island, spike, city) reaches into the section, so its columns stay empty. */
    public static boolean sectionIsVoid(SeedColumnSampler sampler, long seed, int minX, int minZ, int widthBlocks,
                                        int blocksPerColumn, EndSpikes spikes, EndGround ground, boolean structures,
                                        boolean stackedEnd) {
        SECTIONS.incrementAndGet();
        // The islands field does not shape a stacked End: only building its columns tells.
        if (stackedEnd || spikes.reach(minX, minZ, widthBlocks)) {
            return false;
        }
        // A column only stands where its field cell is above the floor. One look per cell, or per column
        // where columns are wider, and one at the last column: cells round toward zero, so on the negative
        // side the step can pass over the last one.
        int step = Math.max(FIELD_CELL, blocksPerColumn), edge = widthBlocks - blocksPerColumn;
        for (int dx = 0; ; dx = Math.min(dx + step, edge)) {
            for (int dz = 0; ; dz = Math.min(dz + step, edge)) {
                if (sampler.endIslandValue(minX + dx, minZ + dz) > SeedColumnSampler.ISLAND_FLOOR) {
                    return false;
                }
                if (dz == edge) {
                    break;
                }
            }
            if (dx == edge) {
                break;
            }
        }
        // A city's boxes may hang out over the void past its island.
        if (structures && ground.cities.reach(ground, seed, minX, minZ, widthBlocks)) {
            return false;
        }
        VOID_SECTIONS.incrementAndGet();
        return true;
    }

    /**
     * Writes one column bottom-up from DH height 0 (minY) to maxY - minY: a spike, or the column's island
     * runs with air between them, then a city's boxes or a chorus plant on top, and air above.
     */
    public static void build(ColumnWriter column, SeedColumnSampler sampler, long seed, int originX, int originZ,
                             int minY, int maxY, IDhApiBlockStateWrapper endStone, IDhApiBlockStateWrapper obsidian,
                             IDhApiBlockStateWrapper air, IDhApiBiomeWrapper biome, EndSpikes spikes,
                             EndFeatures.Cover cover, BlockWrapping wrapping, SeedGenConfig.Settings settings,
                             EndGround ground, ReadBiome read, boolean stackedEnd) {
        COLUMNS.incrementAndGet();
        int height = maxY - minY;
        EndSpikes.Spike spike = spikes.at(originX, originZ);
        if (spike != null) {
            // Obsidian from the world's bottom, bedrock on the centre, as the game builds them.
            SPIKE_COLUMNS.incrementAndGet();
            int top = spike.height() - minY;
            column.add(0, top, obsidian, biome);
            if (originX == spike.x() && originZ == spike.z()) {
                column.add(top, ++top, wrapping.wrap(Blocks.f_50752_.m_49966_()), biome);
            }
            column.add(top, height, air, biome);
            return;
        }
        int[] runs = ground.runs;
        int count = ground.runs(originX, originZ);
        if (count > 0) {
            ISLAND_COLUMNS.incrementAndGet();
        }
        int top = 0;
        for (int i = count - 1; i >= 0; i--) {
            int bottom = runs[2 * i] - minY, surface = runs[2 * i + 1] - minY;
            IDhApiBlockStateWrapper topBlock = endStone, filler = endStone;
            // A modded biome's rule decides each run's top and filler; end stone where it is silent.
            if (read != null && read.rule != null) {
                read.rule.cover(read.biome, originX, runs[2 * i + 1], originZ, Integer.MIN_VALUE, read.cover);
                topBlock = read.cover.top != null ? wrapping.wrap(read.cover.top) : endStone;
                filler = read.cover.filler != null ? wrapping.wrap(read.cover.filler) : endStone;
            }
            column.add(top, bottom, air, biome);
            int fillerBottom = Math.max(bottom, surface - FILLER_DEPTH);
            column.add(bottom, fillerBottom, endStone, biome);
            column.add(fillerBottom, surface, filler, biome);
            column.add(surface, surface + 1, topBlock, biome);
            top = surface + 1;
        }
        cover.wrap(wrapping);
        int onGround = top;
        EndFeatures.City city = settings.structures() ? ground.cities.at(ground, seed, originX, originZ) : null;
        for (int i = 0; city != null && i < city.boxes().length; i += 3) {
            int half = city.boxes()[i];
            // Boxes are stacked upward, so each is clipped to start above what the column holds.
            int from = city.baseY() - minY + city.boxes()[i + 1], to = city.baseY() - minY + city.boxes()[i + 2];
            if (Math.abs(originX - city.x()) <= half && Math.abs(originZ - city.z()) <= half && to > top) {
                column.add(top, from, air, biome);
                column.add(Math.max(top, from), to, cover.purpur, biome);
                top = to;
            }
        }
        // Chorus grows on the top run in the outer highlands, where no city stands.
        if (top == onGround && count > 0 && settings.trees() && EndFeatures.outer(originX, originZ)
            && (stackedEnd || sampler.endIslandValue(originX, originZ) > 0.25)) {
            int plant = cover.chorus(seed, originX, originZ);
            if (plant > 0) {
                column.add(top, top + plant - 1, cover.plant, biome);
                column.add(top + plant - 1, top + plant, cover.flower, biome);
                top += plant;
            }
        }
        column.add(top, height, air, biome);
    }

    public static String summary() {
        return String.format("end: %d of %d sections void, %d of %d columns on islands, %d on spikes",
            VOID_SECTIONS.get(), SECTIONS.get(), ISLAND_COLUMNS.get(), COLUMNS.get(), SPIKE_COLUMNS.get());
    }
}
