package mobius.seedrenderer.dh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.ValueTag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** TreeTemplate on a structure file built here: anchors, spans and rotation. */
class TreeTemplateTest {
    /** A two-wide trunk at x 4..5, z 7, y 10..12, leaves at y 14 over x 5, and snow on top; palette index 9 is bad. */
    private static byte[] tree() throws Exception {
        ListTag palette = new ListTag();
        for (String name : new String[]{"minecraft:oak_log", "minecraft:oak_leaves", "minecraft:air", "minecraft:snow"}) {
            palette.add(new CompoundTag().put("Name", ValueTag.ofString(name)));
        }
        ListTag blocks = new ListTag();
        int[][] placed = {{4, 10, 7, 0}, {5, 10, 7, 0}, {5, 11, 7, 0}, {5, 12, 7, 0}, {5, 14, 7, 1}, {5, 15, 7, 3},
                {6, 13, 7, 2}, {7, 9, 7, 9}};
        for (int[] block : placed) {
            ListTag pos = new ListTag().add(ValueTag.ofInt(block[0])).add(ValueTag.ofInt(block[1])).add(ValueTag.ofInt(block[2]));
            blocks.add(new CompoundTag().put("pos", pos).put("state", ValueTag.ofInt(block[3])));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(new CompoundTag().put("palette", palette).put("blocks", blocks), out);
        return out.toByteArray();
    }

    @Test
    void trunkAnchorSitsOnTheLowestLogsAndColumnsCollapseIntoSpans() throws Exception {
        TreeTemplate oak = TreeTemplate.load("oak", new ByteArrayInputStream(tree()));
        // The lowest logs at x 4 and 5 average to 4.5, which rounds up to 5; snow, air and index 9 are left out.
        TreeTemplate.Column trunk = oak.columnAt(0, 0, 0);
        assertArrayEquals(new TreeTemplate.Span[]{new TreeTemplate.Span(0, 3, Blocks.f_49999_.m_49966_()),
                new TreeTemplate.Span(4, 5, Blocks.f_50050_.m_49966_())}, trunk.spans());
        assertEquals(5, trunk.top());
        assertEquals(1, oak.maxRadius());
        assertEquals(5, oak.height());
    }

    @Test
    void rotationTurnsOffsetsAQuarterAtATime() throws Exception {
        TreeTemplate oak = TreeTemplate.load("oak", new ByteArrayInputStream(tree()));
        // The lone log at x 4 is one block west of the anchor; a quarter turn takes it north, then east.
        assertEquals(1, oak.columnAt(0, -1, 0).spans().length);
        assertEquals(oak.columnAt(0, -1, 0), oak.columnAt(1, 0, -1));
        assertEquals(oak.columnAt(0, -1, 0), oak.columnAt(2, 1, 0));
        assertNull(oak.columnAt(1, -1, 0));
        assertNull(oak.columnAt(0, 70_000, 0));
    }

    @Test
    void footprintAndWaterlineAnchorsCentreTheWholeTree() throws Exception {
        // Footprint: x 4..5 centres on 4 (truncated), at the lowest block, y 10; snow counts here.
        TreeTemplate footprint = TreeTemplate.load("f", new ByteArrayInputStream(tree()), TreeTemplate.Anchor.FOOTPRINT);
        assertEquals(6, footprint.height());
        assertEquals(1, footprint.columnAt(0, 0, 0).spans().length);
        // Waterline: a third of the way up 10..15 is 12, so the two lowest log layers are cut off.
        TreeTemplate waterline = TreeTemplate.load("w", new ByteArrayInputStream(tree()), TreeTemplate.Anchor.WATERLINE);
        assertEquals(4, waterline.height());
        assertNull(waterline.columnAt(0, 0, 0));
    }
}
