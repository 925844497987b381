/*
 * Replaces chunk-generation cache markers with wrappers that keep their cache state in ordinary
 * instance fields. Two wrappers remember the last value they computed, one per column and one per
 * block. The third samples its wrapped density only at cell corners, keeps those corners in a map
 * and blends them for points inside the cell. Every wrapper forwards its bounds to the wrapped
 * density and rebuilds itself with an empty cache when a visitor walks it. Each one exposes its
 * wrapped density through Wrapping so callers can look through it. No field is synchronised, so an
 * instance serves one caller at a time.
 */
package mobius.seedrenderer.sample;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Heap-local replacements for the vanilla density cache markers, used when
 * sampling density trees outside chunk generation.
 */
public final class LodCaches {
    /**
     * Only a holder for the nested types, so it is never instantiated.
     */
    private LodCaches() {}

    /**
     * Exposes the density a cache wraps, so callers can look through it.
     */
    public interface Wrapping {
        /** The density this wrapper delegates to. */
        DensityFunction wrapped();
    }

    /**
     * Horizontal-plane cache: one last value keyed by block X/Z.
     */
    public static final class Column2D implements DensityFunction, Wrapping {
        private final DensityFunction wrapped;
        private int lastX;
        private int lastZ;
        private double lastValue;
        /**
         * Stays false until the first sample, so the zero defaults of lastX and lastZ never count
         * as a cached column at 0,0.
         */
        private boolean valid;

        public Column2D(DensityFunction wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public DensityFunction wrapped() {
            return wrapped;
        }

        /**
         * Y is never read, so every height in one column returns the first value computed there.
         * Samples at (5,70,9) and then (5,10,9) both return the value from Y 70. A sample at any
         * other X or Z replaces the single slot.
         */
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            int x = context.m_207115_();
            int z = context.m_207113_();
            if (this.valid && x == this.lastX && z == this.lastZ) {
                return this.lastValue;
            }
            this.lastX = x;
            this.lastZ = z;
            this.valid = true;
            this.lastValue = this.wrapped.m_207386_(context);
            return this.lastValue;
        }

        /**
         * Passes this wrapper, not the wrapped density, to the provider, so array filling goes
         * through this cache.
         */
        public void m_207362_(double[] output, DensityFunction.ContextProvider provider) {
            provider.m_207207_(output, this);
        }

