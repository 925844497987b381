/*
 * A tree kind as TreeCover draws it: its blocks, crown reach and heights by distance, captured
 * templates, sinking and floating.
 */
package mobius.seedrenderer.dh;

import net.minecraft.world.level.block.state.BlockState;

public interface TreeShape {
    BlockState log();
    BlockState leaves();
    float canopyRadius();
    int trunkHeightFor(float roll);
    float canopyTopAt(float r);
    float canopyBottomAt(float r);
    TreeTemplates.Set captures();
    int sinkDepth();
    boolean floats();
}
