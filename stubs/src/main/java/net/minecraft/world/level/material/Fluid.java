package net.minecraft.world.level.material;

/** Stand-in for Minecraft 1.20.1's Fluid: a fluid type with its one state. */
public final class Fluid {
    private final String name;
    private final FluidState state;

    Fluid(String name) {
        this.name = name;
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return state;
    }

    public String name() {
        return name;
    }
}
