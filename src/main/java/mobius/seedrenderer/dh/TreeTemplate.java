package mobius.seedrenderer.dh;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobius.seedrenderer.SeedRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A tree's blocks, re-origined at an anchor and grouped into vertical columns of spans. */
public final class TreeTemplate {
    /** One run of identical blocks in a column: {@code [bottom, top)}. */
    public record Span(int bottom, int top, BlockState state) {}

    /** One horizontal position of the tree: its spans, and the height just above its topmost block. */
    public record Column(Span[] spans, int top) {
        static final Column EMPTY = new Column(new Span[0], 0);
    }

    private final String name;
    private final Int2ObjectMap<Column> columns;
    private final int maxRadius;
    private final int height;

    private TreeTemplate(String name, Int2ObjectMap<Column> columns, int maxRadius, int height) {
        this.name = name;
        this.columns = columns;
        this.maxRadius = maxRadius;
        this.height = height;
    }

    public String name() {
        return name;
    }

    /** Widest distance from the anchor to any block, in either direction. */
    public int maxRadius() {
        return maxRadius;
    }

    public int height() {
        return height;
    }

    /** Where a tree's origin is placed when it is baked into a template. */
    public enum Anchor {
        /** The foot of the trunk: the centre of the lowest logs, or of the lowest blocks when there is no trunk. */
        TRUNK,
        /** The horizontal centre of the whole tree, at its lowest block. */
        FOOTPRINT,
        /** The horizontal centre of the whole tree, a third of the way up. */
        WATERLINE
    }

    public static TreeTemplate load(String name, InputStream in) throws Exception {
        return load(name, in, Anchor.TRUNK);
    }

