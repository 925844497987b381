package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;

/** Stand-in for Minecraft 1.20.1's DensityFunctions: the node kinds the stand-in worlds are built of. */
public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction add(DensityFunction a, DensityFunction b) {
        return TwoArgumentSimpleFunction.create(TwoArgumentSimpleFunction.Type.ADD, a, b);
    }

    public static DensityFunction mul(DensityFunction a, DensityFunction b) {
        return TwoArgumentSimpleFunction.create(TwoArgumentSimpleFunction.Type.MUL, a, b);
    }

    public static DensityFunction min(DensityFunction a, DensityFunction b) {
        return TwoArgumentSimpleFunction.create(TwoArgumentSimpleFunction.Type.MIN, a, b);
    }

    public static DensityFunction max(DensityFunction a, DensityFunction b) {
        return TwoArgumentSimpleFunction.create(TwoArgumentSimpleFunction.Type.MAX, a, b);
    }

    public static DensityFunction interpolated(DensityFunction f) {
        return new Marker(Marker.Type.Interpolated, f);
    }

    public static DensityFunction flatCache(DensityFunction f) {
        return new Marker(Marker.Type.FlatCache, f);
    }

    public static DensityFunction cache2d(DensityFunction f) {
        return new Marker(Marker.Type.Cache2D, f);
    }

    public static DensityFunction cacheOnce(DensityFunction f) {
        return new Marker(Marker.Type.CacheOnce, f);
    }

    public static DensityFunction holder(DensityFunction f) {
        return new HolderHolder(Holder.direct(f));
    }

    public static DensityFunction yClampedGradient(int fromY, int toY, double fromValue, double toValue) {
        return new YClampedGradient(fromY, toY, fromValue, toValue);
    }

    public static DensityFunction noise(Holder<net.minecraft.world.level.levelgen.synth.NormalNoise.NoiseParameters> noise,
                                        double xzScale, double yScale) {
        return new Noise(new DensityFunction.NoiseHolder(noise, null), xzScale, yScale);
    }

    /** A node wrapping one other: a cache marker, or something marked. */
    public interface MarkerOrMarked extends DensityFunction {
        /** wrapped */
        DensityFunction m_207056_();

        /** type */
        Marker.Type m_207136_();
    }

    /** A cache marker: the value is the wrapped one; the game caches or interpolates it by type. */
    public record Marker(Type type, DensityFunction wrapped) implements MarkerOrMarked {
        public enum Type {
            Interpolated, FlatCache, Cache2D, CacheOnce, CacheAllInCell
        }

        @Override
        public DensityFunction m_207056_() {
            return wrapped;
        }

        @Override
        public Type m_207136_() {
            return type;
        }

        @Override
        public double m_207386_(FunctionContext context) {
            return wrapped.m_207386_(context);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new Marker(type, wrapped.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return wrapped.m_207401_();
        }
    }

    /** A density held by reference, as registered density functions are. */
    public record HolderHolder(Holder<DensityFunction> f_208636_) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return f_208636_.m_203334_().m_207386_(context);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(new HolderHolder(Holder.direct(f_208636_.m_203334_().m_207456_(visitor))));
        }

        @Override
        public double m_207402_() {
            return f_208636_.m_203334_().m_207402_();
        }

        @Override
        public double m_207401_() {
            return f_208636_.m_203334_().m_207401_();
        }
    }

    /** Two operands combined: sum, product, min or max. */
    public interface TwoArgumentSimpleFunction extends DensityFunction {
        enum Type {
            ADD, MUL, MIN, MAX
        }

        /** type */
        Type m_207119_();

        /** argument1 */
        DensityFunction m_207185_();

        /** argument2 */
        DensityFunction m_207190_();

        /**
         * Always builds a plain Ap2 node; the game instead builds a dedicated multiply-or-add node
         * when either operand of ADD or MUL is a Constant, so trees here keep the constant as a
         * separate child.
         */
        static TwoArgumentSimpleFunction create(Type type, DensityFunction a, DensityFunction b) {
            double[] bounds = switch (type) {
                case ADD -> new double[]{a.m_207402_() + b.m_207402_(), a.m_207401_() + b.m_207401_()};
                case MIN -> new double[]{Math.min(a.m_207402_(), b.m_207402_()), Math.min(a.m_207401_(), b.m_207401_())};
                case MAX -> new double[]{Math.max(a.m_207402_(), b.m_207402_()), Math.max(a.m_207401_(), b.m_207401_())};
                case MUL -> {
                    double p1 = a.m_207402_() * b.m_207402_();
                    double p2 = a.m_207402_() * b.m_207401_();
                    double p3 = a.m_207401_() * b.m_207402_();
                    double p4 = a.m_207401_() * b.m_207401_();
                    yield new double[]{Math.min(Math.min(p1, p2), Math.min(p3, p4)),
                            Math.max(Math.max(p1, p2), Math.max(p3, p4))};
                }
            };
            return new Ap2(type, a, b, bounds[0], bounds[1]);
        }
    }

    record Ap2(TwoArgumentSimpleFunction.Type type, DensityFunction argument1, DensityFunction argument2,
               double minValue, double maxValue) implements TwoArgumentSimpleFunction {
        @Override
        public Type m_207119_() {
            return type;
        }

        @Override
        public DensityFunction m_207185_() {
            return argument1;
        }

        @Override
        public DensityFunction m_207190_() {
            return argument2;
        }

        @Override
        public double m_207386_(FunctionContext context) {
            double a = argument1.m_207386_(context);
            return switch (type) {
                case ADD -> a + argument2.m_207386_(context);
                case MUL -> a == 0.0 ? 0.0 : a * argument2.m_207386_(context);
                case MIN -> a < argument2.m_207402_() ? a : Math.min(a, argument2.m_207386_(context));
                case MAX -> a > argument2.m_207401_() ? a : Math.max(a, argument2.m_207386_(context));
            };
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(TwoArgumentSimpleFunction.create(type,
                    argument1.m_207456_(visitor), argument2.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return minValue;
        }

        @Override
        public double m_207401_() {
            return maxValue;
        }
    }

    public record Constant(double value) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return value;
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return value;
        }

        @Override
        public double m_207401_() {
            return value;
        }
    }

    /** A value falling linearly from fromValue at fromY to toValue at toY, flat beyond. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return Mth.m_144914_(context.m_207114_(), fromY, toY, fromValue, toValue);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return Math.min(fromValue, toValue);
        }

        @Override
        public double m_207401_() {
            return Math.max(fromValue, toValue);
        }
    }

    /** A seeded noise at the block, scaled. */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return noise.getValue(context.m_207115_() * xzScale, context.m_207114_() * yScale,
                    context.m_207113_() * xzScale);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            // Only this whole node goes to the visitor; the game's Noise node first hands its
            // noise holder to the visitor for seeding, so here any seeding has to replace the node
            // itself.
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            // Fixed bounds of -1 and 1; the game derives them from the noise's own maximum value,
            // which feeds the MIN and MAX shortcuts and the bounds of combined nodes.
            return -1.0;
        }

        @Override
        public double m_207401_() {
            return 1.0;
        }
    }

    /**
     * The End's islands, flat in Y: a large island round the origin and smaller ones far out, placed from
     * the seed. Values run from -0.84375 (void) to 0.5625.
     */
    public record EndIslandDensityFunction(long seed) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return (heightValue(context.m_207115_() / 8, context.m_207113_() / 8) - 8.0) / 128.0;
        }

        private double heightValue(int cellX, int cellZ) {
            double height = Mth.clamp(100.0 - Math.sqrt((double) cellX * cellX + (double) cellZ * cellZ) * 8.0,
                    -100.0, 80.0);
            int islandX = cellX / 2;
            int islandZ = cellZ / 2;
            for (int dx = -12; dx <= 12; dx++) {
                for (int dz = -12; dz <= 12; dz++) {
                    long x = islandX + dx;
                    long z = islandZ + dz;
                    if (x * x + z * z <= 4096L) {
                        continue;
                    }
                    // Outer islands here are placed and sized by a 64-bit hash of the seed and
                    // cell, not by the game's simplex noise seeded from the world seed, so the
                    // outer layout for a given seed differs from the game's, while the value
                    // bounds match.
                    long hash = mix(seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL));
                    if ((hash & 0xFF) >= 12) {
                        continue;
                    }
                    double size = 9 + Math.floorMod(hash >>> 8, 13);
                    double fx = cellX - x * 2;
                    double fz = cellZ - z * 2;
                    height = Math.max(height, Mth.clamp(100.0 - Math.sqrt(fx * fx + fz * fz) * size, -100.0, 80.0));
                }
            }
            return height;
        }

        private static long mix(long z) {
            z = (z ^ (z >>> 33)) * 0xFF51AFD7ED558CCDL;
            z = (z ^ (z >>> 33)) * 0xC4CEB9FE1A85EC53L;
            return z ^ (z >>> 33);
        }

        @Override
        public DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public double m_207402_() {
            return -0.84375;
        }

        @Override
        public double m_207401_() {
            return 0.5625;
        }
    }
}
