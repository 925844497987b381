/*
 * Checks the heap-local density caches, the router wrapper and the terrain split. Counted is a
 * density function with a known closed form that counts its own evaluations. Each cache is wrapped
 * around it, so returned values and call counts show what was computed and what came from the
 * cache. The wrapper test builds a tree from DensityFunctions markers and walks its two-operand
 * nodes to see which cache instance each marker became. The last test uses SeedHeightSamplerTest's
 * ground gradient, whose value at y 60 under a ground of 70 is 10.5.
 */
package mobius.seedrenderer.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.DensityFunctions.TwoArgumentSimpleFunction;

import org.junit.jupiter.api.Test;

/** The heap-local caches, the router wrapper that places them, and the context's terrain split. */
class LodCachesTest {
    /** 1 + x² + 10y² + 100z², counting its evaluations: a sum, so trilinear blending is per axis. */
    static final class Counted implements DensityFunction {
        /**
         * Number of evaluations, read by the tests to tell cache hits from recomputation.
         */
        int calls;

        @Override
        public double m_207386_(FunctionContext c) {
            calls++;
            int x = c.m_207115_(), y = c.m_207114_(), z = c.m_207113_();
            // Each axis adds its own term, so linear blending between corners can be worked out
            // one axis at a time.
            return 1 + x * x + 10 * y * y + 100 * z * z;
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            // Hands the visitor only this node, so a wrapper has no children to walk into.
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return 1;
        }

        @Override
        public double m_207401_() {
            return Double.MAX_VALUE;
        }
    }

    /**
     * Evaluates f at one block position through a fresh mutable context.
     */
    private static double at(DensityFunction f, int x, int y, int z) {
        return f.m_207386_(new MutableFunctionContext().set(x, y, z));
    }

    @Test
    void singleSlotCachesHitOnTheirKeyAndRecomputeOnAChange() {
        Counted source = new Counted();
        LodCaches.Column2D column = new LodCaches.Column2D(source);
        // The first call at the origin computes rather than returning the empty slot's 0.
        assertEquals(1, at(column, 0, 0, 0));
        // Y is no part of the key: the value for the first Y seen is kept.
        assertEquals(1, at(column, 0, 5, 0));
        assertEquals(1, source.calls);
        // At (1, 5, 0) the key changes, so the value is 1 + 1 + 10·25 = 252.
        assertEquals(252, at(column, 1, 5, 0));
        // The slot held (1, 0): back at (0, 0) the value is recomputed, at the new Y.
        assertEquals(251, at(column, 0, 5, 0));
        // Three evaluations: the first origin call, (1, 5, 0), and the recomputed origin.
        assertEquals(3, source.calls);

        Counted counted = new Counted();
        LodCaches.LastValue last = new LodCaches.LastValue(counted);
        // At (0, 1, 0) the value is 1 + 10 = 11, and the repeat call does not evaluate again.
        assertEquals(11, at(last, 0, 1, 0));
        assertEquals(11, at(last, 0, 1, 0));
        assertEquals(1, counted.calls);
        // Changing only Y misses, since the whole position is the key: 1 + 10·4 = 41.
        assertEquals(41, at(last, 0, 2, 0));
        assertEquals(2, counted.calls);
    }

    @Test
    void cellInterpolationIsExactAtCornersLinearBetweenAndFloorsNegatives() {
        Counted source = new Counted();
        // Cells are 4 blocks wide and 8 tall.
        LodCaches.CellInterpolated cells = new LodCaches.CellInterpolated(source, 4, 8);
        // (4, 8, -4) is a cell corner, so it gives the exact 1 + 16 + 640 + 1600 = 2257.
        assertEquals(1 + 16 + 640 + 1600, at(cells, 4, 8, -4));
        // x 1/4 of 0..16, y 1/2 of 0..640, z = -1 in the cell below: 3/4 from 1600 to 0.
        assertEquals(1 + 4 + 320 + 400, at(cells, 1, 4, -1));

        Counted counted = new Counted();
        cells = new LodCaches.CellInterpolated(counted, 4, 8);
        at(cells, 1, 1, 1);
        // The first point in a cell evaluates all 8 corners of that cell.
        assertEquals(8, counted.calls);
        at(cells, 2, 2, 2);
        // A second point in the same cell reuses those corners and evaluates nothing.
        assertEquals(8, counted.calls);
        // The next cell in x shares four corners.
        at(cells, 5, 1, 1);
        // 8 + 4 = 12: only the far face of the new cell is new.
        assertEquals(12, counted.calls);

        cells.setEnabled(false);
        // With caching off, the source is evaluated directly at (1, 4, -1): 1 + 1 + 160 + 100 =
        // 262, which is one more call.
        assertEquals(1 + 1 + 160 + 100, at(cells, 1, 4, -1));
        assertEquals(13, counted.calls);
    }