        /**
         * Visits the wrapped child first and then wraps the result in a new instance, whose cache
         * starts empty and is not shared with this one.
         */
        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new Column2D(this.wrapped.m_207456_(visitor)));
        }

        /**
         * Caching never changes a value, so the wrapped density's bounds still hold.
         */
        @Override
        public double m_207402_() {
            return this.wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.wrapped.m_207401_();
        }

        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            // Only appears on density trees, which are never serialised.
            throw new UnsupportedOperationException("Seed Renderer density wrappers are not serialisable");
        }
    }

    /**
     * Single-slot cache keyed by block X/Y/Z.
     */
    public static final class LastValue implements DensityFunction, Wrapping {
        private final DensityFunction wrapped;
        private int lastX;
        private int lastY;
        private int lastZ;
        private double lastValue;
        private boolean valid;

        public LastValue(DensityFunction wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public DensityFunction wrapped() {
            return wrapped;
        }

        /**
         * Uses the same single slot as Column2D but keys it by all three coordinates. Only
         * consecutive samples of the same block hit the cache, so alternating between two blocks
         * recomputes on every call.
         */
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            int x = context.m_207115_();
            int y = context.m_207114_();
            int z = context.m_207113_();
            if (this.valid && x == this.lastX && y == this.lastY && z == this.lastZ) {
                return this.lastValue;
            }
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            this.valid = true;
            this.lastValue = this.wrapped.m_207386_(context);
            return this.lastValue;
        }

        public void m_207362_(double[] output, DensityFunction.ContextProvider provider) {
            provider.m_207207_(output, this);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new LastValue(this.wrapped.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return this.wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.wrapped.m_207401_();
        }

        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            // Only appears on density trees, which are never serialised.
            throw new UnsupportedOperationException("Seed Renderer density wrappers are not serialisable");
        }
    }

    /**
     * Heap-local replacement for {@code Interpolated}: samples the wrapped density
     * at cell corners, caches them in an instance map and blends trilinearly.
     */
    public static final class CellInterpolated implements DensityFunction, Wrapping {
        /** Corner count at which the cache is cleared to bound its size. */
        private static final int MAX_CACHED_CORNERS = 1 << 17;

        private final DensityFunction wrapped;
        private final int cellWidth;
        private final int cellHeight;
        /**
         * Stores corner values under key(cellX, cellY, cellZ). It lives as long as this instance
         * and is shared by every sample that falls in a neighbouring cell.
         */
        private final Long2DoubleOpenHashMap corners = new Long2DoubleOpenHashMap();
        /**
         * One reused context for all corner evaluations; corner() overwrites it before each call.
         */
        private final MutableFunctionContext probe = new MutableFunctionContext();
        /** When false, samples pass straight to the wrapped density. */
        private boolean enabled = true;

        public CellInterpolated(DensityFunction wrapped, int cellWidth, int cellHeight) {
            this.wrapped = wrapped;
            // Clamping to one keeps floorDiv from dividing by zero. With unit cells every fraction
            // is 0, so a sample returns its own block's value.
            this.cellWidth = Math.max(1, cellWidth);
            this.cellHeight = Math.max(1, cellHeight);
            // NaN means a corner is missing. A corner whose real value is NaN is therefore never
            // treated as cached and is evaluated again on each lookup.
            this.corners.defaultReturnValue(Double.NaN);
        }

        @Override
        public DensityFunction wrapped() {
            return wrapped;
        }

        /**
         * Toggles blending for subsequent samples; changing the mode clears the
         * cached corners.
         */
        public void setEnabled(boolean enabled) {
            // Repeating the current mode keeps the cached corners. Only an actual change clears
            // them.
            if (this.enabled != enabled) {
                this.enabled = enabled;
                this.corners.clear();
            }
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            // While disabled, the corner map is neither read nor filled.
            if (!this.enabled) {
                return this.wrapped.m_207386_(context);
            }
            int x = context.m_207115_();
            int y = context.m_207114_();
            int z = context.m_207113_();
            // floorDiv rounds toward negative infinity, so the fraction below always lies in [0,
            // 1). With cellWidth 4 and x = -1, cellX is -1 and fx is (-1 + 4) / 4 = 0.75.
            int cellX = Math.floorDiv(x, this.cellWidth);
            int cellY = Math.floorDiv(y, this.cellHeight);
            int cellZ = Math.floorDiv(z, this.cellWidth);
            double fx = (double) (x - cellX * this.cellWidth) / this.cellWidth;
            double fy = (double) (y - cellY * this.cellHeight) / this.cellHeight;
            double fz = (double) (z - cellZ * this.cellWidth) / this.cellWidth;

            // Corner names are c followed by the x, y and z offsets, each 0 or 1. Neighbouring
            // cells share the corners on their common faces.
            double c000 = corner(cellX,     cellY,     cellZ);
            double c001 = corner(cellX,     cellY,     cellZ + 1);
            double c010 = corner(cellX,     cellY + 1, cellZ);
            double c011 = corner(cellX,     cellY + 1, cellZ + 1);
            double c100 = corner(cellX + 1, cellY,     cellZ);
            double c101 = corner(cellX + 1, cellY,     cellZ + 1);
            double c110 = corner(cellX + 1, cellY + 1, cellZ);
            double c111 = corner(cellX + 1, cellY + 1, cellZ + 1);

            // Blends along z first, then y, then x. At fx = fy = fz = 0 the result is exactly
            // c000, and at all ones it is c111.
            return lerp(fx,
                    lerp(fy, lerp(fz, c000, c001), lerp(fz, c010, c011)),
                    lerp(fy, lerp(fz, c100, c101), lerp(fz, c110, c111)));
        }

        private double corner(int cellX, int cellY, int cellZ) {
            long key = key(cellX, cellY, cellZ);
            double cached = this.corners.get(key);
            if (!Double.isNaN(cached)) {
                return cached;
            }
            // The whole map is dropped once it reaches 1 << 17 corners, before the new corner is
            // stored, so it never holds more than that many entries.
            if (this.corners.size() >= MAX_CACHED_CORNERS) {
                this.corners.clear();
            }
            // Corners sit exactly on the cell grid. For example, cell (2, -1, 0) with width 4 and
            // height 8 is probed at block (8, -8, 0).
            int wx = cellX * this.cellWidth;
            int wy = cellY * this.cellHeight;
            int wz = cellZ * this.cellWidth;
            this.probe.set(wx, wy, wz);
            double value = this.wrapped.m_207386_(this.probe);
            this.corners.put(key, value);
            return value;
        }

        /**
         * Packs 26 bits of cellX into bits 38 to 63, 26 bits of cellZ into bits 12 to 37 and 12
         * bits of cellY into bits 0 to 11. Coordinates are masked, so they count modulo 2^26 and
         * 2^12. For example, key(1, 2, 3) is (1 << 38) | (3 << 12) | 2.
         */
        private static long key(int cellX, int cellY, int cellZ) {
            return ((long) (cellX & 0x3FFFFFF) << 38)
                | ((long) (cellZ & 0x3FFFFFF) << 12)
                | (cellY & 0xFFF);
        }

        /**
         * Returns a when t is 0 and b when t is 1.
         */
        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        public void m_207362_(double[] output, DensityFunction.ContextProvider provider) {
            provider.m_207207_(output, this);
        }

        /**
         * The copy keeps the cell sizes but starts enabled with an empty corner map, whatever mode
         * this instance is in.
         */
        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new CellInterpolated(this.wrapped.m_207456_(visitor), this.cellWidth, this.cellHeight));
        }

        /**
         * A trilinear blend never leaves the range of its corner values, so the wrapped bounds
         * still apply.
         */
        @Override
        public double m_207402_() {
            return this.wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.wrapped.m_207401_();
        }

        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            // Only appears on density trees, which are never serialised.
            throw new UnsupportedOperationException("Seed Renderer density wrappers are not serialisable");
        }
    }
}
