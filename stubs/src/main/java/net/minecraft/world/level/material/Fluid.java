package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1's Fluid: a fluid type with its one state. */
public final class Fluid {
    private final FluidState state;

    Fluid(String name) {
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return state;
    }
}
