package mobius.seedrenderer.dh;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceBlocks {
    public static void useLithosphereShores(boolean on, int seaLevel) { throw new UnsupportedOperationException("not yet"); }
    public Surface surfaceFor(Holder<Biome> biome) { throw new UnsupportedOperationException("not yet"); }
    public static final class Surface {
        public BlockState surface() { throw new UnsupportedOperationException("not yet"); }
        public BlockState filler() { throw new UnsupportedOperationException("not yet"); }
        public BiomeSurfaces.Rule rule() { throw new UnsupportedOperationException("not yet"); }
        public BlockState surfaceAt(int y) { throw new UnsupportedOperationException("not yet"); }
        public BlockState fillerAt(int y) { throw new UnsupportedOperationException("not yet"); }
        public boolean bandedAt(int y) { throw new UnsupportedOperationException("not yet"); }
        public boolean snowCapped() { throw new UnsupportedOperationException("not yet"); }
        public int kelpMaxHeight() { throw new UnsupportedOperationException("not yet"); }
        public int maxFeatureWaterDepth() { throw new UnsupportedOperationException("not yet"); }
        public TreeCover.Rule trees() { throw new UnsupportedOperationException("not yet"); }
        public float frozenChance() { throw new UnsupportedOperationException("not yet"); }
        public int minTreeY() { throw new UnsupportedOperationException("not yet"); }
    }
}