    /** A template built from placed blocks, keyed by world position, rather than read from a file. */
    static TreeTemplate grown(String name, List<BlockPos> positions, List<BlockState> states) {
        Map<BlockState, Integer> index = new HashMap<>();
        List<BlockState> palette = new ArrayList<>();
        int count = positions.size();
        int[] xs = new int[count];
        int[] ys = new int[count];
        int[] zs = new int[count];
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            // Equal states share one palette id. Unlike load, nothing is filtered out here.
            BlockState state = states.get(i).m_60734_().m_49966_();
            Integer id = index.get(state);
            if (id == null) {
                id = palette.size();
                index.put(state, id);
                palette.add(state);
            }
            BlockPos pos = positions.get(i);
            xs[i] = pos.m_123341_();
            ys[i] = pos.m_123342_();
            zs[i] = pos.m_123343_();
            ids[i] = id;
        }
        BlockState[] paletteArray = palette.toArray(new BlockState[0]);
        int[] pinned = findAnchor(paletteArray, xs, ys, zs, ids, count);
        return bake(name, paletteArray, xs, ys, zs, ids, count, pinned[0], pinned[1], pinned[2]);
    }

    /** Snow and powder snow, which settle on a tree but are not part of it. */
    private static boolean isWeather(BlockState state) {
        String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        return id.equals("snow") || id.equals("powder_snow");
    }

    public static TreeTemplate load(String name, InputStream in, Anchor anchor) throws Exception {
        // root > palette    : the tree's block types
        // root > blocks[]   : where the tree keeps each one, and which it is
        CompoundTag root = NbtIo.m_128939_(in);
        BlockState[] palette = readPalette(root.m_128437_("palette", 10));

        ListTag blocks = root.m_128437_("blocks", 10);
        int count = blocks.size();
        int[] xs = new int[count];
        int[] ys = new int[count];
        int[] zs = new int[count];
        int[] states = new int[count];
        int solid = 0;
        for (int i = 0; i < count; i++) {
            CompoundTag entry = blocks.m_128728_(i);
            ListTag pos = entry.m_128437_("pos", 3);
            int state = entry.m_128451_("state");
            // Entries whose palette index is past the end are skipped, as are entries failing the
            // palette check. Kept entries are packed to the front, and only the first solid slots
            // are used afterwards.
            if (state < palette.length && !palette[state].m_60795_()
                    // With the trunk anchor, snow is left out of the template.
                    && !(anchor == Anchor.TRUNK && isWeather(palette[state]))) {
                xs[solid] = pos.m_128763_(0);
                ys[solid] = pos.m_128763_(1);
                zs[solid] = pos.m_128763_(2);
                states[solid] = state;
                solid++;
            }
        }

        int[] pinned = switch (anchor) {
            case TRUNK -> findAnchor(palette, xs, ys, zs, states, solid);
            case FOOTPRINT -> findFootprint(xs, ys, zs, solid);
            case WATERLINE -> findWaterline(xs, ys, zs, solid);
        };
        return bake(name, palette, xs, ys, zs, states, solid, pinned[0], pinned[1], pinned[2]);
    }

    private static BlockState[] readPalette(ListTag palette) {
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = BlockStates.parse(palette.m_128728_(i));
        }
        return states;
    }

    /** The foot of the trunk, or the centre of the lowest blocks when there are no trunk blocks. */
    private static int[] findAnchor(BlockState[] palette, int[] xs, int[] ys, int[] zs, int[] states, int count) {
        int lowestLog = Integer.MAX_VALUE;
        // Sums are longs so that many large coordinates cannot overflow before the division.
        long sumX = 0;
        long sumZ = 0;
        int logs = 0;
        for (int i = 0; i < count; i++) {
            if (BlockStates.isTrunk(palette[states[i]])) {
                if (ys[i] < lowestLog) {
                    lowestLog = ys[i];
                    // A lower log resets the sums, so only the lowest layer of logs is averaged.
                    sumX = xs[i];
                    sumZ = zs[i];
                    logs = 1;
                } else if (ys[i] == lowestLog) {
                    sumX += xs[i];
                    sumZ += zs[i];
                    logs++;
                }
            }
        }
        if (logs > 0) {
            // Math.round rounds halves upward. A two-wide trunk at x 4 and 5 anchors at 5, and one
            // at -5 and -4 anchors at -4.
            return new int[] { Math.round(sumX / (float) logs), Math.round(sumZ / (float) logs), lowestLog };
        }
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            lowest = Math.min(lowest, ys[i]);
        }
        long midX = 0;
        long midZ = 0;
        int onFloor = 0;
        for (int i = 0; i < count; i++) {
            if (ys[i] == lowest) {
                midX += xs[i];
                midZ += zs[i];
                onFloor++;
            }
        }
        // With no blocks at all, this avoids dividing by zero, and the anchor becomes (0, 0,
        // Integer.MAX_VALUE). bake then adds nothing and the template is empty.
        onFloor = Math.max(1, onFloor);
        // Integer division truncates toward zero, so halves round differently from the trunk case:
        // 4.5 gives 4 and -4.5 gives -4.
        return new int[] { (int) (midX / onFloor), (int) (midZ / onFloor), lowest };
    }

    /** The horizontal centre of the whole tree and its lowest point. */
    private static int[] findFootprint(int[] xs, int[] ys, int[] zs, int count) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minZ = Math.min(minZ, zs[i]);
            maxZ = Math.max(maxZ, zs[i]);
            minY = Math.min(minY, ys[i]);
        }
        // Truncates toward zero. With no blocks, MAX_VALUE + MIN_VALUE is -1, which gives 0 here.
        return new int[] { (minX + maxX) / 2, (minZ + maxZ) / 2, minY };
    }

    /** How far up the tree's height the waterline anchor sits. */
    private static final double WATERLINE_FRACTION = 1.0 / 3.0;

    /** The horizontal centre of the tree, at waterline height. */
    private static int[] findWaterline(int[] xs, int[] ys, int[] zs, int count) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minZ = Math.min(minZ, zs[i]);
            maxZ = Math.max(maxZ, zs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // For blocks from y 60 to 75, the waterline is 60 + round(15 / 3) = 65.
        int waterline = minY + (int) Math.round((maxY - minY) * WATERLINE_FRACTION);
        return new int[] { (minX + maxX) / 2, (minZ + maxZ) / 2, waterline };
    }

    /** Re-origin every block at the anchor and collapse each column into runs of identical state. */
    private static TreeTemplate bake(String name, BlockState[] palette, int[] xs, int[] ys, int[] zs, int[] states,
            int count, int anchorX, int anchorZ, int baseY) {
        Int2ObjectMap<List<int[]>> stacks = new Int2ObjectOpenHashMap<>();
        int maxRadius = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
            int dx = xs[i] - anchorX;
            int dz = zs[i] - anchorZ;
            int dy = ys[i] - baseY;
            // Height is measured from the anchor, so with the waterline anchor the lower third of
            // the tree is cut off.
            if (dy < 0) {
                continue; // blocks below the anchor are dropped
            }
            stacks.computeIfAbsent(pack(dx, dz), k -> new ArrayList<>()).add(new int[] { dy, states[i] });
            // The radius is the larger of |dx| and |dz|, so it bounds a square around the anchor
            // rather than a circle.
            maxRadius = Math.max(maxRadius, Math.max(Math.abs(dx), Math.abs(dz)));
            height = Math.max(height, dy + 1);
        }

        Int2ObjectMap<Column> columns = new Int2ObjectOpenHashMap<>(stacks.size());
        stacks.forEach((key, stack) -> columns.put(key, toColumn(stack, palette)));
        return new TreeTemplate(name, columns, maxRadius, height);
    }

    private static Column toColumn(List<int[]> stack, BlockState[] palette) {
        // Runs are built by walking heights in ascending order, so the sort must come first. A gap
        // or a change of state closes a run: logs at 0, 1, 2 and leaves at 4 give [0,3) log and
        // [4,5) leaves.
        stack.sort((a, b) -> Integer.compare(a[0], b[0]));
        List<Span> spans = new ArrayList<>();
        // The stack is never empty here, because bake only creates a list when it adds a block to
        // it.
        int runBottom = stack.get(0)[0];
        int runState = stack.get(0)[1];
        int previous = runBottom;
        for (int i = 1; i < stack.size(); i++) {
            int y = stack.get(i)[0];
            int state = stack.get(i)[1];
            boolean contiguous = y == previous + 1;
            if (!contiguous || state != runState) {
                spans.add(new Span(runBottom, previous + 1, palette[runState]));
                runBottom = y;
                runState = state;
            }
            previous = y;
        }
        spans.add(new Span(runBottom, previous + 1, palette[runState]));
        return new Column(spans.toArray(new Span[0]), previous + 1);
    }

    /**
     * The column at a world offset from the anchor, with the template turned by {@code rotation} quarter turns,
     * or null if the template has nothing there.
     */
    public Column columnAt(int rotation, int offsetX, int offsetZ) {
        // Offsets are packed into 16 bits each, so anything outside that range would alias another column.
        if (offsetX < Short.MIN_VALUE || offsetX > Short.MAX_VALUE
                || offsetZ < Short.MIN_VALUE || offsetZ > Short.MAX_VALUE) {
            return null;
        }
        // Undo the rotation to find the offset in the template's own orientation.
        int back = -rotation & 3;
        return columns.get(pack(rotateX(offsetX, offsetZ, back), rotateZ(offsetX, offsetZ, back)));
    }

    /**
     * Each offset keeps only its low 16 bits, so negatives wrap: (-1, 2) packs to 0xFFFF0002.
     * Offsets outside the short range would collide with other columns, which is why columnAt
     * range-checks first.
     */
    private static int pack(int x, int z) {
        return (x & 0xFFFF) << 16 | (z & 0xFFFF);
    }

    private static int rotateX(int dx, int dz, int rotation) {
        // One quarter turn maps (dx, dz) to (-dz, dx); four turns return to the start. The
        // rotation is masked, so any int is accepted.
        return switch (rotation & 3) {
            case 1 -> -dz;
            case 2 -> -dx;
            case 3 -> dz;
            default -> dx;
        };
    }

    private static int rotateZ(int dx, int dz, int rotation) {
        return switch (rotation & 3) {
            case 1 -> dx;
            case 2 -> -dz;
            case 3 -> -dx;
            default -> dz;
        };
    }

    /** Reads and classifies the block states of a template palette, by their "Name" entry only. */
    static final class BlockStates {
        private BlockStates() {}

        static BlockState parse(CompoundTag entry) {
            // A missing name and an unregistered block both give air.
            String name = entry.m_128425_("Name", 8) ? entry.m_128461_("Name") : "minecraft:air";
            try {
                ResourceLocation id = new ResourceLocation(name);
                Block block = BuiltInRegistries.f_256975_.m_7745_(id);
                return block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_();
            } catch (RuntimeException malformed) {
                SeedRenderer.LOGGER.warn("Seed Renderer could not read block {} from a tree template", name);
                return Blocks.f_50016_.m_49966_();
            }
        }

        /** Logs, stems, wood, hyphae and mangrove roots, judged by block id. */
        static boolean isTrunk(BlockState state) {
            String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
            // Only the id string is compared, so any block whose id has one of these suffixes
            // counts as trunk.
            return id.endsWith("_log") || id.endsWith("_stem") || id.endsWith("_wood") || id.endsWith("_hyphae")
                    || id.equals("mangrove_roots") || id.equals("muddy_mangrove_roots");
        }
    }
}
