package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class EndColumns {
    public interface BlockWrapping { IDhApiBlockStateWrapper wrap(BlockState state); }
    public static final class ReadBiome {
        public Holder<Biome> biome;
        public BiomeSurfaces.Rule rule;
        public ReadBiome(EndGround ground, DimensionBiomes biomes) { }
    }
    public static boolean sectionIsVoid(SeedColumnSampler sampler, long seed, int minX, int minZ, int widthBlocks,
                                        int blocksPerColumn, EndSpikes spikes, EndGround ground, boolean structures,
                                        boolean stackedEnd) { throw new UnsupportedOperationException("not yet"); }
    public static void build(ColumnWriter column, SeedColumnSampler sampler, long seed, int originX, int originZ,
                             int minY, int maxY, IDhApiBlockStateWrapper endStone, IDhApiBlockStateWrapper obsidian,
                             IDhApiBlockStateWrapper air, IDhApiBiomeWrapper biome, EndSpikes spikes,
                             EndFeatures.Cover cover, BlockWrapping wrapping, SeedGenConfig.Settings settings,
                             EndGround ground, ReadBiome read, boolean stackedEnd) { throw new UnsupportedOperationException("not yet"); }
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
