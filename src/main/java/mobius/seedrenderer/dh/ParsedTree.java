package mobius.seedrenderer.dh;

import net.minecraft.world.level.block.state.BlockState;

public final class ParsedTree implements TreeShape {
    public ParsedTree(String name, BlockState log, BlockState leaves, int trunkHeight, int trunkVariation,
                      float canopyRadius, int canopyHeight, TreeSpecies.Profile profile, TreeTemplates.Set captures) { }
    public ParsedTree grownInto(TreeTemplates.Set captures) { throw new UnsupportedOperationException("not yet"); }
    public String name() { throw new UnsupportedOperationException("not yet"); }
    public BlockState log() { throw new UnsupportedOperationException("not yet"); }
    public BlockState leaves() { throw new UnsupportedOperationException("not yet"); }
    public float canopyRadius() { throw new UnsupportedOperationException("not yet"); }
    public int trunkHeightFor(float roll) { throw new UnsupportedOperationException("not yet"); }
    public float canopyTopAt(float r) { throw new UnsupportedOperationException("not yet"); }
    public float canopyBottomAt(float r) { throw new UnsupportedOperationException("not yet"); }
    public TreeTemplates.Set captures() { throw new UnsupportedOperationException("not yet"); }
    public int sinkDepth() { throw new UnsupportedOperationException("not yet"); }
    public boolean floats() { throw new UnsupportedOperationException("not yet"); }
}
