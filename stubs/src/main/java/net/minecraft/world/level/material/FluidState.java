package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1's FluidState. */
public final class FluidState {
    /**
     * Holds no fluid level, unlike Minecraft's.
     */
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }
}
