package mobius.seedrenderer.dh;

import net.minecraft.world.level.block.state.BlockState;

/** A tree read out of a mod's or a data pack's feature: its blocks and sizes, and the templates it was grown into. */
public final class ParsedTree implements TreeShape {
    private final String name;
    private final BlockState log;
    private final BlockState leaves;
    private final int trunkHeight;
    private final int trunkVariation;
    private final float canopyRadius;
    private final int canopyHeight;
    private final TreeSpecies.Profile profile;
    private final TreeTemplates.Set captures;

    public ParsedTree(String name, BlockState log, BlockState leaves, int trunkHeight, int trunkVariation,
                      float canopyRadius, int canopyHeight, TreeSpecies.Profile profile, TreeTemplates.Set captures) {
        this.name = name;
        this.log = log;
        this.leaves = leaves;
        this.trunkHeight = trunkHeight;
        this.trunkVariation = trunkVariation;
        this.canopyRadius = canopyRadius;
        this.canopyHeight = canopyHeight;
        this.profile = profile;
        this.captures = captures;
    }

    /** The same tree, drawn from these captures. */
    public ParsedTree grownInto(TreeTemplates.Set captures) {
        return new ParsedTree(name, log, leaves, trunkHeight, trunkVariation, canopyRadius, canopyHeight, profile, captures);
    }

    /** The feature's id, or "an inline tree". */
    public String name() { return name; }

    @Override
    public BlockState log() { return log; }

    @Override
    public BlockState leaves() { return leaves; }

    @Override
    public float canopyRadius() { return canopyRadius; }

    /** The base trunk plus its spread, as for the species. */
    @Override
    public int trunkHeightFor(float roll) { return trunkHeight + (int) (roll * (trunkVariation + 1)); }

    @Override
    public float canopyTopAt(float r) { return TreeSpecies.canopyTop(profile, r, canopyRadius, canopyHeight); }

    @Override
    public float canopyBottomAt(float r) { return TreeSpecies.canopyBottom(profile, r, canopyRadius, canopyHeight); }

    /** The grown templates, or null when only the card draws it. */
    @Override
    public TreeTemplates.Set captures() { return captures; }

    @Override
    public int sinkDepth() { return 0; }

    @Override
    public boolean floats() { return false; }
}