    @Test
    void wrapperGivesOneCachePerDistinctMarker() {
        Counted a = new Counted();
        DensityFunction shared = DensityFunctions.cache2d(a);
        DensityFunction lerped = DensityFunctions.interpolated(a);
        // The root adds left and right. Left uses shared twice and lerped once; right holds
        // cacheOnce, flatCache, lerped again, and a CacheAllInCell marker, all around the same a.
        DensityFunction tree = DensityFunctions.add(
            DensityFunctions.add(shared, DensityFunctions.mul(shared, lerped)),
            DensityFunctions.add(DensityFunctions.min(DensityFunctions.cacheOnce(a), DensityFunctions.flatCache(a)),
                DensityFunctions.add(lerped, new DensityFunctions.Marker(DensityFunctions.Marker.Type.CacheAllInCell, a))));
        LodRouterWrapper wrapper = new LodRouterWrapper(4, 8);
        TwoArgumentSimpleFunction root = (TwoArgumentSimpleFunction) tree.m_207456_(wrapper);
        TwoArgumentSimpleFunction left = (TwoArgumentSimpleFunction) root.m_207185_();
        TwoArgumentSimpleFunction product = (TwoArgumentSimpleFunction) left.m_207190_();
        TwoArgumentSimpleFunction right = (TwoArgumentSimpleFunction) root.m_207190_();
        TwoArgumentSimpleFunction caches = (TwoArgumentSimpleFunction) right.m_207185_();
        TwoArgumentSimpleFunction rest = (TwoArgumentSimpleFunction) right.m_207190_();

        assertInstanceOf(LodCaches.Column2D.class, left.m_207185_());
        // Both uses of the same cache2d node share one Column2D.
        assertSame(left.m_207185_(), product.m_207185_());
        // Both uses of lerped map to one wrapped node.
        assertSame(product.m_207190_(), rest.m_207185_());
        assertInstanceOf(LodCaches.LastValue.class, caches.m_207185_());
        assertInstanceOf(LodCaches.Column2D.class, caches.m_207190_());
        // flatCache(a) gets its own Column2D, distinct from cache2d(a)'s, even though both wrap
        // the same function.
        assertNotSame(left.m_207185_(), caches.m_207190_());
        // The CacheAllInCell marker is removed, leaving the bare a.
        assertSame(a, rest.m_207190_());
        // The wrapper keeps one entry for the interpolated node, however many times that node is
        // reached.
        assertEquals(List.of(product.m_207190_()), wrapper.interpolators());
    }

    @Test
    void terrainIsTheMinsFirstOperandElseTheInitialDensityWithoutConstants() {
        DensityFunction ground = SeedHeightSamplerTest.ground(70);
        LodNoiseContext split = SeedHeightSamplerTest.context(DensityFunctions.constant(-1), DensityFunctions.add(
            DensityFunctions.add(DensityFunctions.min(ground, DensityFunctions.constant(-5)), DensityFunctions.constant(2)),
            DensityFunctions.constant(1)));
        // TERRAIN takes the first operand of the min inside the full density, so the value is the
        // bare ground, 10.5.
        assertEquals(10.5, at(split.densityFor(SurfaceDensity.TERRAIN), 0, 60, 0));
        // FULL keeps everything: min(10.5, -5) + 2 + 1 = -2.
        assertEquals(-2, at(split.densityFor(SurfaceDensity.FULL), 0, 60, 0));

        LodNoiseContext fallback = SeedHeightSamplerTest.context(
            DensityFunctions.add(DensityFunctions.constant(5), DensityFunctions.add(ground, DensityFunctions.constant(3))),
            DensityFunctions.add(ground, DensityFunctions.constant(-5)));
        // With no min in the full density, TERRAIN falls back to the initial density and drops its
        // constants 5 and 3, which leaves the ground's 10.5.
        assertEquals(10.5, at(fallback.densityFor(SurfaceDensity.TERRAIN), 0, 60, 0));
    }
}
