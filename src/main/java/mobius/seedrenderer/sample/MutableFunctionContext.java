/*
 * A reusable sampling position: set overwrites x, y and z and returns the same object, so
 * SeedHeightSampler samples densities without allocating a context each time.
 */
package mobius.seedrenderer.sample;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class MutableFunctionContext implements DensityFunction.FunctionContext {
    private int x;
    private int y;
    private int z;

    public MutableFunctionContext set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public int m_207115_() {
        return x;
    }

    @Override
    public int m_207114_() {
        return y;
    }

    @Override
    public int m_207113_() {
        return z;
    }
}
