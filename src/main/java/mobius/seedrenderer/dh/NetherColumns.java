package mobius.seedrenderer.dh;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

import mobius.seedrenderer.config.SeedGenConfig;
import mobius.seedrenderer.sample.SeedColumnSampler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class NetherColumns {
    public record Palette(IDhApiBlockStateWrapper floor, IDhApiBlockStateWrapper ceiling, IDhApiBlockStateWrapper body,
                          IDhApiBiomeWrapper biome) { }
    public static final class Profile { }
    public interface BlockWrapping { IDhApiBlockStateWrapper wrap(BlockState state); }
    public static final class ReadGround {
        public BlockWrapping blocks;
        public IDhApiBlockStateWrapper fallback;
        public BiomeSurfaces.Rule rule;
        public Holder<Biome> biome;
    }
    public static void build(ColumnWriter column, SeedColumnSampler sampler, Profile profile, NetherGround ground,
                             NetherBiomes biome, NetherFeatures.Cover cover, BlockWrapping wrapping,
                             SeedGenConfig.Settings settings, long seed, int originX, int originZ, int minY, int maxY,
                             Palette palette, IDhApiBlockStateWrapper air, IDhApiBlockStateWrapper lava,
                             IDhApiBlockStateWrapper bedrock, IDhApiBlockStateWrapper basalt,
                             IDhApiBlockStateWrapper fire, IDhApiBlockStateWrapper brick, ReadGround read,
                             NetherFeatures.ReadTrees trees) { throw new UnsupportedOperationException("not yet"); }
    public static String summary() { throw new UnsupportedOperationException("not yet"); }
}
